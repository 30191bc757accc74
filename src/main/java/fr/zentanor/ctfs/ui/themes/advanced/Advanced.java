/*
 * Builds the undecorated main window by filling the shared GlobalUI frame with a title bar, a main
 * menu on the configured side and a default center panel. Corners are rounded while the window is
 * not maximized and squared when it is. Resizing is handled by hand: mouseMoved marks the
 * bottom-right hot zone in startPosRedim, mousePressed records the start point, and mouseDragged
 * grows or shrinks the frame step by step, all sharing the outer fields.
 */
package fr.zentanor.ctfs.ui.themes.advanced;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.themes.UiTheme;
import fr.zentanor.ctfs.ui.themes.advanced.MainMenu.MainMenu;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.TitleBar;
import fr.zentanor.ctfs.ui.themes.advanced.TopMenu.TopMenu;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FontFormatException;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class Advanced implements UiTheme {

    private Point initialClick;
    private boolean dragging = false;
    /**
     * The theme changes the shared GlobalUI.frame in place; it does not make a window of its own.
     */
    private final JFrame frame = GlobalUI.frame;

    /**
     * Code for the resize zone under the pointer, set by mouseMoved and null outside it.
     */
    private String startPosRedim = null;

    @Override
    public JFrame globalFrame() throws IOException, FontFormatException {
        GlobalUI.topMenu = new TopMenu();
        GlobalUI.titleBar = new TitleBar();
        GlobalUI.titleBar.display();
        GlobalUI.mainMenu = new MainMenu();

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // This must come before pack(), because a frame that has become displayable can no longer
        // change its decoration.
        frame.setUndecorated(true);
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Each resize rebuilds the window shape from the new size: a 20-pixel arc when
                // windowed, a plain rectangle when maximized.
                if (!isFullScreen()) {
                    setRoundShape(20, 20);
                } else {
                    setRoundShape(0, 0);
                }
            }

        });

        frame.pack();
        if (!GlobalVariables.os.contains("win")) {
            frame.setTitle("Les CTFs de Pixelwolf");
        }
        frame.setSize(1280, 700);
        // The starting 1280x700 size also becomes the smallest size the window can be shrunk to.
        frame.setMinimumSize(frame.getSize());
        frame.setResizable(true);


        // requireNonNull fails at once with an exception if the icon resource is not on the
        // classpath.
        ImageIcon icon = new ImageIcon(Objects.requireNonNull(getClass().getResource("/img/icon_ctf.png")));
        frame.setIconImage(icon.getImage());

        frame.setLocationRelativeTo(null);

        // This later call replaces the exit-on-close set earlier, so closing disposes of the
        // window.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        frame.add(GlobalUI.titleBar, BorderLayout.NORTH);
        // Only the value "left" puts the menu on the west side; any other value puts it on the
        // east.
        if (GlobalVariables.config._value("main_menu_position").equals("left")) {
            frame.add(GlobalUI.mainMenu, BorderLayout.WEST);
        } else {
            frame.add(GlobalUI.mainMenu, BorderLayout.EAST);
        }
        // Added without a constraint, the panel goes in the BorderLayout center between the title
        // bar and the menu.
        GlobalUI.generalPanel = new DefaultPanel();
        frame.add(GlobalUI.generalPanel);

        // The two listener instances share their state through the outer fields, so a press seen
        // by one and a drag seen by the other still work together.
        frame.addMouseListener(new ResizeMouseListener());
        frame.addMouseMotionListener(new ResizeMouseListener());

        return frame;
    }

    private void setRoundShape(double arcWidth, double arcHeight) {
        frame.setShape(new RoundRectangle2D.Double(0, 0, frame.getWidth(), frame.getHeight(), arcWidth, arcHeight));
    }

    private boolean isFullScreen() {
        return (frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
    }

    private class ResizeMouseListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            initialClick = e.getPoint();
            dragging = true;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            dragging = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (dragging) {
                int newWidth = frame.getWidth();
                int newHeight = frame.getHeight();

                if (startPosRedim.equals("rb") || startPosRedim.equals("rt") || startPosRedim.equals("lb") || startPosRedim.equals("lt")
                        || startPosRedim.equals("r") || startPosRedim.equals("l")) {
                    // The delta is measured from the previous event, since initialClick moves
                    // after every step; a 10-pixel move right turns width 1300 into 1310.
                    int deltaX = e.getX() - initialClick.x;
                    // Going below the minimum ends the drag and restores the normal cursor instead
                    // of clamping the size.
                    if (newWidth + deltaX < frame.getMinimumSize().getWidth()) {
                        dragging = false;
                        frame.setCursor(Cursor.getDefaultCursor());
                    } else {
                        newWidth += deltaX;

                    }
                }
                // Vertical resizing applies to the bottom-right, top and bottom codes.
                if (startPosRedim.equals("rb") || startPosRedim.equals("t") || startPosRedim.equals("b")) {
                    int deltaY = e.getY() - initialClick.y;
                    if (newHeight + deltaY < frame.getMinimumSize().getHeight()) {
                        dragging = false;
                        frame.setCursor(Cursor.getDefaultCursor());
                    } else {
                        newHeight += deltaY;
                    }
                }

                frame.setSize(newWidth, newHeight);
                // Resetting the reference point makes the next event add only the new movement.
                initialClick = e.getPoint();
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            // The hot zone is three borders wide, so at width 1280 the pointer must be past x=1265
            // and equally close to the bottom edge.
            int border = 5;

            // Bottom-right corner acts as the resize handle
            if (x > frame.getWidth() - border * 3 && y > frame.getHeight() - border * 3) {
                startPosRedim = "rb";
                frame.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else {
                startPosRedim = null;
                frame.setCursor(Cursor.getDefaultCursor());
            }
        }
    }
}
