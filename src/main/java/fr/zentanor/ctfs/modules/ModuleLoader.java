package fr.zentanor.ctfs.modules;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.logs.Log;
import fr.zentanor.ctfs.ui.GlobalUI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class is responsible for loading and sorting the modules of an application.
 *
 *
 * The ModuleLoader class is responsible for loading the modules of an application from a specified location, either from a directory or from a JAR file. Once the modules are loaded, they are added to a central registry and sorted based on their priority. The class also provides a method to add the loaded modules to the menus.
 *
 * To use this class, create an instance of it and call the loadModules() method to load the modules. The loaded modules can then be accessed through the modules map of the static class GlobalVariables. The sortModulesByPriority() method can be used to sort the loaded modules based on their priority.
 *
 * If any errors occur during the module loading process, they are logged using an instance of the Log class.
 */
public class ModuleLoader {

    /**
     * The `loadModules()` method is responsible for loading the individual modules of an application and sorting them
     * based on their priority. It first looks for the modules directory next to the compiled classes. If that directory
     * is not found, the JAR file containing the module's code is located and the `loadModulesFromJar()` method is
     * called to load the modules from the JAR file. Otherwise, the `loadModulesFromDirectory()` method is called to
     * load the modules from the directory. After loading the modules, `sortModulesByPriority()` is called.
     *
     * @throws URISyntaxException if the resource URL of the modules cannot be converted to a URI
     */
    public void loadModules() throws URISyntaxException {
        Log log = new Log(ModuleLoader.class);

        // Récupérer le chemin jusqu'au dossier modules
        final String base = ModuleLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        String path;
        try {
            // The code-source location comes back URL-encoded, so a space in the install path
            // arrives as %20; without decoding, File.exists would look for the literal "%20"
            // folder. A plus sign stays a plus sign.
            path = new URI(base).getPath();
        } catch (Exception e) {
            log.add("error", "Erreur de décodage du chemin");
            return;
        }
        // The modules package as a folder is present only when running from compiled classes;
        // inside a JAR, base points at the archive itself, so this File does not exist.
        path += "/fr/zentanor/ctfs/modules/";

        File modulesFolder = new File(path);
        // s'il n'y a pas de dossier c'est qu'on est dans un jar
        if(!modulesFolder.exists() && !modulesFolder.isDirectory()) {
            URL resourceURL = ModuleLoader.class.getResource("/fr/zentanor/ctfs/modules/");
            if (resourceURL == null) {
                log.add("error", "Erreur de chargement des modules : ressources non trouvées");
                return;
            }
            URI uri = resourceURL.toURI();
            // A JAR resource URI has the form jar:file:/x/app.jar!/fr/...; the scheme-specific
            // part starts with "file:" (5 characters), and everything up to the "!" is the archive
            // path. This throws StringIndexOutOfBoundsException if there is no "!".
            String rootpath = uri.getSchemeSpecificPart().substring(5, uri.getSchemeSpecificPart().indexOf("!"));

            // The scheme-specific part is already decoded, and try-with-resources closes the
            // JarFile once all entries are loaded.
            try (JarFile jarFile = new JarFile(rootpath)) {
                loadModulesFromJar(jarFile, log);
            } catch (IOException e) {
                // I/O failure opening the archive is not logged like other loading errors; it
                // escapes as an unchecked exception and the sort below is skipped.
                throw new RuntimeException(e);
            }
        } else {
            // base is passed along so loadClassModule can strip it from file names.
            loadModulesFromDirectory(base, path, log);
        }

        // Runs after either loading branch; the returned map is discarded here, and print() sorts
        // again itself.
        sortModulesByPriority();
    }


    /**
     * The loadModulesFromDirectory method loads modules from a directory by iterating through subdirectories of the
     * specified path, looking for class files and loading them as modules.
     *
     * @param base          The base path of the application
     * @param path          The path to the directory containing the modules to load
     * @param log           A Log object for logging messages
     */
    private void loadModulesFromDirectory(String base, String path, Log log) {
        File folder = new File(path);
        // Only subfolders are scanned, and each subfolder name becomes a module key. Class files
        // placed directly in the modules folder, such as this loader, are never examined.
        File[] listOfFolders = folder.listFiles(File::isDirectory);

        // listFiles returns null when the path is not a readable directory, not an empty array.
        if (listOfFolders == null) {
            log.add("error", "Aucun module n'a été trouvé");
            return;
        }

        for (File currentFolder : listOfFolders) {
            File[] listOfFiles = currentFolder.listFiles((dir, name) -> name.endsWith(".class"));
            // listFiles returns null if the subfolder cannot be read; that folder is skipped
            // silently.
            if(listOfFiles == null) continue;

            for (File currentClassFile : listOfFiles) {
                try {
                    loadClassModule(path, currentFolder, currentClassFile, base);
                } catch (ClassNotFoundException | ClassCastException | InvocationTargetException | InstantiationException |
                         IllegalAccessException | NoSuchMethodException e) {
                    // A failure in one class is logged and the loop goes on, so one broken module
                    // does not stop the others from loading.
                    log.add("error", "module not loaded " + e.getMessage());
                }
            }
        }
    }

