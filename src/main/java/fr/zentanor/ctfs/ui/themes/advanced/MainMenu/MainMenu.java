/*
 * Builds the left sidebar as a panel whose width follows the "main_menu_size" setting: 65 pixels
 * when it is "min" and 240 otherwise, always at the frame's height. Modules are registered with
 * addModule, and display rebuilds every row from that list: content modules first, then a thin
 * separator, then tool modules, skipping any module not flagged for the left menu. Each row's icon
 * and text colours depend on whether the module reports itself selected. Clicking a module other
 * than GlobalVariables.currentModule goes through changeCurrent, which runs the module's onClick
 * and calls display again, so the highlighting is redrawn.
 */
package fr.zentanor.ctfs.ui.themes.advanced.MainMenu;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.SVGViewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MainMenu extends JPanel {

    /**
     * Taken from GlobalUI.frame at construction; only its height is read, to size the panel, so
     * GlobalUI.frame must exist before a MainMenu is built.
     */
    private final JFrame frame;
    /**
     * Registration order is display order within each group; nothing is ever removed, and adding
     * the same module twice gives it two rows.
     */
    private final List<AbstractModule> modules = new ArrayList<>();

    //Liste des éléments fixes de la sidebar
    public void addModule(AbstractModule module) {
        // Only stores the module; no row appears until display is called.
        modules.add(module);
    }

    //Création de module de menu
    public MainMenu() {

        frame = GlobalUI.frame;

        setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_menu_background.color")));

        // Any value other than "min" gives the 240 layout; both the size and the preferred size
        // are set so the width holds whether or not a layout manager sizes the panel.
        if(GlobalVariables.config._value("main_menu_size").equals("min")) {
            setSize(new Dimension(65, frame.getHeight()));
            setPreferredSize(new Dimension(65, frame.getHeight()));
        } else {
            setSize(new Dimension(240, frame.getHeight()));
            setPreferredSize(new Dimension(240, frame.getHeight()));
        }
    }

    //Reconstruire le menu à partir des modules
    public void display() throws IOException {

        // Clears the old rows first so repeated calls do not stack duplicates; this is what lets
        // changeCurrent call display after every click.
        removeAll();

        //Liste des menus assimilés au contenu de l'application
        for (AbstractModule module : modules) {
            // The two passes split entries by isTool: modules [A content, B tool, C content] give
            // rows A, C, separator, B.
            if(module.isInMenuLeft() && !module.isTool()) {
                addMenuLeft(module);
            }
        }

        //Ligne de séparation
        JPanel separatorPanel = new JPanel();
        // The separator is a 200 by 1 pixel strip, added even when one of the groups is empty.
        separatorPanel.setPreferredSize(new Dimension(200, 1));
        separatorPanel.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.separator.color")));
        JPanel separatorContainer = new JPanel(new FlowLayout());
        separatorContainer.setBorder(new EmptyBorder(0, 0, 5, 0));
        separatorContainer.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_menu_background.color")));
        separatorContainer.add(separatorPanel);
        add(separatorContainer);

        //Liste des menus assimilés aux outils de l'application (crypto/obfuscation, ...)
        for (AbstractModule module : modules) {
            if(module.isInMenuLeft() && module.isTool()) {
                addMenuLeft(module);
            }
        }

        // Children were swapped while the panel may already be on screen, so layout and painting
        // must be redone.
        revalidate();
        repaint();
    }

    //Changer de menu
    public void changeCurrent(AbstractModule module) throws IOException {
        // A module whose getFullPanel is true runs onClick without becoming the current module, so
        // later click checks still compare against the previous module.
        if (!module.getFullPanel()) {
            GlobalVariables.currentModule = module.getName();
        }
        module.onClick();
        // Rebuilding re-queries isSelected on every module, so the new selection shows.
        display();
    }

    //Créer un élément de menu du panneau de gauche
    public void addMenuLeft(AbstractModule module) throws IOException {

        //Légende de menu
        JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Row width follows the panel's current width, which the constructor and showMenu set to
        // 65 or 240; the row height is fixed at 40.
        linkPanel.setPreferredSize(new Dimension(this.getWidth(), 40));
        linkPanel.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_menu_background.color")));

        linkPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JLabel textLabel = new JLabel(module.getTextMenu());

        //Icône du menu
        JLabel iconLabel;

        //Block si le module est selectionner
        if(module.isSelected()) {
            // Selected rows get the highlight colours and no hover handlers, so they stay
            // highlighted.
            iconLabel = new JLabel(iconeSelected(module));

            textLabel.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.iconmain_selected.color")));

            //onClick
            linkPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    try {
                        // A click on the module already named in currentModule is ignored,
                        // avoiding a redundant onClick and rebuild; the IOException from display
                        // is rethrown unchecked because a mouse handler cannot throw checked
                        // exceptions.
                        if(!GlobalVariables.currentModule.equals(module.getName())) {
                            changeCurrent(module);
                        }
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        }

        //Block si le module est OFF
        else {
            iconLabel = new JLabel(iconeNoSelected(module));

            textLabel.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.iconmain_noselected.color")));

            //MouseEvent
            linkPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // Hovering shows the selected colours and leaving restores the normal ones;
                    // each change loads and renders the SVG again.
                    textLabel.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.iconmain_selected.color")));
                    try {
                        iconLabel.setIcon(iconeSelected(module));
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    textLabel.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.iconmain_noselected.color")));
                    try {
                        iconLabel.setIcon(iconeNoSelected(module));
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    try {
                        if(!GlobalVariables.currentModule.equals(module.getName())) {
                            changeCurrent(module);
                        }
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
        }

        iconLabel.setBorder(new EmptyBorder(0, 15, 0, 5));
        textLabel.setFont(new Font("Segoe UI", Font.PLAIN, 16));
        linkPanel.add(iconLabel);

        // In "min" mode only the icon is added, so the row fits the 65-pixel width.
        if(!GlobalVariables.config._value("main_menu_size").equals("min")) {
            linkPanel.add(textLabel);
        }

        add(linkPanel);
    }

    //Retourner une icône SVG pour le module sélectionner
    private Icon iconeSelected(AbstractModule module) throws IOException {
        // The path is built from getIconMenu, e.g. "crypto" gives
        // "/img/icon/icon_crypto_menu.svg"; both icon methods load the same file at 26x26 on the
        // menu background and differ only in foreground colour.
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_"+module.getIconMenu()+"_menu.svg");
        return SVGViewer.get(svgStream, 26, 26, GlobalVariables.appProperties.getProperty("app.ui.iconmain_selected.color"), GlobalVariables.appProperties.getProperty("app.ui.main_menu_background.color"));
    }

    //Retourner une icône SVG pour le module désactiver
    private Icon iconeNoSelected(AbstractModule module) throws IOException {
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icon_"+module.getIconMenu()+"_menu.svg");
        return SVGViewer.get(svgStream, 26, 26, GlobalVariables.appProperties.getProperty("app.ui.iconmain_noselected.color"), GlobalVariables.appProperties.getProperty("app.ui.main_menu_background.color"));
    }

    //Cacher le menu
    public void hideMenu() {
        // Only the preferred size is zeroed, so the panel shrinks only under a parent layout that
        // honours preferred sizes.
        setPreferredSize(new Dimension(0, 0));

        revalidate();
        repaint();
    }

    //Afficher le menu
    public void showMenu() {
        JFrame frame = GlobalUI.frame;

        // Applies the same rule as the constructor, and because the setting is read again here, a
        // size changed since construction takes effect.
        if(GlobalVariables.config._value("main_menu_size").equals("min")) {
            setSize(new Dimension(65, frame.getHeight()));
            setPreferredSize(new Dimension(65, frame.getHeight()));
        } else {
            setSize(new Dimension(240, frame.getHeight()));
            setPreferredSize(new Dimension(240, frame.getHeight()));
        }

        revalidate();
        repaint();
    }
}
