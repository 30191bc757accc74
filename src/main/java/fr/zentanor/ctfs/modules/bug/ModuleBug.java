/*
 * Configures a full-panel module listed in the top menu whose click hands the URL stored under
 * app.url.bogue in the application properties to openHttp.goToUrl.
 */
package fr.zentanor.ctfs.modules.bug;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.fs.openHttp;
import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleBug extends AbstractModule {

    public ModuleBug() {
        priority = 500;
        name = "bug";
        iconMenu = "bug";
        fullPanel = true;
    }

    @Override
    public Boolean isInMenuTop() { return true; }

    @Override
    public void onClick() {
        // The property is looked up at each click rather than once at construction.
        openHttp.goToUrl(GlobalVariables.appProperties.getProperty("app.url.bogue"));
    }
}
