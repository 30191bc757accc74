/*
 * Registers the activity module as a left-menu entry with priority 100, reading its menu text from
 * the application language properties when it is constructed.
 */
package fr.zentanor.ctfs.modules.activity;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleActivity extends AbstractModule {

    public ModuleActivity() {
        this.priority = 100;
        this.name = "activity";
        this.iconMenu = "activity";
        this.textMenu = GlobalVariables.appLanguage.getProperty("app.module.activity.textMenu");
    }

    @Override
    public Boolean isInMenuLeft() {
        return true;
    }
}
