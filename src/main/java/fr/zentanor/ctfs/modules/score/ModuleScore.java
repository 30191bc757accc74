/*
 * Registers the ranking module in the left menu; its page is just the bundled podium image, scaled
 * to 210 by 80 pixels and placed in a transparent panel.
 */
package fr.zentanor.ctfs.modules.score;

import fr.zentanor.ctfs.modules.AbstractModule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModuleScore extends AbstractModule
{
    public ModuleScore()
    {
        this.priority = 800;
        this.name = "score";
        this.iconMenu = "score";
        this.textMenu = "Classement";
        this.description = "Votre classement et vos badges dans les CTFs de Zephyrin";
    }

    public Boolean isInMenuLeft() { return true;  }

    public JComponent printContentPage()
    {
        JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        linkPanel.setOpaque(false);
        // The FlowLayout set on creation is replaced here, so the single label ends up in the
        // BorderLayout centre.
        linkPanel.setLayout(new BorderLayout());
        linkPanel.setBackground(null);
        // `requireNonNull` makes a missing `/img/podium.png` resource fail with
        // `NullPointerException` here instead of producing an empty icon.
        ImageIcon imageIcon = new ImageIcon(Objects.requireNonNull(getClass().getResource("/img/podium.png")));
        Image image = imageIcon.getImage();
        // Both dimensions are positive, so the image is stretched to exactly 210x80 whatever its
        // original aspect ratio.
        Image scaledImage = image.getScaledInstance(210, 80, Image.SCALE_SMOOTH);
        ImageIcon scaledImageIcon = new ImageIcon(scaledImage);
        JLabel logoLabel = new JLabel(scaledImageIcon);
        linkPanel.add(logoLabel);
        return linkPanel;
    }

}
