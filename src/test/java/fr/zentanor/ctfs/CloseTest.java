package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.Main;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.CloseButton;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The close button ends the program, so it is pressed in a program of its own, started before the
 * one that the other tests share takes the local web server's port.
 */
@Order(0)
class CloseTest {

    @Test
    void theCloseButtonSavesTheSettingsAndEndsTheProgram(@TempDir Path root) throws Exception {
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), CloseTest.class.getName())
                .directory(root.toFile()).inheritIO().start();
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue());
        assertTrue(Files.readAllLines(root.resolve("config.properties")).contains("main_menu_size=min"));
    }

    /** The child: starts the program, changes a setting, then presses the title bar's close button. */
    public static void main(String[] args) throws Exception {
        Main.main(args);
        SwingUtilities.invokeAndWait(() -> {
            GlobalVariables.config.change("main_menu_size", "min");
            StartedApp.find(GlobalUI.titleBar, CloseButton.class).get(0).doClick();
        });
        System.exit(1);
    }
}
