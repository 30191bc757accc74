/*
 * Returns app.version from appProperties when Validator.validateVersion accepts it, else a fixed
 * fallback string.
 */
package fr.zentanor.ctfs.app;

public class Version {
    public static String getVersion () {
        String version = GlobalVariables.appProperties.getProperty("app.version");
        if(Validator.validateVersion(version))
            return version;
        return "2.1.x.y";
    }
}
