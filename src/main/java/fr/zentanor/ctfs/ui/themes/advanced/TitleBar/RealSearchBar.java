/*
 * Builds the search box shown inside an OverlayPanel. show creates a rounded content panel sized
 * from the overlay's current dimensions, puts the panel from createSearchField inside it and adds
 * it to the overlay. All components go into the overlay, none into the RealSearchBar itself.
 * createSearchField assembles a text field with a clear button on its right, which is shown only
 * while the field holds text.
 */
package fr.zentanor.ctfs.ui.themes.advanced.TitleBar;

import fr.zentanor.ctfs.ui.themes.advanced.OverlayPanel;
import fr.zentanor.ctfs.ui.themes.advanced.RoundedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RealSearchBar extends RoundedPanel {

    public void show(OverlayPanel overlayPanel) {
        RoundedPanel contentPanel = new RoundedPanel();
        // Sizes come from the overlay's size at call time: a 1000x600 overlay gives a minimum and
        // preferred size of 602x200 (1000 / 1.66 = 602.4, truncated) and a maximum of 950x550.
        contentPanel.setMinimumSize(new Dimension((int) (overlayPanel.getWidth() / 1.66), (overlayPanel.getHeight() / 3)));
        contentPanel.setPreferredSize(new Dimension((int) (overlayPanel.getWidth() / 1.66), (overlayPanel.getHeight() / 3)));
        contentPanel.setMaximumSize(new Dimension((overlayPanel.getWidth() - 50), (overlayPanel.getHeight() - 50)));
        contentPanel.setBackground(Color.decode("#FFFFFF"));
        contentPanel.setOpaque(false);

        contentPanel.add(createSearchField());

        //Decoration
        contentPanel.setBorder(new EmptyBorder(20, 0, 0, 0));

        // Having any mouse listener makes this panel receive its own mouse events instead of
        // passing them to the overlay, whose release handler hides the overlay; the empty body
        // keeps clicks inside the box from closing it.
        contentPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                //La barre de recherche ne doit pas se ferme sur un clic
            }
        });

        // Under the FlowLayout that SearchBarOverlay sets, the CENTER constraint is ignored and
        // the panel is placed by the flow's centre alignment.
        overlayPanel.add(contentPanel, BorderLayout.CENTER);
    }

    private static JPanel createSearchField() {
        JTextField searchField = new JTextField();
        searchField.setBorder(null);
        searchField.setBorder(new EmptyBorder(0, 10, 0, 0));

        // Charger l'image de l'icône

        ImageIcon imageIcon = new ImageIcon(Objects.requireNonNull(RealSearchBar.class.getResource("/img/icons8-effacer-24.png")));

        // Redimensionner l'icône à 16x16 pixels
        Image image = imageIcon.getImage(); // transform it
        Image scaledImage = image.getScaledInstance(16, 16, Image.SCALE_SMOOTH); // scale it the smooth way

        // Créer un bouton avec l'image redimensionnée
        JButton clearButton = new JButton(new ImageIcon(scaledImage));
        clearButton.setBorder(null);
        clearButton.setBackground(null);
        // Starts hidden because the field starts empty.
        clearButton.setVisible(false);

        clearButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Clearing the text fires removeUpdate, which hides the button again.
                searchField.setText("");
            }
        });

        clearButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                searchField.setText("");
            }
        });

        searchField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateButtonVisibility();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateButtonVisibility();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateButtonVisibility();
            }

            private void updateButtonVisibility() {
                // All three document events lead here, so the button is visible exactly when the
                // text is non-empty.
                clearButton.setVisible(!searchField.getText().isEmpty());
            }
        });

        // Création d'un panneau pour aligner le bouton à droite
        JPanel clearButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 8));
        clearButtonPanel.setBorder(new CompoundBorder(null, new EmptyBorder(0, 10, 0, 10))); // Marge sur les côtés
        clearButtonPanel.setBackground(Color.WHITE);
        clearButtonPanel.add(clearButton);

        // Création d'un panneau contenant le champ de texte et le panneau pour le bouton
        JPanel searchFieldPanel = new JPanel(new BorderLayout());
        searchFieldPanel.setBorder(new CompoundBorder(null, new LineBorder(Color.decode("#535460"), 2)));
        // Fixes the field's preferred size at 720x35 whatever the overlay's size.
        searchFieldPanel.setPreferredSize(new Dimension(720, 35));


        searchFieldPanel.add(searchField, BorderLayout.CENTER);
        searchFieldPanel.add(clearButtonPanel, BorderLayout.EAST);

        // Deferred to the event queue because focus can only be taken once the field is inside a
        // displayed window, which happens after show adds it.
        SwingUtilities.invokeLater(searchField::requestFocusInWindow);

        return searchFieldPanel;
    }
}
