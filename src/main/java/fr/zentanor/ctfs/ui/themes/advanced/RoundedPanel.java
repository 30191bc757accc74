package fr.zentanor.ctfs.ui.themes.advanced;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel painting its background as a rounded rectangle; not opaque, so the corners stay clear.
 */
public class RoundedPanel extends JPanel {

    private static final int ARC = 16;

    public RoundedPanel() {
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(getBackground());
        g2d.fillRoundRect(0, 0, getWidth(), getHeight(), ARC, ARC);
        g2d.dispose();
        super.paintComponent(g);
    }
}
