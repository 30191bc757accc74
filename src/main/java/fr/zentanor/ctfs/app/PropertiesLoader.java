/*
 * Loads application settings from a classpath resource or a file into the shared
 * GlobalVariables.appProperties, adding keys and overriding ones already there. Any failure is
 * caught and logged as "FileNotFound", whatever its cause.
 */
package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.logs.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class PropertiesLoader {

    public void loadPropertiesResource(String nameResource) {
        try (InputStream inputStream = this.getClass().getResourceAsStream(nameResource)) {
            // A missing resource leaves inputStream null, and Properties.load then throws
            // NullPointerException, which the broad catch turns into the log entry; unlike
            // LanguageLoader, the bytes are read as ISO-8859-1.
            GlobalVariables.appProperties.load(inputStream);
        } catch (Exception e) {
            Log log = new Log(PropertiesLoader.class);
            log.add("error", "FileNotFound Exception " + nameResource);
        }
    }

    public void loadPropertiesFile(File nameFile) {
        try (InputStream inputStream = Files.newInputStream(nameFile.toPath())) {
            GlobalVariables.appProperties.load(inputStream);
        } catch (Exception e) {
            Log log = new Log(PropertiesLoader.class);
            log.add("error", "FileNotFound Exception " + nameFile);
        }
    }

}
