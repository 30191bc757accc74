/*
 * Turns a label into a clickable link. It is drawn in the app's primary color, switches to the
 * secondary color and a hand cursor while the pointer is over it, and forwards each mouse click to
 * the given ActionListener.
 */
package fr.zentanor.ctfs.ui.components.link;

import fr.zentanor.ctfs.app.GlobalVariables;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class JLink extends JLabel {

    public JLink(String label, ActionListener actionListener) {
        super(label);
        // Both color keys must exist in appProperties and hold strings that Color.decode accepts,
        // such as a hex code, or Color.decode throws.
        setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The event's source is this adapter rather than the label, and its command string
                // is null.
                ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
                actionListener.actionPerformed(actionEvent);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setHandCursor();
                setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.secondary.color")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setDefaultCursor();
                setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
            }
        });
    }

    private void setHandCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void setDefaultCursor() {
        setCursor(Cursor.getDefaultCursor());
    }
}
