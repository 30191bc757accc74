/*
 * Configures a full-panel module listed in the top menu whose click hands the link stored under
 * app.discord.link in the application properties to openHttp.goToUrl.
 */
package fr.zentanor.ctfs.modules.discord;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.fs.openHttp;
import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleDiscord extends AbstractModule {

    public ModuleDiscord() {
        priority = 400;
        name = "discord";
        iconMenu = "discord";
        fullPanel = true;
    }

    @Override
    public Boolean isInMenuTop() { return true; }

    @Override
    public void onClick() {
        // The property is looked up at each click rather than once at construction.
        openHttp.goToUrl(GlobalVariables.appProperties.getProperty("app.discord.link"));
    }

}
