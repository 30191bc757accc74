/*
 * Holds the settings in a Properties object seeded with defaults, then loads the file over them,
 * so a key found in the file replaces its default while absent keys keep it. Values passed to
 * change stay in memory until save writes the whole set back. Read and write failures are only
 * logged.
 */
package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.logs.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The user's settings (token, menu layout, ports...), kept in config.properties under the root
 * directory. Every key read by the application has a default, so _value never returns null for
 * them.
 */
public class ConfigBdd {
    private final Properties values = new Properties();
    private final File file = new File(GlobalVariables.rootDirectory, "config.properties");

    public ConfigBdd() {
        values.setProperty("jwt", "");
        values.setProperty("user_conected", "false");
        values.setProperty("not_use_authentication", "false");
        values.setProperty("ngrok_local_pid", "");
        values.setProperty("port_requestbin", "8101");
        values.setProperty("main_menu_position", "left");
        values.setProperty("main_menu_size", "max");
        values.setProperty("title_icone", "colored");
        // With no file yet, only the defaults are used, and the first save creates it.
        if (file.exists()) {
            try (InputStream inputStream = Files.newInputStream(file.toPath())) {
                values.load(inputStream);
            } catch (IOException e) {
                new Log(ConfigBdd.class).add("error", "Lecture impossible de " + file);
            }
        }
    }

    public String _value(String key) {
        return values.getProperty(key);
    }

    public void change(String key, String value) {
        values.setProperty(key, value);
    }

    public void save() {
        // Rewrites the file with every key, defaults included, and "Security" as its header
        // comment.
        try (OutputStream outputStream = Files.newOutputStream(file.toPath())) {
            values.store(outputStream, "Security");
        } catch (IOException e) {
            new Log(ConfigBdd.class).add("error", "Enregistrement impossible de " + file);
        }
    }
}
