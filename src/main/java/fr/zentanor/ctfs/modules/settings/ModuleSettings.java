/*
 * Registers the configuration module in the top menu as a full-panel page; `printContentPage`
 * returns an empty `JPanel`.
 */
package fr.zentanor.ctfs.modules.settings;

import fr.zentanor.ctfs.modules.AbstractModule;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ModuleSettings extends AbstractModule
{
    public ModuleSettings()
    {
        this.priority = 100;
        this.name = "settings";
        this.iconMenu = "settings";
        this.fullPanel = true;
        this.textMenu = "Configuration";
        this.description = "Configuration de l'application";
    }

    public Boolean isInMenuTop() { return true;  }

    public JComponent printContentPage()
    {
        return new JPanel();
    }
}
