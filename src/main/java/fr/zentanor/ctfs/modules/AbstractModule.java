package fr.zentanor.ctfs.modules;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.SVGViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.StyledDocument;

/**
 * Classe abstraite pour les modules de l'application.
 */
public abstract class AbstractModule {

    /**
     * Priorité du module.
     */
    protected Integer priority = 1;

    /**
     * Indique si le module est un outil.
     */
    protected Boolean isTool = false;

    /**
     * Nom du module.
     */
    protected String name;

    /**
     * Icône du module.
     */
    protected String iconMenu;

    /**
     * Texte du menu du module.
     */
    protected String textMenu;

    /**
     * Indique si le module a un panneau complet.
     */
    protected Boolean fullPanel = false;

    /**
     * Indique si le panneau complet est fermable.
     */
    protected Boolean fullPanelClosable = true;

    /**
     * Titre du module.
     */
    protected String title;

    /**
     * Description du module.
     */
    protected String description;

    /**
     * Récupère la priorité du module.
     * @return La priorité du module.
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * Définit la priorité du module.
     * @param priority La nouvelle priorité du module.
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Récupère le nom du module.
     * @return Le nom du module.
     */
    public String getName() {
        return name;
    }

    /**
     * Définit le nom du module.
     * @param name Le nouveau nom du module.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Récupère l'icône du module.
     * @return L'icône du module.
     */
    public String getIconMenu() {
        return iconMenu;
    }

    /**
     * Définit l'icône du module.
     * @param iconMenu La nouvelle icône du module.
     */
    public void setIconMenu(String iconMenu) {
        this.iconMenu = iconMenu;
    }

    /**
     * Récupère le texte du menu du module.
     * @return Le texte du menu du module.
     */
    public String getTextMenu() {
        return textMenu;
    }

    /**
     * Définit le texte du menu du module.
     * @param textMenu Le nouveau texte du menu du module.
     */
    public void setTextMenu(String textMenu) {
        this.textMenu = textMenu;
    }

    /**
     * Récupère le titre du module.
     * @return Le titre du module.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Définit le titre du module.
     * @param title Le nouveau titre du module.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Récupère la description du module.
     * @return La description du module.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Définit la description du module.
     * @param description La nouvelle description du module.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Récupère si le module a un panneau complet.
     * @return Si le module a un panneau complet.
     */
    public Boolean getFullPanel() {
        return fullPanel;
    }

    /**
     * Définit si le module a un panneau complet.
     * @param fullPanel Si le module a un panneau complet.
     */
    public void setFullPanel(Boolean fullPanel) {
        this.fullPanel = fullPanel;
    }

    /**
     * Indique si le module est un outil.
     * @return Si le module est un outil.
     */
    public Boolean isTool() {
        return isTool;
    }

    /**
     * Indique si le module est dans le menu de gauche.
     * @return Si le module est dans le menu de gauche.
     */
    public Boolean isInMenuLeft() {
        return false;
    }

    /**
     * Indique si le module est dans le menu de haut.
     * @return Si le module est dans le menu de haut.
     */
    public Boolean isInMenuTop() {
        return false;
    }

