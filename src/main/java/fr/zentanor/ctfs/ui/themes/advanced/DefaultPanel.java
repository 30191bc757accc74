package fr.zentanor.ctfs.ui.themes.advanced;

import fr.zentanor.ctfs.app.GlobalVariables;

import javax.swing.JPanel;

/**
 * Content area of the main window, where modules put their page.
 */
public class DefaultPanel extends JPanel {

    public DefaultPanel() {
        setBackground(GlobalVariables.color._value("default:background"));
    }
}
