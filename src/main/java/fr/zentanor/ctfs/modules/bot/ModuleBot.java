/*
 * Configures a full-panel module named bot, with priority 300 and the bot menu icon.
 */
package fr.zentanor.ctfs.modules.bot;

import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleBot extends AbstractModule {

    public ModuleBot() {
        priority = 300;
        name = "bot";
        iconMenu = "bot";
        fullPanel = true;
    }
}
