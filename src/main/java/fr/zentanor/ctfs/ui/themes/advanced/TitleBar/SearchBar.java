/*
 * Title-bar search placeholder: a rounded 380x28 panel holding a search icon and a prompt label,
 * with no text input and no click action of its own. Hovering switches the cursor and sets the
 * background colour. paintComponent fills the rounded shape with that background, the colour
 * table's "searchbar:background" entry or, under the mouse, its hover entry.
 */
package fr.zentanor.ctfs.ui.themes.advanced.TitleBar;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.SVGViewer;
import fr.zentanor.ctfs.ui.themes.advanced.RoundedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SearchBar extends RoundedPanel {

    public SearchBar() throws IOException {

        // Non-opaque so Swing does not paint a rectangular background behind the rounded corners;
        // paintComponent draws the shape itself.
        setOpaque(false);

        //Taille de la barre de recherche
        setPreferredSize(new Dimension(380, 28));
        setBorder(null);

        //Configuration de base
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

        //Section (texte + icône)
        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        //Icône
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icons8-search-32.svg");

        // The icon colour comes from the colour table (GlobalVariables.color) under
        // "searchbar:btn", not from appProperties like the other title-bar icons.
        ImageIcon searchIcon = SVGViewer.get(svgStream, 20, 20, GlobalVariables.color._valueHex("searchbar:btn"));

        //Texte
        JLabel textLabel = new JLabel("Rechercher challenge, outil, documentation, vidéo, ...");
        textLabel.setForeground(Color.WHITE);
        textLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
        textLabel.setFont(new Font("Segoe UI", Font.PLAIN, 14));

        contentPanel.add(new JLabel(searchIcon));
        contentPanel.add(textLabel);


        add(contentPanel, BorderLayout.WEST);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // The background set here and on exit is the colour that paintComponent fills with.
                setHandCursor();
                setBackground(GlobalVariables.color._value("searchbar:background:hover"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setDefaultCursor();
                setBackground(GlobalVariables.color._value("searchbar:background"));
            }

        });

    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy so the antialiasing hint and fill colour do not carry over to the
        // border and children drawn with the original Graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        // Rendre les arêtes arrondies
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();

        // Définir un rectangle arrondi avec des coins arrondis
        RoundRectangle2D roundedRectangle = new RoundRectangle2D.Double(0, 0, width, height, 8, 8);

        // Remplir le panneau avec la couleur de fond
        g2d.setColor(getBackground());
        g2d.fill(roundedRectangle);

        // Nettoyer les ressources graphiques
        g2d.dispose();
    }

    private void setHandCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void setDefaultCursor() {
        setCursor(Cursor.getDefaultCursor());
    }
}
