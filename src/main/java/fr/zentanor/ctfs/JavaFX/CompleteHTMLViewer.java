package fr.zentanor.ctfs.JavaFX;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.text.JTextUrl;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * The shared viewer with a choice of addresses above it: picking one loads it in the viewer.
 */
public class CompleteHTMLViewer {
    private final JTextUrl urls = new JTextUrl("Adresse", false, true);

    public CompleteHTMLViewer() {
        urls.getCombobox().addActionListener(e -> {
            Object url = urls.getCombobox().getSelectedItem();
            if (url != null) {
                GlobalVariables.viewer.loadUrl(url.toString());
            }
        });
    }

    public JPanel getPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(urls, BorderLayout.NORTH);
        panel.add(GlobalVariables.viewer.getPanel(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Adds the addresses to the choice; the first one is then the one shown.
     */
    public void loadUrls(List<String> list) {
        urls.addChoices(list);
        if (!list.isEmpty()) {
            urls.getCombobox().setSelectedItem(list.get(0));
        }
    }
}
