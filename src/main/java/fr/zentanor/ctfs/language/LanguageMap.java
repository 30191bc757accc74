package fr.zentanor.ctfs.language;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.LanguageLoader;
import fr.zentanor.ctfs.logs.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Finds the i18n folder once at construction and loads message files from it for the languages
 * that are present.
 */
public class LanguageMap {
    /**
     * The LanguageLoader object used to load language resources and files.
     */
    LanguageLoader loader = new LanguageLoader();

    /**
     * The directory path where the internationalization (i18n) files are stored.
     */
    String i18nDirectory = GlobalVariables.rootDirectory + "/app/i18n";

    /**
     * Constructs a LanguageMap object and initializes it by checking the existence of the internationalization directory.
     * It searches for the directory in two locations: under the "app" subdirectory or directly in the root directory.
     * If the directory is not found, it logs an error.
     * The default language resource is loaded from "/i18n/messages_default.properties".
     */
    public LanguageMap() {
        // Create a File object pointing to the internationalization directory under the "app" subdirectory
        File dir = new File(i18nDirectory);

        // Check if the directory exists and is a directory
        if (!dir.exists() || !dir.isDirectory()) {
            // If the directory is not found under the "app" subdirectory, try searching directly in the root directory
            i18nDirectory = GlobalVariables.rootDirectory + "/i18n";
            // From here on i18nDirectory holds the fallback path even when it does not exist, so
            // load and listAvailableLocales use it too.
            dir = new File(i18nDirectory);

            // If the directory is still not found, log an error
            if (!dir.exists() || !dir.isDirectory()) {
                // Only a log entry is written; construction goes on and the default messages are
                // still loaded from the classpath.
                Log log = new Log(LanguageLoader.class);
                log.add("error", "Directory i18n does not exist.");
            }
        }

        // Load the default language resource from the "/i18n/messages_default.properties" file
        this.loader.loadLangResource("/i18n/messages_default.properties");
    }

    /**
     * Loads the language file corresponding to the given language code.
     *
     * @param lang The language code to load.
     */
    public void load(String lang) {
        // Get the list of available locales from the internationalization directory
        List<Locale> availableLocales = listAvailableLocales();

        // Check if the desired language code is available in the list of available locales; a
        // code such as fr_FR is read as the language and country its file name gives
        if (availableLocales.contains(Locale.forLanguageTag(lang.replace('_', '-')))) {
            // Load the language file corresponding to the desired language code
            this.loader.loadLangFile(new File(i18nDirectory + "/messages_" + lang + ".properties"));
        }
    }

    /**
     * Lists the available locales based on the language files in the internationalization directory.
     *
     * @return The list of available locales.
     */
    private List<Locale> listAvailableLocales() {
        // Create an empty list to store the available locales
        List<Locale> locales = new ArrayList<>();

        // Create a File object pointing to the internationalization directory
        File dir = new File(i18nDirectory);

        // Check if the directory exists and is a directory
        if (dir.exists() && dir.isDirectory()) {
            // Get the list of files in the internationalization directory that match the "messages_*.properties" pattern
            for (File file : Objects.requireNonNull(dir.listFiles((file, name) -> name.startsWith("messages_") && name.endsWith(".properties")))) {
                // Extract the file name
                String fileName = file.getName();

                // Split the file name into parts using the underscore and dot as separators
                String[] parts = fileName.split("[_.]");

                // Check if the file name has a valid format (with either 3 or 4 parts)
                if (parts.length == 3) {
                    // Extract the language code from the file name
                    String language = parts[1];

                    // Create a Locale object with the language code
                    Locale locale = new Locale(language);

                    // Add the locale to the list of available locales
                    locales.add(locale);
                } else if (parts.length == 4) {
                    // Extract the language and country codes from the file name
                    String language = parts[1];
                    // A name such as messages_fr_FR.properties splits into four parts, so this is
                    // the country; a name with more underscores fits neither count and is skipped.
                    String country = parts[2];

                    // Create a Locale object with the language and country codes
                    Locale locale = new Locale(language, country);

                    // Add the locale to the list of available locales
                    locales.add(locale);
                }
            }
        } else {
            // If the internationalization directory does not exist, log an error
            Log log = new Log(LanguageLoader.class);
            // An empty list is returned here, so load finds no match and keeps the default
            // messages.
            log.add("error", "Directory i18n does not exist.");
        }
        return locales;
    }
}
