package fr.zentanor.ctfs.JavaFX;

import java.io.File;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * The web viewer shared by the pages that show web content: one Swing panel holding a JavaFX
 * WebView. Each call is run on the JavaFX thread, in the order it was made.
 */
public class HTMLViewer {
    private final JFXPanel panel = new JFXPanel();
    private WebEngine engine;

    public HTMLViewer() {
        // The viewer moves from page to page, so JavaFX must outlive the moments it is shown nowhere.
        Platform.setImplicitExit(false);
        Platform.runLater(() -> {
            WebView view = new WebView();
            engine = view.getEngine();
            panel.setScene(new Scene(view));
        });
    }

    public JFXPanel getPanel() {
        return panel;
    }

    public void loader() {
        run(webEngine -> webEngine.loadContent("<html><body style=\"font-family:Arial;color:#2C2C3D;text-align:center;padding-top:80px\">Chargement...</body></html>"));
    }

    public void loadUrl(String url) {
        run(webEngine -> webEngine.load(url));
    }

    public void loadHTMLFile(File file) {
        run(webEngine -> webEngine.load(file.toURI().toString()));
    }

    private void run(Consumer<WebEngine> action) {
        Platform.runLater(() -> action.accept(engine));
    }
}
