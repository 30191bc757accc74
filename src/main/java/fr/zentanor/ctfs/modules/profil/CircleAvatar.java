package fr.zentanor.ctfs.modules.profil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button showing the avatar clipped to a circle with a coloured ring; the circle is at most size
 * pixels wide and shrinks to fit the space left inside the insets.
 */
public class CircleAvatar extends JButton {

    private static final int RING = 3;

    private final ImageIcon icon;
    private final Color colour;
    private final int size;

    public CircleAvatar(ImageIcon icon, Color colour, int size) {
        this.icon = icon;
        this.colour = colour;
        this.size = size;
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }

    /**
     * The avatar does not shrink: a row too narrow for it wraps it out of sight.
     */
    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        int diameter = Math.min(size, Math.min(width, height));
        if (diameter <= 2 * RING) {
            return;
        }
        int x = insets.left + (width - diameter) / 2;
        int y = insets.top + (height - diameter) / 2;

        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Image découpée en cercle, à l'intérieur de l'anneau
        int inner = diameter - 2 * RING;
        if (icon != null) {
            Graphics2D clip = (Graphics2D) g2d.create();
            clip.clip(new Ellipse2D.Double(x + RING, y + RING, inner, inner));
            clip.drawImage(icon.getImage(), x + RING, y + RING, inner, inner, null);
            clip.dispose();
        }

        // Anneau
        if (colour != null) {
            g2d.setColor(colour);
            g2d.setStroke(new BasicStroke(RING));
            g2d.draw(new Ellipse2D.Double(x + RING / 2.0, y + RING / 2.0, diameter - RING, diameter - RING));
        }
        g2d.dispose();
    }
}
