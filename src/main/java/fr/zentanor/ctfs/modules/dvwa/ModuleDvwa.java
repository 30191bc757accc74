/*
 * Configures the DVWA module as a tool listed in the left menu, with a fixed title, menu text and
 * French description instead of texts from the language properties.
 */
package fr.zentanor.ctfs.modules.dvwa;

import fr.zentanor.ctfs.modules.AbstractModule;

public class ModuleDvwa extends AbstractModule {

    public ModuleDvwa() {
        priority = 900;
        name = "dvwa";
        iconMenu = "dvwa";
        textMenu = "DVWA";
        title = "Damn Vulnerable Web Application (DVWA)";
        description = "Damn Vulnerable Web Application (DVWA) est une application Web PHP/MySQL qui est volontairement vulnérable.";
        isTool = true;
    }

    @Override
    public Boolean isInMenuLeft() { return true; }

}
