/*
 * Builds the application window through the Advanced theme. On display it draws the shared menus
 * and then chooses which full-page module, if any, covers the screen.
 */
package fr.zentanor.ctfs.ui;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.autha2f.ModuleAutha2f;
import fr.zentanor.ctfs.modules.authentication.ModuleAuthentication;
import fr.zentanor.ctfs.ui.themes.UiTheme;
import fr.zentanor.ctfs.ui.themes.advanced.Advanced;

import java.awt.FontFormatException;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.UnsupportedLookAndFeelException;

public class MainFrame {

    public MainFrame() throws UnsupportedLookAndFeelException, IOException, FontFormatException, URISyntaxException {
        UiTheme theme = new Advanced();

        theme.globalFrame().setVisible(true);
    }

    public void display() throws UnsupportedLookAndFeelException, IOException, FontFormatException, URISyntaxException {

        GlobalVariables.loader.print();

        GlobalUI.mainMenu.display();
        GlobalUI.topMenu.print();

        // Unauthenticated users get the login page. Otherwise the second-factor page is shown only
        // when it is enabled, not yet passed, and the not_use_authentication flag is not "true".
        // In every other case the normal menus stay visible.
        if (GlobalVariables.user.isAuthenticated() == false) {
            ModuleAuthentication auth = new ModuleAuthentication();
            auth.printFullPage();
        }
        else if (
                GlobalVariables.user.getA2fActived() == true &&
                GlobalVariables.user.getA2fValided() == false &&
                GlobalVariables.config._value("not_use_authentication").equals("true") == false
        ) {
            ModuleAutha2f autha2f = new ModuleAutha2f();
            autha2f.printFullPage();
        }

        GlobalUI.frame.revalidate();
        GlobalUI.frame.repaint();


    }

}