    /**
     * Définit l'action à effectuer lorsque le module est cliqué.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public void onClick() throws IOException {
        // A full-panel module takes the whole area and hides the main menu; others keep the menu
        // and draw beside it.
        if (this.getFullPanel()) {
            printFullPage();
        } else {
            printPage();
        }
    }

    /**
     * Affiche la page principale du module.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public void printPage() throws IOException {
        // Everything is removed before the rebuild, so only one module page is ever shown in
        // generalPanel.
        GlobalUI.generalPanel.removeAll();

        JPanel frame = new JPanel(new BorderLayout());
        frame.setBorder(new EmptyBorder(10, 10, 0, 0));
        // A null background makes the panel take its parent's background color.
        frame.setBackground(null);
        frame.add(this.panelTitleDescription(), BorderLayout.NORTH);
        frame.add(this.printContentPage(), BorderLayout.CENTER);

        // The layout is set again on every call, since printFullPage and other code may replace it
        // on the shared panel.
        GlobalUI.generalPanel.setLayout(new BorderLayout());
        GlobalUI.generalPanel.add(frame, BorderLayout.CENTER);
        // revalidate then repaint is needed after removeAll and add, or Swing may keep showing the
        // old components.
        GlobalUI.generalPanel.revalidate();
        GlobalUI.generalPanel.repaint();
    }

    /**
     * Affiche la page complète du module.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public void printFullPage() throws IOException {
        GlobalUI.generalPanel.removeAll();
        // The menu is hidden here and shown again only by the close button's action.
        GlobalUI.mainMenu.hideMenu();

        JPanel frame = new JPanel(new BorderLayout());
        frame.setBorder(new EmptyBorder(0, 0, 0, 0));
        frame.setBackground(null);
        // This replaces the BorderLayout given to the constructor, so the GridBagConstraints below
        // are what place the parts.
        frame.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // Panneau de titre et de description
        JPanel panelTitleDescription = this.panelTitleDescription();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        frame.add(panelTitleDescription, gbc);

        // Panneau de contenu
        JComponent printContentPage = this.printContentPage();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        // Only the content row takes extra height (weighty 1.0), so the title stays at its natural
        // height.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        frame.add(printContentPage, gbc);

        // Panneau de croix
        JPanel northPanel = new JPanel(new BorderLayout());
        // With fullPanelClosable false the cell stays empty, and the menu can only come back
        // through other code.
        if(this.fullPanelClosable) {
            northPanel.add(closeButton()); // ajout de la croix
        }
        // Column 1 of row 0 puts the cross to the right of the title; weightx 0 keeps it narrow.
        gbc.gridx = 1; // placement à droite
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        frame.add(northPanel, gbc);

        GlobalUI.generalPanel.setLayout(new BorderLayout());
        GlobalUI.generalPanel.add(frame, BorderLayout.CENTER);
        GlobalUI.generalPanel.revalidate();
        GlobalUI.generalPanel.repaint();
    }

    /**
     * Crée le bouton de fermeture pour le panneau complet.
     * @return Le panneau contenant le bouton de fermeture.
     */
    public JPanel closeButton() {
        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Any failure while loading the icon is dropped, so the panel comes back empty and the
        // page has no close button.
        try {
            InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icons8-close-32.svg");

            ImageIcon closeIcon = SVGViewer.get(
                svgStream,
                20,
                20,
                GlobalVariables.color._valueHex("titlebar:background"),
                GlobalVariables.appProperties.getProperty("app.ui.titlebar.color")
            );

            JButton closeButton = this.getCloseButton(closeIcon);
            closePanel.add(closeButton);
            closePanel.setOpaque(false);
            closePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (Exception ignored) {

        }
        return closePanel;
    }

    /**
     * Retourne le bouton de fermeture pour le panneau complet.
     * @param closeIcon L'icône du bouton de fermeture.
     * @return Le bouton de fermeture.
     */
    private static JButton getCloseButton(ImageIcon closeIcon) {
        JButton closeButton = new JButton(closeIcon);
        closeButton.setFocusPainted(false);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.addActionListener(e -> {
            try {
                GlobalUI.titleBar.display();
                GlobalUI.mainMenu.showMenu();
                // The stored current module is opened again, which rebuilds it with the title bar
                // and menu back in place.
                GlobalUI.changeModule(GlobalVariables.currentModule);
            } catch (IOException | FontFormatException | URISyntaxException | UnsupportedLookAndFeelException ex) {
                // A listener cannot throw checked exceptions, so they are wrapped to reach the
                // event thread unchecked.
                throw new RuntimeException(ex);
            }
        });
        return closeButton;
    }

    /**
     * Affiche la page de contenu du module.
     * @return Le panneau contenant la page de contenu.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public JComponent printContentPage() throws IOException {
        // Default content is an empty transparent panel; subclasses override this to provide their
        // own page.
        JPanel frame = new JPanel(new BorderLayout());
        frame.setOpaque(false);
        return frame;
    }

    /**
     * Affiche le panneau de titre et de description.
     * @return Le panneau contenant le titre et la description.
     */
    private JPanel panelTitleDescription() {
        JPanel frame = new JPanel(new BorderLayout());
        frame.setOpaque(false);
        frame.setBorder(new EmptyBorder(10, 10, 0, 0));

        JLabel titleLabel;
        // With no title the menu text is used, so a module needs at least one of the two.
        if (this.getTitle() != null) {
            titleLabel = new JLabel(getTitle());
        } else {
            titleLabel = new JLabel(getTextMenu());
        }
        // Color.decode throws NumberFormatException if the property is missing or not a number
        // string; nothing here catches it.
        titleLabel.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
        int fontSizeH1;
        try {
            // A missing property gives null, which also makes parseInt throw
            // NumberFormatException, so both cases fall back to 24.
            fontSizeH1 = Integer.parseInt(GlobalVariables.appProperties.getProperty("app.ui.h1.size"));
        } catch (NumberFormatException e) {
            // Gérer l'exception en utilisant une valeur par défaut
            fontSizeH1 = 24;  // Taille par défaut de la police en cas d'échec de la conversion
        }
        titleLabel.setFont(new Font("Arial", Font.PLAIN, fontSizeH1));
        titleLabel.setBorder(new EmptyBorder(0, 0, 0, 0));
        titleLabel.setOpaque(false);
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);

        frame.add(titleLabel, BorderLayout.NORTH);

        if (this.getDescription() != null) {
            JTextPane descriptionTextArea = new JTextPane();
            StyledDocument doc = descriptionTextArea.getStyledDocument();
            try {
                doc.insertString(0, this.getDescription(), null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
            descriptionTextArea.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.h3.color")));
            int fontSizeH3;
            try {
                fontSizeH3 = Integer.parseInt(GlobalVariables.appProperties.getProperty("app.ui.h3.size"));
            } catch (NumberFormatException e) {
                // Gérer l'exception en utilisant une valeur par défaut
                fontSizeH3 = 24;  // Taille par défaut de la police en cas d'échec de la conversion
            }
            descriptionTextArea.setFont(new Font("Arial", Font.PLAIN, fontSizeH3));
            descriptionTextArea.setOpaque(false);
            descriptionTextArea.setEditable(false);
            // No highlighter and a caret that never shows keep the read-only text from looking
            // selectable or editable.
            descriptionTextArea.setHighlighter(null);
            descriptionTextArea.setCaret(new DefaultCaret() {
                @Override
                public void setVisible(boolean visible) {
                    // Empêche le curseur de devenir visible
                }
            });
            // The frame is not opaque, so this copies whatever color it holds; setOpaque(false)
            // above already keeps the pane from painting it.
            descriptionTextArea.setBackground(frame.getBackground());

            frame.add(descriptionTextArea, BorderLayout.SOUTH);
        }

        return frame;
    }

    /**
     * Vérifie si le module est sélectionné.
     * @return Si le module est sélectionné.
     */
    public Boolean isSelected() {
        // currentModule is the receiver, so a null currentModule throws here, while a null name
        // just returns false.
        return GlobalVariables.currentModule.equals(name);
    }

    /**
     * Récupère l'icône du module.
     * @return L'icône du module.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public ImageIcon getIcon() throws IOException {
        // The resource name comes from iconMenu; an unknown name gives a null stream, passed on to
        // SVGViewer.get as is.
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_"+ this.getIconMenu() +"_menu.svg");
        return SVGViewer.get(
            svgStream,
            20,
            20,
            GlobalVariables.appProperties.getProperty("app.ui.icontop.color"),
            GlobalVariables.appProperties.getProperty("app.ui.mainmenu.color")
        );
    }

    /**
     * Récupère le bouton de l'icône du module.
     * @return Le bouton de l'icône du module.
     * @throws IOException Si une erreur d'entrée/sortie se produit.
     */
    public JButton getButtonIcon() throws IOException {
        JButton button = new JButton();
        button.setOpaque(false);
        button.setIcon(this.getIcon());
        button.setBorderPainted(false);
        button.setBorder(new EmptyBorder(0, 10, 0, 10));
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        return button;
    }

}
