/*
 * Drives the RequestBin, Ngrok, bug, Discord and learning pages of the started program and reads
 * the outcome from docker, from the ngrok process, from a log of opened addresses and from the
 * shared JavaFX viewer. Swing actions go through StartedApp.onSwing, and results that arrive later
 * are polled with waitFor, since containers, processes and page loads finish on other threads. The
 * viewer is read on the JavaFX thread through viewer(). The last two tests check the docker
 * helper's port parsing and the input rules of the port, address and select components apart from
 * the running pages.
 */
package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.docker.DockerContainer;
import fr.zentanor.ctfs.docker.DockerHelper;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.components.select.JSelect;
import fr.zentanor.ctfs.ui.components.text.JTextPort;
import fr.zentanor.ctfs.ui.components.text.JTextUrl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import static fr.zentanor.ctfs.StartedApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The RequestBin, Ngrok and learning pages against the docker and ngrok stand-ins, and their rules. */
class ToolPagesTest {
    /**
     * The docker label the RequestBin containers carry; searches by it find only those, and
     * removeBins deletes only those.
     */
    private static final String LABEL = "ho.ctf.zephyrin=ho_requestbin";

    @BeforeAll
    static void start() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            // Shows the signed-in window before any test opens its page.
            GlobalUI.switchOnConnected(true);
            return null;
        });
    }

    @Test
    void requestBinStartsALabelledBinThatTheAddressChoiceAndTheViewerShow() throws Exception {
        DockerContainer docker = GlobalVariables.docker.getContainer();
        // Any bin left over is removed first so the count below is exactly one.
        removeBins(docker);
        try {
            JTextPort port = StartedApp.onSwing(() -> {
                GlobalUI.changeModule("requestbin");
                JTextPort field = StartedApp.find(GlobalUI.generalPanel, JTextPort.class).get(0);
                // 8101 is typed and Démarrer clicked in one Swing task; the field is returned for
                // the empty-port check later.
                field.setText("8101");
                StartedApp.button(GlobalUI.generalPanel, "Démarrer").doClick();
                return field;
            });
            waitFor(() -> !docker.searchByLabel(LABEL).isEmpty());
            List<String> bins = docker.searchByLabel(LABEL);
            assertEquals(1, bins.size());
            // The inspect output of the bin's port bindings must give host port 8101, the one
            // typed.
            assertEquals("8101", GlobalVariables.docker.getHelper().extractHostPort(String.valueOf(docker.getBindingPortsById(bins.get(0)))));

            JTextUrl address = StartedApp.onSwing(() -> StartedApp.find(GlobalUI.generalPanel, JTextUrl.class).get(0));
            // The address choices fill in asynchronously; two are expected, the
            // host.docker.internal and localhost addresses for the port.
            waitFor(() -> StartedApp.onSwing(() -> address.getCombobox().getItemCount() == 2));
            assertEquals("http://host.docker.internal:8101", StartedApp.onSwing(address::getText));
            // The viewer first loads the default choice; picking the localhost one below reloads
            // it, and its page text then holds the requestbin name.
            waitFor(() -> viewer()[0].startsWith("http://host.docker.internal:8101"));
            StartedApp.onSwing(() -> {
                address.getCombobox().setSelectedItem("http://localhost:8101");
                return null;
            });
            assertEquals("http://localhost:8101", StartedApp.onSwing(address::getText));
            waitFor(() -> viewer()[1].contains("hackoeil/requestbin"));

            // onSwing rethrows what the Swing task threw, so the NumberFormatException from
            // clicking with an empty port reaches assertThrows here.
            assertThrows(NumberFormatException.class, () -> StartedApp.onSwing(() -> {
                port.setText("");
                StartedApp.button(GlobalUI.generalPanel, "Démarrer").doClick();
                return null;
            }));
            assertTrue(StartedApp.onSwing(port.getCombobox()::isVisible), "an empty port field stays to be typed in");
            // A one-second pause gives any wrongly started container time to appear before the
            // recount.
            Thread.sleep(1000);
            assertEquals(1, docker.searchByLabel(LABEL).size(), "an empty port starts nothing");
        } finally {
            removeBins(docker);
        }
    }

    @Test
    void ngrokStartsTheTunnelItWasAskedForShowsItAndStopsIt() throws Exception {
        AbstractButton stop = StartedApp.onSwing(() -> {
            GlobalUI.changeModule("ngrok");
            // The second JSelect on the page is set to the eu region and Valider starts the
            // tunnel; the stop button is returned to follow its visibility.
            StartedApp.find(GlobalUI.generalPanel, JSelect.class).get(1).getComboBox().setSelectedItem("eu");
            StartedApp.button(GlobalUI.generalPanel, "Valider").doClick();
            return StartedApp.button(GlobalUI.generalPanel, "Tuer le processus");
        });
        waitFor(() -> StartedApp.onSwing(stop::isVisible));
        // The pid is read from the configuration key ngrok_local_pid once the stop button shows.
        ProcessHandle ngrok = ProcessHandle.of(Long.parseLong(GlobalVariables.config._value("ngrok_local_pid"))).orElseThrow();
        try {
            // The process's command line must end with the region and port asked for; it is also
            // the failure message.
            assertTrue(ngrok.info().commandLine().orElse("").endsWith("ngrok http --region=eu 80"), ngrok.info().commandLine().orElse(""));
            waitFor(() -> viewer()[1].contains("localhost:80") && viewer()[1].contains("eu"));
            assertTrue(viewer()[0].startsWith("http://127.0.0.1:4040"));

            StartedApp.onSwing(() -> {
                stop.doClick();
                return null;
            });
            // Waits up to 10 s for the process to end after the click, before checking that the
            // button hid and the viewer went back to the waiting page.
            ngrok.onExit().get(10, TimeUnit.SECONDS);
            assertFalse(StartedApp.onSwing(stop::isVisible));
            waitFor(() -> viewer()[0].endsWith("/html/wait_ngrok.html"));
        } finally {
            // Kills the process if an assertion failed before the stop click.
            ngrok.destroy();
        }
    }

    @Test
    void theBugAndDiscordButtonsOpenTheirAddressesInTheBrowser() throws Exception {
        // XDG_OPEN_LOG names the file expected to collect each address handed to the browser, one
        // per line; it is deleted first so only this test's lines count.
        Path opened = Paths.get(System.getenv("XDG_OPEN_LOG"));
        Files.deleteIfExists(opened);
        StartedApp.onSwing(() -> {
            GlobalUI.topMenu.changeCurrent(GlobalVariables.modules.get("bug"));
            GlobalUI.topMenu.changeCurrent(GlobalVariables.modules.get("discord"));
            return null;
        });
        waitFor(() -> Files.exists(opened) && Files.readAllLines(opened).size() == 2);
        // Compared as sets, since the two openings may be written in either order.
        assertEquals(Set.of(GlobalVariables.appProperties.getProperty("app.url.bogue"), GlobalVariables.appProperties.getProperty("app.discord.link")),
                Set.copyOf(Files.readAllLines(opened)));
    }

    @Test
    void theLearningPageShowsTheLoaderThenTheSchool() throws Exception {
        StartedApp.onSwing(() -> {
            GlobalUI.changeModule("teach");
            // The school's address is asked for only after this Swing task, so the loader is seen first.
            waitFor(() -> viewer()[1].contains("Chargement..."));
            return null;
        });
        // After that Swing task ends, the viewer moves on to the school's address.
        waitFor(() -> viewer()[0].equals("https://school.example/"));
    }

    @Test
    void extractHostPortGivesTheFirstHostPortOfTheInspectOutput() {
        DockerHelper helper = new DockerHelper();
        // Only the first HostPort, 8101 of 8000/tcp, is returned; 9101 of the second binding is
        // ignored.
        assertEquals("8101", helper.extractHostPort("[{\"8000/tcp\":[{\"HostIp\":\"\",\"HostPort\":\"8101\"}],\"9000/tcp\":[{\"HostIp\":\"\",\"HostPort\":\"9101\"}]}]"));
        // No binding, an empty object, a binding without HostPort and text that is not JSON all
        // give null.
        assertNull(helper.extractHostPort("[]"));
        assertNull(helper.extractHostPort("[{}]"));
        assertNull(helper.extractHostPort("[{\"8000/tcp\":[{\"HostIp\":\"\"}]}]"));
        assertNull(helper.extractHostPort("not json"));
    }

    @Test
    void thePortFieldsTakeUpToFiveDigitsAndTheAddressFieldWholeAddresses() throws Exception {
        StartedApp.onSwing(() -> {
            // Both field kinds, with and without autocompletion, keep 8080 when given six digits
            // or a letter.
            for (boolean autocompletion : new boolean[]{true, false}) {
                JTextPort port = new JTextPort("Port", autocompletion);
                port.setText("8080");
                assertEquals("8080", port.getText());
                port.setText("123456");
                port.setText("80a");
                assertEquals("8080", port.getText(), "autocompletion " + autocompletion);
            }
            JTextPort typed = new JTextPort("Port", true);
            typed.addChoice("8101");
            typed.setText("");
            // replaceSelection enters one character at a time as typing would; after 810 the
            // choice 8101 could be offered, yet the final 2 must leave 8102.
            for (char key : "8102".toCharArray()) {
                typed.getTextField().replaceSelection(String.valueOf(key));
            }
            assertEquals("8102", typed.getText(), "a suggestion does not overwrite the typing");
            JTextUrl url = new JTextUrl("Adresse", false, true);
            url.setText("http://host.docker.internal:8101");
            assertEquals("http://host.docker.internal:8101", url.getText());
            // An address holding a space is refused and the last valid address stays.
            url.setText("http://a b");
            assertEquals("http://host.docker.internal:8101", url.getText());
            JTextUrl typedUrl = new JTextUrl("Adresse", true, true);
            // addChoice on this field also puts the choice in as its text.
            typedUrl.addChoice("http://a.example");
            assertEquals("http://a.example", typedUrl.getText());
            assertTrue(typedUrl.getTextField().isEditable(), "a picked address leaves the field editable");
            assertEquals(Color.BLACK, typedUrl.getForeground(), "a well-formed address is not shown in the error colour");

            ListCellRenderer<? super String> cells = new JSelect("Tunnel", new String[]{"Ngrok"}).getComboBox().getRenderer();
            // Rendering the same value again, now selected, must not add a second mouse listener
            // to the component from the first call.
            Component cell = cells.getListCellRendererComponent(new JList<>(), "Ngrok", 0, false, false);
            cells.getListCellRendererComponent(new JList<>(), "Ngrok", 0, true, false);
            assertEquals(1, cell.getMouseListeners().length, "rendering again adds no listener");
            return null;
        });
    }

    private static void removeBins(DockerContainer docker) {
        // Each labelled container is stopped before it is deleted.
        for (String id : docker.searchByLabel(LABEL)) {
            docker.stopById(id);
            docker.deleteById(id);
        }
    }

    /** The shared viewer's location and the text of its document. */
    static String[] viewer() throws Exception {
        CompletableFuture<String[]> seen = new CompletableFuture<>();
        // WebEngine is read only on the JavaFX thread, and the result comes back through the
        // future, waited for at most 5 s; String.valueOf turns a null location into "null", and a
        // missing document gives empty text.
        Platform.runLater(() -> {
            WebEngine engine = ((WebView) GlobalVariables.viewer.getPanel().getScene().getRoot()).getEngine();
            String text = engine.getDocument() == null ? "" : engine.getDocument().getDocumentElement().getTextContent();
            seen.complete(new String[]{String.valueOf(engine.getLocation()), text});
        });
        return seen.get(5, TimeUnit.SECONDS);
    }
}
