/*
 * Swing combo box look that replaces three parts of the basic UI: the arrow button, the popup and
 * the cell renderer. The arrow button either draws a filled downward triangle in the primary color
 * or paints nothing, depending on showArrow. The popup gets a drop-shadow border and the main
 * background. The renderer swaps the primary and background colors for the selected row. Colors
 * are decoded from appProperties each time a part is created, painted or rendered, so every key
 * used must be present and decodable.
 */
package fr.zentanor.ctfs.ui.components.select;

import fr.zentanor.ctfs.app.GlobalVariables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

public class CustomComboBoxUI extends BasicComboBoxUI {

    /**
     * When false, the arrow button still takes its place in the layout but paints nothing, not
     * even its background.
     */
    private final boolean showArrow;

    public CustomComboBoxUI() {
        this.showArrow = true;
    }

    public CustomComboBoxUI(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    protected JButton createArrowButton() {
        JButton button = new JButton() {
            @Override
            public void paint(Graphics g) {
                // When the arrow is disabled, the button is not painted at all.
                if (showArrow) {
                    super.paint(g);
                    g.setColor(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));

                    int width = getWidth();
                    // The triangle sits in the upper part of the button. For a 20 by 30 button,
                    // height is 16, size is 6 and sizeWidth is 9, so x = 5, y = 10, and the points
                    // are (5,10), (14,10) and (9,16), a triangle pointing down.
                    int height = (int) (getHeight() / 1.8);
                    int size = (int) (Math.min(width, height) / 2.5);
                    int sizeWidth = (int) (size * 1.5);

                    int x = (width - sizeWidth) / 2;
                    int y = height - size;

                    int[] xPoints = {x, x + sizeWidth, x + sizeWidth / 2};
                    int[] yPoints = {y, y, y + size};
                    int nPoints = xPoints.length;
                    g.fillPolygon(xPoints, yPoints, nPoints);
                }
            }
        };
        button.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
        // An empty border leaves the whole button area for the background and the triangle.
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return button;
    }

    @Override
    protected ComboPopup createPopup() {
        // used to customize drop-down menu behavior
        return new CustomComboPopup(comboBox);
    }

    @Override
    protected ListCellRenderer<Object> createRenderer() {
        // Renderer used to customize the display of items in the drop-down menu
        return new CustomComboBoxRenderer();
    }

    private static class CustomComboPopup extends BasicComboPopup {

        public CustomComboPopup(JComboBox combo) {
            super(combo);
            // The shadow border takes the iconmain_selected color, and the popup background
            // matches the field's main background.
            DropShadowBorder shadow = new DropShadowBorder(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.iconmain_selected.color")), 12, 0, .1f);
            setBorder(shadow);
            setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
        }
    }

    private static class CustomComboBoxRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass fills in the text, font and default colors. The branch below then
            // overrides both colors, so the selected row shows background-colored text on the
            // primary color and the other rows show the reverse.
            final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (isSelected) {
                label.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
                label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
            } else {
                label.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
                label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
            }
            // DefaultListCellRenderer reuses one label for every cell, so the listener is added to
            // it once, at the first render.
            if (label.getMouseListeners().length == 0) label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent me) {
                    // Hovering gives the label the unselected colors whatever its selection state.
                    label.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
                    label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
                }

                @Override
                public void mouseExited(MouseEvent me) {
                    // isSelected is the value from the render call that added this listener, not
                    // from later renders.
                    if (isSelected) {
                        label.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
                        label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.text_default.color")));
                    } else {
                        label.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
                        label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
                    }
                    label.requestFocusInWindow();
                }
            });
            return label;
        }

    }
}
