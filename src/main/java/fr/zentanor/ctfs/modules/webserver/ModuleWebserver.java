/*
 * Declares only the web server module's menu data: priority 200, full-panel display and its
 * labels; it overrides no page method here.
 */
package fr.zentanor.ctfs.modules.webserver;

import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleWebserver extends AbstractModule
{
    public ModuleWebserver() throws Exception
    {
        this.priority = 200;
        this.name = "webserver";
        this.iconMenu = "webserver";
        this.textMenu = "ServeurWeb";
        this.description = "Serveur Web permettant d'avoir une interaction entre le navigateur et l'application";
        this.fullPanel = true;
    }

}
