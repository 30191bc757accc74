/*
 * Paints a rounded one-pixel outline and reserves fixed padding of 4 px above and below and 8 px
 * on each side, whatever the radius.
 */
package fr.zentanor.ctfs.ui.components.effects;

import fr.zentanor.ctfs.app.GlobalVariables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Rounded one-pixel border for text fields, in the default border colour unless given one.
 */
public class RoundedBorderField extends AbstractBorder {

    private final int radius;
    private final Color colour;

    public RoundedBorderField(int radius) {
        // The theme colour may be null, in which case nothing is drawn but the padding stays.
        this(radius, GlobalVariables.color._value("default:border"));
    }

    public RoundedBorderField(int radius, Color colour) {
        this.radius = radius;
        this.colour = colour;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // With no colour the field keeps its size and spacing and simply shows no outline.
        if (colour == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(colour);
        // The "- 1" keeps the right and bottom edges inside the component, and radius is used as
        // the arc's width and height.
        g2d.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
        g2d.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Each call gets a fresh Insets, so callers may change the result freely.
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Marge intérieure pour que le texte ne touche pas les coins arrondis
        insets.top = insets.bottom = 4;
        insets.left = insets.right = 8;
        return insets;
    }
}
