/*
 * Checks the window's own frame in the started program: dragging the title bar and the corner, the
 * maximise and minimise actions, the left menu's rows and collapsed form, the menu side and logo
 * chosen by configuration, the search overlay and the profile picture. Mouse input is built as
 * MouseEvents dispatched straight to components, so no real pointer is needed. Tests that replace
 * GlobalUI fields or configuration values restore them in finally blocks, because every test
 * shares the one started program.
 */
package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.modules.ModuleLoader;
import fr.zentanor.ctfs.modules.profil.CircleAvatar;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.components.box.GenericBox;
import fr.zentanor.ctfs.ui.themes.advanced.Advanced;
import fr.zentanor.ctfs.ui.themes.advanced.DefaultPanel;
import fr.zentanor.ctfs.ui.themes.advanced.MainMenu.MainMenu;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.MinButton;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.RedimButton;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.SearchBar;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.TitleBar;
import fr.zentanor.ctfs.ui.themes.advanced.TopMenu.TopMenu;

import org.junit.jupiter.api.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class WindowTest {

    /**
     * Builds and dispatches a left-button event at (x, y); moves carry no modifiers, while
     * presses, releases and drags carry BUTTON1_DOWN_MASK as with a held button.
     */
    static void mouse(Component on, int id, int x, int y, int clicks) {
        on.dispatchEvent(new MouseEvent(on, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK,
                x, y, clicks, false, MouseEvent.BUTTON1));
    }

    static void click(Component on, int x, int y) {
        // A press then a release at the same point, each with a click count of one.
        mouse(on, MouseEvent.MOUSE_PRESSED, x, y, 1);
        mouse(on, MouseEvent.MOUSE_RELEASED, x, y, 1);
    }

    /** Window states need a window manager, which a test display has not: a frame that notes the asked states stands in. */
    @Test
    void theBarMovesMaximisesAndMinimisesTheWindowAndTheCornerResizesItNotBelowItsFirstSize() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            GlobalUI.switchOnConnected(true);
            JFrame frame = GlobalUI.frame;
            Point place = frame.getLocation();
            Dimension size = frame.getSize();
            try {
                mouse(GlobalUI.titleBar, MouseEvent.MOUSE_PRESSED, 100, 10, 1);
                // Pressing at (100, 10) then dragging to (60, 5) moves the frame by the same
                // offset, (-40, -5).
                mouse(GlobalUI.titleBar, MouseEvent.MOUSE_DRAGGED, 60, 5, 1);
                assertEquals(new Point(place.x - 40, place.y - 5), frame.getLocation());

                // A point five pixels inside the bottom-right corner; the move comes before the
                // press, so the frame sees the pointer over the corner first.
                int x = size.width - 5;
                int y = size.height - 5;
                mouse(frame, MouseEvent.MOUSE_MOVED, x, y, 0);
                mouse(frame, MouseEvent.MOUSE_PRESSED, x, y, 1);
                // Dragging 50 right and 40 down grows the frame by exactly that much.
                mouse(frame, MouseEvent.MOUSE_DRAGGED, x + 50, y + 40, 1);
                Dimension grown = new Dimension(size.width + 50, size.height + 40);
                assertEquals(grown, frame.getSize());
                // Dragging 300 left and up would take it far below its size at start, so it is
                // left at the grown size.
                mouse(frame, MouseEvent.MOUSE_DRAGGED, x - 300, y - 300, 1);
                mouse(frame, MouseEvent.MOUSE_RELEASED, x - 300, y - 300, 1);
                assertEquals(grown, frame.getSize(), "not below the first size");
            } finally {
                // The first size and place are put back for later tests.
                frame.setSize(size);
                frame.setLocation(place);
            }

            List<Integer> states = new ArrayList<>(List.of(JFrame.NORMAL));
            // getExtendedState returns the last recorded state, so each toggle decides from what
            // the one before asked.
            GlobalUI.frame = new JFrame() {
                @Override public void setExtendedState(int asked) { states.add(asked); }

                @Override public int getExtendedState() { return states.get(states.size() - 1); }
            };
            try {
                TitleBar bar = new TitleBar();
                JPanel buttons = bar.actionsWindows();
                StartedApp.find(buttons, RedimButton.class).get(0).doClick();
                StartedApp.find(buttons, RedimButton.class).get(0).doClick();
                // Two double-clicks on the bar toggle like the resize button, giving maximised
                // then normal again, before the minimise button asks for ICONIFIED.
                mouse(bar, MouseEvent.MOUSE_PRESSED, 100, 10, 2);
                mouse(bar, MouseEvent.MOUSE_PRESSED, 100, 10, 2);
                StartedApp.find(buttons, MinButton.class).get(0).doClick();
                assertEquals(List.of(JFrame.NORMAL, JFrame.MAXIMIZED_BOTH, JFrame.NORMAL, JFrame.MAXIMIZED_BOTH, JFrame.NORMAL, JFrame.ICONIFIED), states);
            } finally {
                GlobalUI.frame.dispose();
                GlobalUI.frame = frame;
            }
            return null;
        });
    }

    /** Each row of the left menu: its text, null for an icon alone, "|" for the separator. */
    static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (Component row : GlobalUI.mainMenu.getComponents()) {
            List<JLabel> labels = StartedApp.find((Container) row, JLabel.class);
            // A row with no label is the separator; with two or more labels the second one's text
            // is used; with one, null.
            rows.add(labels.isEmpty() ? "|" : labels.size() > 1 ? labels.get(1).getText() : null);
        }
        return rows;
    }

    @Test
    void theLeftMenuListsPagesThenToolsHighlightsTheShownPageAndShrinksToIcons() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            GlobalUI.switchOnConnected(true);
            // Score is shown so its menu text can be checked for the selected colour below.
            GlobalUI.changeModule("score");
            List<String> pages = new ArrayList<>();
            List<String> tools = new ArrayList<>();
            // Modules in priority order, split into pages and tools, give the expected rows:
            // pages, the separator, then tools.
            for (AbstractModule module : ModuleLoader.sortModulesByPriority().values()) {
                if (module.isInMenuLeft()) {
                    (module.isTool() ? tools : pages).add(module.getTextMenu());
                }
            }
            List<String> expected = new ArrayList<>(pages);
            expected.add("|");
            expected.addAll(tools);
            assertEquals(expected, rows());
            // Only the label whose text is score's menu text has the selected colour; labels
            // without text are skipped.
            Color selected = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.iconmain_selected.color"));
            for (JLabel label : StartedApp.find(GlobalUI.mainMenu, JLabel.class)) {
                if (label.getText() != null && !label.getText().isEmpty()) {
                    assertEquals(label.getText().equals(GlobalVariables.modules.get("score").getTextMenu()), label.getForeground().equals(selected));
                }
            }

            // main_menu_size min collapses the menu; showMenu and display rebuild it from the new
            // value.
            GlobalVariables.config.change("main_menu_size", "min");
            try {
                GlobalUI.mainMenu.showMenu();
                GlobalUI.mainMenu.display();
                // Collapsed, the menu is 65 pixels wide and every row but the separator shows an
                // icon only, so 8 expected rows give 7 nulls.
                assertEquals(65, GlobalUI.mainMenu.getPreferredSize().width);
                assertEquals(expected.size() - 1, Collections.frequency(rows(), null));
            } finally {
                // Restored to max and rebuilt so other tests see the full menu.
                GlobalVariables.config.change("main_menu_size", "max");
                GlobalUI.mainMenu.showMenu();
                GlobalUI.mainMenu.display();
            }
            return null;
        });
    }

    /**
     * Reads every ARGB pixel of the label's icon image row by row, so two icons can be compared
     * with Arrays.equals.
     */
    static int[] pixels(JLabel label) {
        BufferedImage image = (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /**
     * The BorderLayout constraint the main menu got in that frame's content pane, such as WEST or
     * EAST.
     */
    static Object side(JFrame frame) {
        return ((BorderLayout) frame.getContentPane().getLayout()).getConstraints(GlobalUI.mainMenu);
    }

    @Test
    void theMenuGoesRightWhenItsPositionIsNotLeftAndTheTitleIconPicksTheLogoInTheBarAndInDialogs() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            assertEquals(BorderLayout.WEST, side(GlobalUI.frame));
            GenericBox box = new GenericBox(300, 200, false);
            int[] bar = pixels(StartedApp.find(GlobalUI.titleBar, JLabel.class).get(0));
            // Pixels of the title-bar icon and the dialog logo are taken under the current
            // settings, for comparing after the change.
            int[] dialog = pixels(box.appLogo());
            // The new frame is read back through these GlobalUI fields, so they are kept here and
            // all five restored in the finally block.
            Object[] kept = {GlobalUI.frame, GlobalUI.titleBar, GlobalUI.topMenu, GlobalUI.mainMenu, GlobalUI.generalPanel};
            GlobalUI.frame = new JFrame();
            GlobalVariables.config.change("main_menu_position", "right");
            GlobalVariables.config.change("title_icone", "full");
            try {
                // globalFrame is built after both configuration changes, so the menu side and
                // title icon follow the new values in this frame.
                JFrame other = new Advanced().globalFrame();
                assertEquals(BorderLayout.EAST, side(other));
                assertFalse(Arrays.equals(bar, pixels(StartedApp.find(GlobalUI.titleBar, JLabel.class).get(0))));
                // The dialog was built before the change yet gives different pixels now, so
                // appLogo follows the setting at each call.
                assertFalse(Arrays.equals(dialog, pixels(box.appLogo())));
                other.dispose();
            } finally {
                GlobalVariables.config.change("main_menu_position", "left");
                GlobalVariables.config.change("title_icone", "colored");
                GlobalUI.frame = (JFrame) kept[0];
                GlobalUI.titleBar = (TitleBar) kept[1];
                GlobalUI.topMenu = (TopMenu) kept[2];
                GlobalUI.mainMenu = (MainMenu) kept[3];
                GlobalUI.generalPanel = (DefaultPanel) kept[4];
                box.close();
            }
            return null;
        });
    }

    /**
     * Clicking the search bar at (10, 10) shows the glass pane, which holds the search overlay and
     * is returned.
     */
    static Container openSearch() throws Exception {
        return StartedApp.onSwing(() -> {
            GlobalUI.switchOnConnected(true);
            click(StartedApp.find(GlobalUI.titleBar, SearchBar.class).get(0), 10, 10);
            assertTrue(GlobalUI.frame.getGlassPane().isVisible());
            return (Container) GlobalUI.frame.getGlassPane();
        });
    }

    @Test
    void theSearchOpensFocusedClearsItsTextAndClosesOnEscapeOrAClickOutside() throws Exception {
        StartedApp.start();
        Container overlay = openSearch();
        JTextField field = StartedApp.find(overlay, JTextField.class).get(0);
        // Focus reaches the field only after the opening task, so it is polled before the checks.
        StartedApp.waitFor(() -> StartedApp.onSwing(GlobalUI.frame::getMostRecentFocusOwner) == field);
        StartedApp.onSwing(() -> {
            JButton clear = StartedApp.find(overlay, JButton.class).get(0);
            assertEquals(field, GlobalUI.frame.getMostRecentFocusOwner());
            // The clear button shows only while the field holds text.
            assertFalse(clear.isVisible());
            FieldsTest.type(field, "xss");
            assertTrue(clear.isVisible());
            click(clear, 2, 2);
            assertEquals("", field.getText());
            assertFalse(clear.isVisible());
            // Escape goes through the field's key bindings as a key press would, and closes the
            // overlay.
            SwingUtilities.processKeyBindings(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            assertFalse(overlay.isVisible());
            return null;
        });

        Container again = openSearch();
        StartedApp.onSwing(() -> {
            // A point 5 pixels inside the field's grandparent, in frame coordinates, is inside the
            // overlay's box.
            Point inside = SwingUtilities.convertPoint(StartedApp.find(again, JTextField.class).get(0).getParent().getParent(), 5, 5, GlobalUI.frame);
            click(GlobalUI.frame, inside.x, inside.y);
            assertTrue(again.isVisible());
            // 20 pixels above the frame's bottom edge lies outside that box, and a click there
            // closes the overlay.
            click(GlobalUI.frame, inside.x, GlobalUI.frame.getHeight() - 20);
            assertFalse(again.isVisible());
            return null;
        });
    }

    /** The colour inside the avatar's circle, as it paints itself. */
    static int middle(CircleAvatar avatar) {
        // Sized to its preferred size so it paints at full size into an ARGB image of the same
        // size.
        avatar.setSize(avatar.getPreferredSize());
        BufferedImage image = new BufferedImage(avatar.getWidth(), avatar.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        avatar.paint(g);
        g.dispose();
        // The sample point is half the height in from the right edge at mid-height, e.g. (80, 20)
        // for 100 by 40; the alpha bits are masked off.
        return image.getRGB(image.getWidth() - image.getHeight() / 2, image.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    void theCachedPictureShowsInTheTopMenuAndOnTheProfileElseTheAnonymousIcon() throws Exception {
        StartedApp.start();
        // A 64 by 64 red PNG, which the test expects to be shown as the signed-in user's picture.
        File cached = new File("resources/avatar-five.png");
        BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            red.setRGB(i % 64, i / 64, 0xFF0000);
        }
        ImageIO.write(red, "png", cached);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // A JWT made of unpadded base64url header and payload; exp is one hour ahead in seconds,
        // so the token has not expired, and the third part is a fixed string.
        String jwt = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(("{\"username\":\"Avatar-Five\",\"email\":\"\",\"a2f_actived\":false,\"a2f_valided\":false,\"exp\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        try {
            StartedApp.onSwing(() -> {
                GlobalVariables.config.change("jwt", jwt);
                // The token is stored in the configuration, then connectionViaJwt signs in from it
                // before the connected window is shown.
                GlobalVariables.user.connectionViaJwt();
                GlobalUI.switchOnConnected(false);
                assertEquals(0xFF0000, middle(StartedApp.find(GlobalUI.topMenu, CircleAvatar.class).get(0)));
                GlobalUI.changeModule("profil");
                assertEquals(0xFF0000, middle(StartedApp.find(GlobalUI.generalPanel, CircleAvatar.class).get(0)));

                // With the file gone, reprinting the top menu must show a different picture.
                cached.delete();
                GlobalUI.topMenu.print();
                assertNotEquals(0xFF0000, middle(StartedApp.find(GlobalUI.topMenu, CircleAvatar.class).get(0)));
                return null;
            });
        } finally {
            // The file is deleted again, the token cleared and the signed-out view restored, even
            // when an assertion failed.
            cached.delete();
            StartedApp.onSwing(() -> {
                GlobalVariables.config.change("jwt", "");
                GlobalUI.switchOnNotConnected();
                return null;
            });
        }
    }
}
