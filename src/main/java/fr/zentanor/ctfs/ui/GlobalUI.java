/*
 * Holds the shared Swing frame and its main components, and switches the screen when the module
 * choice or login state changes. The titleBar, topMenu and mainMenu fields are set elsewhere and
 * read by every method here, so they must be assigned before any of these methods run. Each switch
 * first updates state (config flags, current module, user) and then asks the menus to redraw. It
 * ends with revalidate and repaint so the frame lays out and draws the changed components.
 */
package fr.zentanor.ctfs.ui;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.User;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.ui.themes.advanced.DefaultPanel;
import fr.zentanor.ctfs.ui.themes.advanced.MainMenu.MainMenu;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.TitleBar;
import fr.zentanor.ctfs.ui.themes.advanced.TopMenu.TopMenu;

import java.awt.FontFormatException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.UnsupportedLookAndFeelException;

public class GlobalUI {

    public static JFrame frame = new JFrame();
    public static TitleBar titleBar;
    public static TopMenu topMenu;
    public static MainMenu mainMenu;
    public static DefaultPanel generalPanel;

    public static MainFrame mainFrame;

    public static void changeModule(String moduleName) throws IOException, UnsupportedLookAndFeelException, URISyntaxException, FontFormatException {
        // Iterates over a copy of the entries, so the module map can change while changeCurrent
        // runs without breaking the loop. Only the first module with a matching name is used, and
        // an unknown name just repaints.
        for(Map.Entry<String, AbstractModule> entry : new ArrayList<>(GlobalVariables.modules.entrySet())) {

            AbstractModule module = entry.getValue();

            if (module.getName().equals(moduleName)) {

                // check if current module can be overwrite
                if (
                        module.getFullPanel() == false &&
                                GlobalVariables.currentModule.equals(moduleName) == false
                ) {
                    GlobalVariables.currentModule = moduleName;
                }

                // The menu is told about the module even when it is full-panel or already current;
                // only the currentModule record is skipped in those cases.
                mainMenu.changeCurrent(module);
                break;
            }
        }


        frame.revalidate();
        frame.repaint();
    }

    public static void switchOnConnected(Boolean anonymous) throws IOException, URISyntaxException, UnsupportedLookAndFeelException, FontFormatException {

        // anonymous is a boxed Boolean, so null throws on unboxing. true records a session that is
        // not connected but skips authentication; false records a signed-in user.
        if (anonymous) {
            GlobalVariables.config.change("user_conected", "false");
            GlobalVariables.config.change("not_use_authentication", "true");
        } else {
            GlobalVariables.config.change("user_conected", "true");
            GlobalVariables.config.change("not_use_authentication", "false");
        }
        GlobalVariables.config.save();


        GlobalUI.mainMenu.showMenu();

        titleBar.display();
        topMenu.print();


        frame.revalidate();
        frame.repaint();
    }

    public static void switchOnNotConnected() throws UnsupportedLookAndFeelException, IOException, URISyntaxException, FontFormatException {


        GlobalVariables.config.change("user_conected", "false");
        GlobalVariables.config.change("not_use_authentication", "false");
        // Drops the previous user object for a fresh one before the config is saved and the menu
        // is hidden.
        GlobalVariables.user = new User();
        GlobalVariables.config.save();

        GlobalUI.mainMenu.hideMenu();

        titleBar.display();
        topMenu.print();

        frame.revalidate();
        frame.repaint();
    }


}
