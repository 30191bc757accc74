/*
 * Title-bar resize button that renders a 20x20 SVG in the btn_redim colour over the title-bar
 * colour and draws only the icon, with no border, focus ring or filled background. Hovering
 * switches to a hand cursor and leaving restores the default one. No click action is attached
 * here, so clicking does nothing until another listener is added.
 */
package fr.zentanor.ctfs.ui.themes.advanced.TitleBar;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.SVGViewer;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

public class RedimButton extends JButton {

    public RedimButton() throws IOException {
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icons8-redim-32.svg");
        ImageIcon iconRedim = SVGViewer.get(svgStream, 20, 20, GlobalVariables.appProperties.getProperty("app.ui.btn_redim.color"), GlobalVariables.appProperties.getProperty("app.ui.titlebar.color"));

        setIcon(iconRedim);

        setBorderPainted(false);
        // Pads 10 pixels on both sides, matching the close button's spacing.
        setBorder(new EmptyBorder(0, 10, 0, 10));
        setFocusPainted(false);
        setContentAreaFilled(false);



        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setHandCursor();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setDefaultCursor();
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
