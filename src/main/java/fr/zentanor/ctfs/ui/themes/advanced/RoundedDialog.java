/*
 * An undecorated dialog whose content pane is a RoundedPanel bordered with RoundedBorderField(8),
 * placed relative to its parent when it is created.
 */
package fr.zentanor.ctfs.ui.themes.advanced;

import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RoundedDialog extends JDialog {

    public RoundedDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        setUndecorated(true);
        JPanel contentPanel = new RoundedPanel();
        contentPanel.setBorder(new RoundedBorderField(8));
        setContentPane(contentPanel);
        setLocationRelativeTo(parent);
    }
}
