/*
 * Starts the program once and checks, on the Swing thread, that the shown window holds the sign-in
 * page, that the left menu stays collapsed until signing in, and that the left and top menus match
 * what each loaded module asks for.
 */
package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.ui.GlobalUI;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import java.util.List;

import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Order(1)
class StartTest {

    @Test
    void theStartShowsTheLoginPageAndTheMenusHoldTheFoundModules() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            assertTrue(GlobalUI.frame.isVisible());
            assertTrue(StartedApp.texts(GlobalUI.generalPanel).contains(GlobalVariables.appLanguage.getProperty("app.module.authentication.title")));
            assertEquals(0, GlobalUI.mainMenu.getPreferredSize().width, "the menu waits for the sign-in");

            List<String> menu = StartedApp.texts(GlobalUI.mainMenu);
            int topButtons = 0;
            for (AbstractModule module : GlobalVariables.modules.values()) {
                if (module.getTextMenu() != null) {
                    // Modules without menu text are skipped; for the others the text is in the
                    // left menu exactly when isInMenuLeft is true.
                    assertEquals(module.isInMenuLeft(), menu.contains(module.getTextMenu()), module.getName());
                }
                // Only top-menu modules that are not tools count toward the JButtons expected in
                // the top menu.
                topButtons += module.isInMenuTop() && !module.isTool() ? 1 : 0;
            }
            assertTrue(GlobalVariables.modules.keySet().containsAll(List.of("challenge", "ngrok", "teach", "dvwa", "score", "juiceshop", "requestbin", "activity", "authentication", "profil")));
            assertEquals(topButtons, StartedApp.find(GlobalUI.topMenu, JButton.class).size());
            return null;
        });
    }
}
