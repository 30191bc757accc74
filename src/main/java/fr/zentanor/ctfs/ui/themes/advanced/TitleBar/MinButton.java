/*
 * Title-bar minimise button that renders a 20x20 SVG in the btn_min colour over the title-bar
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

public class MinButton extends JButton {

    public MinButton() throws IOException {
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icons8-min-32.svg");
        ImageIcon iconMin = SVGViewer.get(svgStream, 20, 20, GlobalVariables.appProperties.getProperty("app.ui.btn_min.color"), GlobalVariables.appProperties.getProperty("app.ui.titlebar.color"));

        setIcon(iconMin);

        setBorderPainted(false);
        // Pads only the right side by 10 pixels, unlike the close and resize buttons, which pad
        // both sides.
        setBorder(new EmptyBorder(0, 0, 0, 10));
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
