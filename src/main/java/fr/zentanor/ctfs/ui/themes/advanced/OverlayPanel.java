package fr.zentanor.ctfs.ui.themes.advanced;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Glass pane dimming the whole frame; it takes the mouse events so the window beneath is not
 * clicked.
 */
public class OverlayPanel extends JPanel {

    private static final Color DIM = new Color(0, 0, 0, 120);

    private final JFrame frame;

    public OverlayPanel(JFrame frame) {
        this.frame = frame;
        setOpaque(false);
        // Any mouse listener makes the glass pane the target of the clicks over it.
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseAdapter() {});
    }

    /**
     * Installs the panel as the frame's glass pane (if not already) and shows it over the whole
     * frame, so its size is known right away.
     */
    public void showOverlay() {
        if (frame.getGlassPane() != this) {
            frame.setGlassPane(this);
        }
        setBounds(0, 0, frame.getRootPane().getWidth(), frame.getRootPane().getHeight());
        setVisible(true);
        revalidate();
        repaint();
    }

    public void hideOverlay() {
        setVisible(false);
        frame.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(DIM);
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
