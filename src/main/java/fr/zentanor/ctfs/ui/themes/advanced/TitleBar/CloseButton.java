/*
 * Title-bar close button that draws a 20x20 SVG cross in two colours read from the app properties,
 * showing only the icon with no border, focus ring or filled background. The inversedColor flag
 * swaps the order in which the close colour and the title-bar colour are passed to SVGViewer.get.
 * When realClose is true, a click saves the configuration and ends the process; otherwise no
 * action is attached here. Hovering switches to a hand cursor.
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

public class CloseButton extends JButton {

    /**
     * true passes the title-bar colour first and the close colour second; false and the
     * one-argument constructor use the reverse order. The arguments are Boolean objects, so a null
     * throws when unboxed.
     */
    public CloseButton(Boolean realClose, Boolean inversedColor) throws IOException {
        if(inversedColor) {
            create(realClose, GlobalVariables.appProperties.getProperty("app.ui.titlebar.color"), GlobalVariables.appProperties.getProperty("app.ui.btn_close.color"));
        } else {
            create(realClose, GlobalVariables.appProperties.getProperty("app.ui.btn_close.color"), GlobalVariables.appProperties.getProperty("app.ui.titlebar.color"));
        }
    }

    public CloseButton(Boolean realClose) throws IOException {
        create(realClose, GlobalVariables.appProperties.getProperty("app.ui.btn_close.color"), GlobalVariables.appProperties.getProperty("app.ui.titlebar.color"));
    }

    /**
     * color1 and color2 are forwarded to SVGViewer.get in that order.
     */
    private void create(Boolean realClose, String color1, String color2) throws IOException {
        InputStream svgStream = SVGViewer.class.getResourceAsStream("/img/icon/icons8-close-32.svg");
        ImageIcon iconClose = SVGViewer.get(svgStream, 20, 20, color1, color2);

        setIcon(iconClose);

        setBorderPainted(false);
        // Pads 10 pixels on the left and right of the icon.
        setBorder(new EmptyBorder(0, 10, 0, 10));
        setFocusPainted(false);
        setContentAreaFilled(false);

        //Action
        if (realClose) {
            addActionListener(e -> {
                // The configuration is saved first because System.exit ends the process and
                // nothing after it runs.
                GlobalVariables.config.save();
                System.exit(0);
            });
        }

        // Only the cursor changes on hover; the icon colours stay the same.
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
