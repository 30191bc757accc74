/*
 * Checks how the program's settings are built: shipped properties overlaid by those in a root
 * directory, theme values replaced when unusable, messages picked from the root for the system
 * language, log lines gated by the debug flag, and the same modules found when the classes run
 * from a jar as from the class folder. The first three tests swap a static field of
 * GlobalVariables for their own value and restore the old one in a finally block, so later tests
 * in the same JVM see the program's state unchanged. The jar test runs this class's main in a
 * child JVM and compares the module names it prints with those of the program started here.
 */
package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.ConfigBdd;
import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.PropertiesLoader;
import fr.zentanor.ctfs.app.ThemeLoader;
import fr.zentanor.ctfs.app.Version;
import fr.zentanor.ctfs.language.LanguageMap;
import fr.zentanor.ctfs.logs.Log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class SettingsTest {

    @Test
    void theRootSettingsOverrideTheShippedOnesAndBadThemeValuesFallBackToTheirDefaults(@TempDir Path root) throws Exception {
        Properties saved = GlobalVariables.appProperties;
        // An empty Properties makes the assertions see only what the loaders below put in, not
        // values left by the started program.
        GlobalVariables.appProperties = new Properties();
        try {
            Files.writeString(root.resolve("app.properties"), "app.version=3.4.5.6\napp.ui.titlebar.color=#123456\n");
            Files.writeString(root.resolve("theme.properties"), "app.ui.primary.color=red\napp.ui.secondary.color=#ABCDEF\n"
                    + "app.ui.h1.size=60\napp.ui.h2.size=39\napp.ui.h3.size=8\n");
            // The shipped resource loads first and the root file second, so the root's titlebar
            // colour and version win, while keys the root lacks, such as app.debug, keep the
            // shipped value.
            new PropertiesLoader().loadPropertiesResource("/app.properties");
            new PropertiesLoader().loadPropertiesFile(new File(root.toFile(), "app.properties"));
            ThemeLoader theme = new ThemeLoader();
            theme.loadPropertiesFile(new File(root.toFile(), "theme.properties"));
            // processing() works on the theme values already in appProperties; the expected line
            // has "red" replaced by #2C2C3D, the hex colour kept, h1 60 given back as 30, h2 39
            // kept and h3 8 given back as 14.
            theme.processing();

            Properties got = GlobalVariables.appProperties;
            assertEquals("#123456 false #2C2C3D #ABCDEF 30 39 14", String.join(" ", got.getProperty("app.ui.titlebar.color"),
                    got.getProperty("app.debug"), got.getProperty("app.ui.primary.color"), got.getProperty("app.ui.secondary.color"),
                    got.getProperty("app.ui.h1.size"), got.getProperty("app.ui.h2.size"), got.getProperty("app.ui.h3.size")));
            // A non-numeric size set after a first pass shows that processing() can run again over
            // the same properties.
            got.setProperty("app.ui.h2.size", "grand");
            theme.processing();
            assertEquals("20", got.getProperty("app.ui.h2.size"), "a size that is no number falls back to its default");
            // Version reads app.version on each call: the four-part value from the root file comes
            // back as is, while the three-part 3.4.5 gives 2.1.x.y instead.
            assertEquals("3.4.5.6", Version.getVersion());
            got.setProperty("app.version", "3.4.5");
            assertEquals("2.1.x.y", Version.getVersion());
        } finally {
            GlobalVariables.appProperties = saved;
        }
    }

    @Test
    void messagesUnderTheRootOverrideTheDefaultsForTheSystemLanguage(@TempDir Path root) throws Exception {
        Properties saved = GlobalVariables.appLanguage;
        String savedRoot = GlobalVariables.rootDirectory;
        String language = Locale.getDefault().getLanguage();
        // Message files are looked for under rootDirectory, here the test's temporary folder.
        GlobalVariables.rootDirectory = root.toString();
        try {
            Files.createDirectories(root.resolve("app"));
            Files.createDirectories(root.resolve("i18n"));
            // A file for another language is present from the start and must not change what the
            // system language loads.
            Files.writeString(root.resolve("i18n/messages_zz.properties"), "app.title=Autre\n");
            // With no file for the system language under the root yet, load gives the shipped
            // messages, which must hold app.title.
            Properties defaults = load(language);
            assertNotNull(defaults.getProperty("app.title"));

            Files.writeString(root.resolve("i18n/messages_" + language + ".properties"), "app.title=Sécurité\n");
            Properties messages = load(language);
            defaults.setProperty("app.title", "Sécurité");
            // The root file replaces only app.title; every other key still matches the shipped
            // messages.
            assertEquals(defaults, messages);

            // Moving the folder to app/i18n checks that this second place is read too and gives
            // the same result.
            Files.move(root.resolve("i18n"), root.resolve("app/i18n"));
            assertEquals(defaults, load(language));
            Files.writeString(root.resolve("app/i18n/messages_zz_ZZ.properties"), "app.title=Pays\n");
            // A file named with both language and country parts is found when load is given the
            // full code.
            assertEquals("Pays", load("zz_ZZ").getProperty("app.title"), "a language and country code");
        } finally {
            GlobalVariables.appLanguage = saved;
            GlobalVariables.rootDirectory = savedRoot;
        }
    }

    /**
     * Resets appLanguage before loading, so each call's result holds only what LanguageMap.load
     * put in, and returns that same shared object.
     */
    static Properties load(String language) {
        GlobalVariables.appLanguage = new Properties();
        new LanguageMap().load(language);
        return GlobalVariables.appLanguage;
    }

    @Test
    void logWritesItsLinesOnlyInDebug() {
        boolean saved = GlobalVariables.isDebug;
        StringWriter lines = new StringWriter();
        // The appender collects what is written to this class's logger, the one named by the class
        // each Log below is built with.
        WriterAppender appender = WriterAppender.newBuilder().setName("SettingsTest").setTarget(lines).build();
        appender.start();
        Logger logger = (Logger) LogManager.getLogger(SettingsTest.class);
        logger.addAppender(appender);
        try {
            GlobalVariables.isDebug = false;
            new Log(SettingsTest.class).add("error", "hidden");
            GlobalVariables.isDebug = true;
            new Log(SettingsTest.class).add("INFO", "shown");
            new Log(SettingsTest.class).add("shout", "dropped");
            // Only the debug-mode line with a known type shows, and an unknown type in debug mode
            // gives a notice naming it; carriage returns are removed so the text also matches with
            // Windows line ends.
            assertEquals("shown\nType de log inconnu : shout\n", lines.toString().replace("\r", ""));
        } finally {
            GlobalVariables.isDebug = saved;
            logger.removeAppender(appender);
            appender.stop();
        }
    }

    /** Run in a child JVM: loads the modules as the start does and prints their keys. */
    public static void main(String[] args) throws Exception {
        // Properties, colours, French messages and the configuration are set up before loadModules
        // runs.
        new PropertiesLoader().loadPropertiesResource("/app.properties");
        GlobalVariables.color.generate();
        new LanguageMap().load("fr");
        GlobalVariables.config = new ConfigBdd();
        GlobalVariables.loader.loadModules();
        // A TreeSet sorts the names, so the printed line can be compared as text with the
        // parent's.
        System.out.println("modules=" + new TreeSet<>(GlobalVariables.modules.keySet()));
        // Exiting with status 0 once the line is printed ends the child and lets the parent's
        // waitFor return.
        System.exit(0);
    }

    @Test
    void theModulesFoundFromTheJarAreThoseTheStartFoundFromTheClasses(@TempDir Path dir) throws Exception {
        Path classes = Path.of("target/classes").toAbsolutePath();
        // The jar goes in a folder whose name holds a '+', inside the test's temporary directory.
        Path jar = Files.createDirectories(dir.resolve("a+b")).resolve("security.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            // skip(1) drops the walk's first element, target/classes itself; folders become
            // entries ending in '/', and file separators become '/' as jar entry names need.
            for (Path file : files.skip(1).toList()) {
                boolean folder = Files.isDirectory(file);
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/') + (folder ? "/" : "")));
                if (!folder) {
                    Files.copy(file, out);
                }
            }
        }
        String others = "";
        // The rest of the class path is kept without target/classes, so the child finds the
        // program's classes only in the jar; surefire's test class path is used when set, else
        // java.class.path. Each kept entry begins with the separator, so jar + others reads as
        // jar:dep1:dep2.
        for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
            others += Path.of(entry).toAbsolutePath().equals(classes) ? "" : File.pathSeparator + entry;
        }
        // The program started in this JVM gives the module names found from the classes, the
        // reference for the child's line.
        StartedApp.start();
        assertEquals("modules=" + new TreeSet<>(GlobalVariables.modules.keySet()), modules(dir, jar + others), "as from the classes");
    }

    static String modules(Path dir, String classPath) throws Exception {
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath,
                SettingsTest.class.getName()).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // All output is read before waitFor, so a child printing much cannot stall on a full pipe.
        String out = new String(child.getInputStream().readAllBytes());
        child.waitFor();
        // When no modules= line is printed, the whole output is returned so the failed assertion
        // shows what the child wrote.
        return out.lines().filter(line -> line.startsWith("modules=")).findFirst().orElse(out);
    }
}
