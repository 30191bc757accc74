/*
 * Configures the challenge module, listed in the left menu with the ctf icon, whose description
 * and menu text are read from the language properties.
 */
package fr.zentanor.ctfs.modules.challenge;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleChallenge extends AbstractModule {

    public ModuleChallenge() {
        priority = 1000;
        name = "challenge";
        // appLanguage must already be loaded when this constructor runs; both texts are read once
        // here and never assigned again.
        description = GlobalVariables.appLanguage.getProperty("app.module.challenge.description");
        iconMenu = "ctf";
        textMenu = GlobalVariables.appLanguage.getProperty("app.module.challenge.textMenu");
    }

    @Override
    public Boolean isInMenuLeft() { return true; }
}
