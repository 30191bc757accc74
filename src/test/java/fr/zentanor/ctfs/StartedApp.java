package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.Main;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for the whole test run, as its start does, in a root directory of its
 * own and pointed at the account server's stand-in; then helps the tests reach its window.
 */
public final class StartedApp {
    public static Path root;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        root = Files.createTempDirectory("security-root");
        Files.createDirectories(root.resolve("html"));
        try (var pages = Files.list(Paths.get("html"))) {
            for (Path page : pages.toList()) {
                Files.copy(page, root.resolve("html").resolve(page.getFileName()));
            }
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process hoos = new ProcessBuilder("python3", "stubs/hoos_server.py", "--port", String.valueOf(port),
                "--data", root.resolve("hoos.json").toString()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(hoos::destroy));
        waitFor(() -> {
            try (Socket ignored = new Socket("localhost", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        Files.writeString(root.resolve("app.properties"), "app.hoos.url=http://localhost:" + port + "/api\n");
        GlobalVariables.rootDirectory = root.toString();
        Main.main(new String[0]);
        started = true;
    }

    /** Waits until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("still not so after 15 s");
    }

    /** Runs the code on the Swing thread, as a click would, and gives back its result. */
    public static <T> T onSwing(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Every component of that type under the container, in tree order. */
    public static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container inner) {
                found.addAll(find(inner, type));
            }
        }
        return found;
    }

    /** The first button under the container that shows that text. */
    public static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /** The texts of the labels and buttons under the container. */
    public static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (JLabel label : find(container, JLabel.class)) {
            texts.add(label.getText());
        }
        for (AbstractButton button : find(container, AbstractButton.class)) {
            texts.add(button.getText());
        }
        return texts;
    }
}