    /**
     * The loadClassModule method loads a module from a given .class file and adds it to the global map of modules.
     *
     * @param path          The path to the directory containing the module
     * @param currentFolder The current folder containing the module
     * @param currentFile   The .class file for the module
     * @param base          The base path of the application
     * @throws ClassNotFoundException    if the module class cannot be found
     * @throws InvocationTargetException if there is an error while invoking the constructor of the module
     * @throws InstantiationException    if the module class is abstract and cannot be instantiated
     * @throws IllegalAccessException    if the constructor of the module cannot be accessed due to the security manager or access modifiers
     * @throws NoSuchMethodException     if the constructor of the module cannot be found
     */
    private void loadClassModule(String path, File currentFolder, File currentFile, String base) throws ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException, NoSuchMethodException {
        String fileName = currentFile.getName().replace(base, "");
        String className = fileName.replace(".class", "");
        // For the folder .../modules/account and path .../modules/, this yields "account", which
        // is the map key and the package segment used below.
        String currentModule = getRelativePath(currentFolder.getPath(), path);

        // Nested and anonymous classes compile to Outer$Inner.class; they are not modules and are
        // skipped.
        if (className.contains("$")) return;

        if (className.startsWith("Module")) {
            // The class name is built from the package convention
            // fr.zentanor.ctfs.modules.<folder>.<Class>. A module whose package does not match its
            // folder name gets ClassNotFoundException, which is logged.
            String classToLoad = "fr.zentanor.ctfs.modules." + currentModule + "." + className;

            Class<?> classObj = Class.forName(classToLoad);
            // asSubclass throws ClassCastException for a Module* class that does not extend
            // AbstractModule; the caller catches and logs it.
            if (AbstractModule.class.isAssignableFrom(classObj.asSubclass(AbstractModule.class))) {
                Class<? extends AbstractModule> clazz = (Class<? extends AbstractModule>) classObj;
                // A public no-argument constructor is required; otherwise NoSuchMethodException is
                // raised and logged by the caller.
                Constructor<? extends AbstractModule> constructor = clazz.getConstructor();
                // Keyed by folder name, so two Module classes in one folder overwrite each other,
                // and the one listed last wins.
                GlobalVariables.modules.put(currentModule, constructor.newInstance());
            }
        }
    }

    /**
     * The loadModulesFromJar method loads modules from a specified JAR file and adds them to a global registry.
     * It searches through the JAR file for classes that extend the AbstractModule class and loads them, instantiates them, and adds them to the global registry.
     *
     * @param jarFile  The JAR file to load modules from
     * @param log      A Log instance for logging messages
     */
    private void loadModulesFromJar(JarFile jarFile, Log log) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            // The entry filter excludes the loader, the base class and nested classes by name;
            // every other entry under the modules package whose name contains "Module" is tried.
            if (entry.getName().startsWith("fr/zentanor/ctfs/modules/") && entry.getName().contains("Module") && entry.getName().endsWith(".class") && !entry.getName().endsWith("ModuleLoader.class") && !entry.getName().endsWith("AbstractModule.class") && !entry.getName().contains("$")) {
                try {
                    // Turns the entry path into a binary class name, e.g.
                    // fr/zentanor/ctfs/modules/account/ModuleAccount.class becomes
                    // fr.zentanor.ctfs.modules.account.ModuleAccount.
                    String className = entry.getName().replace("/", ".").replace(".class", "");

                    // compiled inner and anonymous classes have a $ in their name
                    if (className.contains("$")) return;

                    if (className.startsWith("fr.zentanor.ctfs.modules.")) {

                        Class<?> classObj = Class.forName(className);

                        if (AbstractModule.class.isAssignableFrom(classObj.asSubclass(AbstractModule.class))) {
                            Class<? extends AbstractModule> clazz = (Class<? extends AbstractModule>) classObj;
                            Constructor<? extends AbstractModule> constructor = clazz.getConstructor();
                            // Here the key comes from the class name, not the folder:
                            // ModuleAccount gives "account". It matches the directory key only
                            // when the class is named Module<folder>.
                            String currentModule = className.substring(className.lastIndexOf('.') + 1).replace("Module", "").toLowerCase();
                            GlobalVariables.modules.put(currentModule, constructor.newInstance());

                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a non-AbstractModule class or a missing no-argument
                    // constructor, is logged per entry, and scanning continues.
                    log.add("error", "Erreur de chargement du module " + entry.getName() + " : " + e.getMessage());
                }
            }
        }
    }

