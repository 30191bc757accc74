/*
 * Opens the full-window search: constructing the object installs a new OverlayPanel as the frame's
 * glass pane, shows it and fills it with a RealSearchBar. Releasing the mouse on the overlay
 * outside the search box, or pressing Escape anywhere in the window, hides it. Everything happens
 * in the constructor, and no reference to the overlay is kept.
 */
package fr.zentanor.ctfs.ui.themes.advanced.TitleBar;

import fr.zentanor.ctfs.ui.themes.advanced.OverlayPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class SearchBarOverlay {

    public SearchBarOverlay(JFrame frame) {

        OverlayPanel overlayPanel = new OverlayPanel(frame);
        // Centred, with no horizontal gap and a 10-pixel vertical gap, so the search box sits
        // centred near the top.
        overlayPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));

        // Ajouter le panneau de superposition au GlassPane de la JFrame
        frame.setGlassPane(overlayPanel);

        // Afficher le panneau de superposition
        overlayPanel.showOverlay();

        // Création de la barre de recherche
        RealSearchBar realSearchBar = new RealSearchBar();
        realSearchBar.show(overlayPanel);

        //Action
        overlayPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                overlayPanel.hideOverlay();
            }
        });

        // KeyStroke pour la touche Echap
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        // Ajout du KeyStroke à l'InputMap du RootPane de la JFrame
        InputMap inputMap = frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = frame.getRootPane().getActionMap();

        // Association de la touche Echap à une action
        inputMap.put(escapeKeyStroke, "escapeAction");
        // The binding stays on the root pane after the overlay hides; each new SearchBarOverlay
        // overwrites "escapeAction" with one bound to its own panel.
        actionMap.put("escapeAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fermer la superposition
                overlayPanel.hideOverlay();
            }
        });
    }
}
