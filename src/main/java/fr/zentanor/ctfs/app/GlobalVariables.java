package fr.zentanor.ctfs.app;

import fr.zentanor.ctfs.JavaFX.HTMLViewer;
import fr.zentanor.ctfs.docker.Docker;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.modules.ModuleLoader;
import fr.zentanor.ctfs.ui.UiStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * State shared by the whole application; the start fills it before the window is built.
 */
public class GlobalVariables {
    public static Properties appProperties = new Properties();
    public static Properties appLanguage = new Properties();

    /** Where html/, i18n/, the settings and the avatars live: the working directory. */
    public static String rootDirectory = System.getProperty("user.dir");
    public static String os = System.getProperty("os.name").toLowerCase();
    public static String arch = System.getProperty("os.arch").toLowerCase();
    public static Boolean isDebug = false;

    public static Map<String, AbstractModule> modules = new HashMap<>();
    /** The first content page until another one is opened. */
    public static String currentModule = "challenge";
    public static ModuleLoader loader = new ModuleLoader();

    public static UiStyle color = new UiStyle();
    public static User user = new User();
    public static ConfigBdd config;
    public static Jwt jwt = new Jwt();
    public static HTMLViewer viewer;
    public static Docker docker = new Docker();
    public static Boolean dockerInstalled = false;
}
