/*
 * Reads translation pairs from a classpath resource or a file on disk and merges them into the
 * shared GlobalVariables.appLanguage map with putAll, so a key loaded later replaces the same key
 * loaded earlier. Failures never propagate: a missing resource or an IOException is written to the
 * Log under "error" and the map keeps what it had.
 */
package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.logs.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class LanguageLoader {

    public void loadLangResource(String nameResource) {
        try (InputStream inputStream = getClass().getResourceAsStream(nameResource)) {
            if (inputStream != null) {
                Properties properties = new Properties();
                // The UTF-8 reader matters because Properties.load on a bare InputStream decodes
                // ISO-8859-1, which would garble accented text.
                properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                GlobalVariables.appLanguage.putAll(properties);
            } else {
                Log log = new Log(LanguageLoader.class);
                log.add("error", "Resource not found: " + nameResource);
            }
        } catch (IOException e) {
            Log log = new Log(LanguageLoader.class);
            log.add("error", "IOException while loading resource: " + nameResource);
        }
    }

    public void loadLangFile(File nameFile) {
        try (InputStream inputStream = Files.newInputStream(nameFile.toPath())) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            GlobalVariables.appLanguage.putAll(properties);
        } catch (IOException e) {
            Log log = new Log(LanguageLoader.class);
            log.add("error", "IOException while loading file: " + nameFile);
        }
    }
}