    /**
     * The print method adds each module in the GlobalVariables.modules map to the menus.
     * It also checks if the current module is in the GlobalVariables.modules map, and simulates a "someone has clicked
     * me" event if it is. If the current module is not in the map, it simulates a "someone has clicked me" event for
     * the first module in the map.
     *
     * @throws IOException if there is an error reading the modules
     */
    public void print() throws IOException {
        boolean firstIteration = true;
        boolean selected = false;

        // Menus are filled in descending priority, so higher-priority modules appear first.
        LinkedHashMap<String, AbstractModule> modules = ModuleLoader.sortModulesByPriority();
        for (Map.Entry<String, AbstractModule> currentModule : modules.entrySet()) {
            String key = currentModule.getKey();
            AbstractModule value = currentModule.getValue();

            // Add the current module on the left panel (mainMenu)
            GlobalUI.mainMenu.addModule(value);

            // Add the current module on the top panel (topMenu)
            GlobalUI.topMenu.addModule(value);

            // Now simulate an "someone has clicked me" on the current module, or else on the first module of all
            if (GlobalVariables.currentModule.equals(key) && GlobalVariables.modules.containsKey(GlobalVariables.currentModule)) {
                selected = true;
                value.onClick();

                // Full-panel modules, such as account, are opened but not remembered as the
                // current module, so the next start falls back to a menu module.
                if (!value.getFullPanel()) {
                    GlobalVariables.currentModule = value.getName();
                }
            } else if (firstIteration && !GlobalVariables.modules.containsKey(GlobalVariables.currentModule)) {
                value.onClick();

                if (!value.getFullPanel()) {
                    GlobalVariables.currentModule = value.getName();
                }
            }

            firstIteration = false;
        }

    }

    /**
     * The sortModulesByPriority method sorts a given map of modules by their priority in descending order and returns
     * a new map with the sorted keys.
     *
     * @return A LinkedHashMap of modules sorted by priority in descending order
     */
    public static LinkedHashMap<String, AbstractModule> sortModulesByPriority() {
        // Extraire les entrées de la hashMap dans une liste
        List<Map.Entry<String, AbstractModule>> entryList = new ArrayList<>(GlobalVariables.modules.entrySet());

        // Trier la liste en utilisant la propriété de priorité
        entryList.sort(Comparator.comparing(entry -> entry.getValue().getPriority(), Comparator.reverseOrder()));

        // Collecter les entrées triées dans un nouveau LinkedHashMap pour conserver l'ordre de tri
        LinkedHashMap<String, AbstractModule> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, AbstractModule> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * The getRelativePath method takes in two paths as arguments and returns the relative path of the first path
     * relative to the second.
     * It does this by removing the first '/' character from the beginning of both paths (if they exist),
     * using the Paths.get method to convert the paths into Path objects, and then using the replace method to
     * remove the common part of the two paths.
     * Finally, it removes any backslash ('\') and forward slash ('/') characters from the resulting string and returns it.
     *
     * @param fullSubPath The path of the subdirectory
     * @param fullPath    The root path
     */
    public static String getRelativePath(String fullSubPath, String fullPath) {

        // Leading slashes are dropped from both paths so they compare equally, e.g. Windows-style
        // "/C:/app/" paths.
        if (fullSubPath.startsWith("/"))
            fullSubPath = fullSubPath.substring(1);

        if (fullPath.startsWith("/"))
            fullPath = fullPath.substring(1);

        Path base = Paths.get(fullSubPath);
        Path branch = Paths.get(fullPath);
        // Removes the root prefix and then all separators, e.g. "a/b/modules/account" with root
        // "a/b/modules/" gives "account". A nested subfolder path would collapse into one
        // concatenated name.
        return base.toString().replace(branch.toString(), "").replace("\\", "").replace("/", "");
    }
}
