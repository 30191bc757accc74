/*
 * Checks UI theme settings held in the shared GlobalVariables.appProperties and writes back a
 * default for any value that fails its check. The load methods fill appProperties the same way
 * PropertiesLoader does, so they must run before processing for their values to be checked.
 * processing walks the table built in the constructor and, per key, either parses and checks an
 * integer or checks a hex colour through Validator.
 */
package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.logs.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ThemeLoader {

    /**
     * Theme key to its check: a rule string, a process name that picks the branch in processing,
     * and the default written back on failure.
     */
    private final Map<String, AttributeConfig> attributeConfigs;

    public ThemeLoader() {
        attributeConfigs = new HashMap<>();
        attributeConfigs.put("app.ui.primary.color", new AttributeConfig("hexa","none", "#2C2C3D"));
        attributeConfigs.put("app.ui.secondary.color", new AttributeConfig("hexa","none", "#F97680"));

        attributeConfigs.put("app.ui.h1.size", new AttributeConfig(">16 and <60","parseInt", "30"));
        attributeConfigs.put("app.ui.h1.color", new AttributeConfig("hexa","none", "#2C2C3D"));

        attributeConfigs.put("app.ui.h2.size", new AttributeConfig(">8 and <40","parseInt", "20"));
        attributeConfigs.put("app.ui.h2.color", new AttributeConfig("hexa","none", "#F97680"));

        attributeConfigs.put("app.ui.h3.size", new AttributeConfig(">8 and <40","parseInt", "14"));
        attributeConfigs.put("app.ui.h3.color", new AttributeConfig("hexa","none", "#F97680"));
    }

    public void loadPropertiesResource(String nameResource) {
        try (InputStream inputStream = this.getClass().getResourceAsStream(nameResource)) {
            GlobalVariables.appProperties.load(inputStream);
        } catch (Exception e) {
            Log log = new Log(ThemeLoader.class);
            log.add("error", "FileNotFound Exception " + nameResource);
        }
    }

    public void loadPropertiesFile(File nameFile) {
        try (InputStream inputStream = Files.newInputStream(nameFile.toPath())) {
            GlobalVariables.appProperties.load(inputStream);
        } catch (Exception e) {
            Log log = new Log(ThemeLoader.class);
            log.add("error", "FileNotFound Exception " + nameFile);
        }
    }

    public void processing () {
        Log log = new Log(ThemeLoader.class);
        for (Map.Entry<String, AttributeConfig> entry : attributeConfigs.entrySet()) {
            String key = entry.getKey();
            AttributeConfig config = entry.getValue();
            String value = GlobalVariables.appProperties.getProperty(key);

            // A key absent from appProperties is skipped, so it stays absent rather than receiving
            // its default.
            if(value == null) {
                continue;
            }

            switch (config.getProcess()) {
                case "parseInt":
                    // E.g. app.ui.h2.size = "abc" throws NumberFormatException, so the key is
                    // reset to "20" and logged; a parsed number the rule rejects is reset without
                    // a log entry.
                    try {
                        int intValue = Integer.parseInt(value);
                        if (!Validator.validateInt(intValue, config.getValidation())) {
                            GlobalVariables.appProperties.setProperty(key, config.getDefaultValue());
                        }
                    } catch (NumberFormatException e) {
                        GlobalVariables.appProperties.setProperty(key, config.getDefaultValue());
                        log.add("error", "Invalid integer for " + key + ": " + value);
                    }
                    break;

                case "none":
                    // Every "none" entry in the table is a colour, so only the hex check applies
                    // here.
                    if (!Validator.validateHex(value)) {
                        GlobalVariables.appProperties.setProperty(key, config.getDefaultValue());
                    }
                    break;
                default:
                    // No entry in the table uses another process name, so this branch runs only if
                    // one is added; it resets the key to its default.
                    GlobalVariables.appProperties.setProperty(key, config.getDefaultValue());
                    log.add("error", "Invalid integer for " + key + ": " + value);
                    break;
            }
        }
    }
}
