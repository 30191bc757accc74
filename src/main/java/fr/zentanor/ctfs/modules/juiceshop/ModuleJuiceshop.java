/*
 * Configures the JuiceShop module as a tool listed in the left menu, with a fixed French
 * description; unlike DVWA's constructor, this one sets no title.
 */
package fr.zentanor.ctfs.modules.juiceshop;

import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleJuiceshop extends AbstractModule {

    public ModuleJuiceshop() {
        priority = 800;
        name = "juiceshop";
        iconMenu = "juiceshop";
        textMenu = "JuiceShop";
        description = "OWASP Juice Shop est une application Web non sécurisée, utilisé dans des formations à la sécurité, à des fins de démonstrations, de sensibilisation.";
        isTool = true;
    }

    @Override
    public Boolean isInMenuLeft() { return true; }
}
