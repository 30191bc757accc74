/*
 * Title-bar button that shows the /img/top_action/menu.png icon at 20 by 20 pixels with no border,
 * focus ring or background fill. It switches to a hand cursor while the pointer is over it.
 */
package fr.zentanor.ctfs.ui.themes.advanced.TitleBar;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

public class MenuButton extends JButton
{

    public MenuButton() 
    {
        // The icon resource must be on the classpath; the image is scaled smoothly to 20 by 20
        // pixels and wrapped in a new icon.
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("/img/top_action/menu.png"));
        Image image = imageIcon.getImage();
        Image scaledImage = image.getScaledInstance(20, 20, Image.SCALE_SMOOTH);
        ImageIcon iconMenu = new ImageIcon(scaledImage);
        this.setIcon(iconMenu);
        this.setBorderPainted(false);
        // The empty border adds 10 pixels of padding left and right and none above or below.
        this.setBorder(new EmptyBorder(0, 10, 0, 10));
        this.setFocusPainted(false);
        this.setContentAreaFilled(false);

        // The cursor becomes a hand on entry and returns to the default on exit; no click action
        // is attached here.
        this.addMouseListener(new MouseAdapter() {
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
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void setDefaultCursor() {
        this.setCursor(Cursor.getDefaultCursor());
    }
}
