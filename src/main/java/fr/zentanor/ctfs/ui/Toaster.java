/*
 * Builds a label with a rounded translucent backdrop and adds it to the main frame's layered pane
 * in the popup layer, centred near the bottom. A one-shot Swing timer then takes it down. Painting
 * fills and outlines the rounded box first, then lets JLabel draw the text on top.
 */
package fr.zentanor.ctfs.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Short notice drawn over the bottom of the main window, removed after about 3 seconds.
 */
public class Toaster extends JLabel {

    /**
     * Milliseconds before the toast is removed.
     */
    private static final int DURATION = 3000;
    /**
     * Width and height in pixels of the corner arcs.
     */
    private static final int ARC = 16;

    private final Color background;
    private final Color border;

    public Toaster(String message, Color background, Color border) {
        super(message, SwingConstants.CENTER);
        this.background = background;
        this.border = border;
        // Not opaque, so Swing paints nothing in the square corners outside the rounded box.
        setOpaque(false);
        setForeground(Color.WHITE);
        setFont(new Font("Segoe UI", Font.PLAIN, 14));
        setBorder(new EmptyBorder(10, 20, 10, 20));
    }

    /**
     * Does nothing when the main window is missing or hidden.
     */
    public void display() {
        if (GlobalUI.frame == null || !GlobalUI.frame.isShowing()) {
            return;
        }

        JLayeredPane layeredPane = GlobalUI.frame.getLayeredPane();
        Dimension size = getPreferredSize();
        // Centred across and lifted 40 px above the bottom: on an 800×600 pane, a 200×40 toast
        // sits at x 300, y 520.
        setBounds((layeredPane.getWidth() - size.width) / 2, layeredPane.getHeight() - size.height - 40, size.width, size.height);
        layeredPane.add(this, JLayeredPane.POPUP_LAYER);
        layeredPane.repaint();

        Timer timer = new Timer(DURATION, e -> {
            layeredPane.remove(this);
            layeredPane.repaint();
        });
        // Without this the timer would fire every 3 seconds, removing and repainting again.
        timer.setRepeats(false);
        timer.start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(background);
        // The "- 1" keeps the one-pixel outline on the right and bottom inside the label's bounds.
        g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
        g2d.setColor(border);
        g2d.setStroke(new BasicStroke(1));
        g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
        g2d.dispose();
        // Called last so the text lands over the box; since the label is not opaque, JLabel adds
        // no background of its own.
        super.paintComponent(g);
    }
}
