/*
 * A small label styled from the primary and main background colors, made opaque so its background
 * is painted, with 5 pixels of padding on each side.
 */
package fr.zentanor.ctfs.ui.components;

import fr.zentanor.ctfs.app.GlobalVariables;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class LabelUi extends JLabel {
    public LabelUi(String name) {
        super(name);
        setFont(new Font("Arial", Font.PLAIN, 12));
        setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
        setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Each repaint places the label at x 10, y 3 with its preferred width and a fixed height
        // of 20, so a text change resizes it on the next paint.
        Dimension labelSize = getPreferredSize();
        setBounds(10, 3, labelSize.width, 20);
        setFocusable(false);
    }
}
