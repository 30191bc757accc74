package fr.zentanor.ctfs.ui.components.select;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Soft shadow around a popup, fading out over size pixels.
 */
public class DropShadowBorder extends AbstractBorder {

    private final Color colour;
    private final int size;
    private final int cornerRadius;
    private final float opacity;

    /**
     * @param colour       couleur de l'ombre
     * @param size         épaisseur de l'ombre en pixels
     * @param cornerRadius arrondi des coins (0 pour des coins droits)
     * @param opacity      opacité de la couche la plus proche du contenu, entre 0 et 1
     */
    public DropShadowBorder(Color colour, int size, int cornerRadius, float opacity) {
        this.colour = colour;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.opacity = opacity;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // One ring per pixel, more transparent towards the outside
        for (int i = 0; i < size; i++) {
            int alpha = Math.round(255 * opacity * (i + 1) / size);
            g2d.setColor(new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), Math.min(255, alpha)));
            int arc = cornerRadius + 2 * (size - i);
            g2d.drawRoundRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1, arc, arc);
        }
        g2d.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = insets.left = insets.bottom = insets.right = size;
        return insets;
    }
}
