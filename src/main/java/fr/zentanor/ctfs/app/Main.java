/*
 * Runs the start in a fixed order because each step reads what an earlier one stored in
 * GlobalVariables. The order is app properties, theme and colours, messages, user settings, the
 * docker check, sign-in from the token, the shared viewer, the modules and the local server, and
 * only then the window.
 */
package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.JavaFX.HTMLViewer;
import fr.zentanor.ctfs.docker.DockerCommand;
import fr.zentanor.ctfs.language.LanguageMap;
import fr.zentanor.ctfs.modules.webserver.Server;
import fr.zentanor.ctfs.ui.MainFrame;

import java.io.File;
import java.util.Locale;

import javax.swing.SwingUtilities;

/**
 * Starts Security: settings, theme, messages, user, modules, the local web server, then the window.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        PropertiesLoader properties = new PropertiesLoader();
        properties.loadPropertiesResource("/app.properties");
        properties.loadPropertiesFile(new File(GlobalVariables.rootDirectory, "app.properties"));
        GlobalVariables.isDebug = Boolean.parseBoolean(GlobalVariables.appProperties.getProperty("app.debug"));

        ThemeLoader theme = new ThemeLoader();
        theme.loadPropertiesFile(new File(GlobalVariables.rootDirectory, "theme.properties"));
        theme.processing();
        GlobalVariables.color.generate();

        new LanguageMap().load(Locale.getDefault().getLanguage());

        // The settings must exist before connectionViaJwt, which reads the stored token from them.
        GlobalVariables.config = new ConfigBdd();
        // Docker counts as installed when "docker --version" prints at least one line, because a
        // missing program gives an empty list.
        GlobalVariables.dockerInstalled = !new DockerCommand().lines(new String[]{"docker", "--version"}).isEmpty();
        GlobalVariables.user.connectionViaJwt();
        GlobalVariables.viewer = new HTMLViewer();
        GlobalVariables.loader.loadModules();
        new Server();

        // Blocks main until the window is shown; an exception from MainFrame is rethrown unchecked
        // on the Swing thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                new MainFrame().display();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
