/*
 * Draws a flat button as an anti-aliased rounded rectangle filled with a color read from the app
 * properties. A custom UI delegate then draws only the button's text on top. A property listener
 * switches the fill between the normal and disabled colors as the enabled state changes. The
 * 14-pixel top inset moves both the fill and the text down inside the component's bounds.
 */
package fr.zentanor.ctfs.ui.components.button;

import fr.zentanor.ctfs.app.GlobalVariables;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

public class PrettyButton extends JButton
{
    /**
     * Fill used by paintComponent. It is reset from the app properties whenever the enabled state
     * changes, so a color given to setBackgroundColor lasts only until the next such change.
     */
    private Color backgroundColor;
    private final int cornerRadius;

    public PrettyButton(String labelText)
    {
        super(labelText);

        // A new JButton is enabled, so this branch picks the normal color. The disabled color is
        // reached through the listener below.
        if(isEnabled())
        {
            this.backgroundColor = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.btn.background"));
        }
        else
        {
            this.backgroundColor = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.btn.background.disabled"));
        }

        // Used as both the arc width and the arc height of the rounded rectangle.
        this.cornerRadius = 8;

        setPreferredSize(new Dimension(100, 48));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setOpaque(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setContentAreaFilled(false);
        setForeground(Color.WHITE);
        setHorizontalAlignment(JButton.CENTER);
        setIconTextGap(0);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // This border replaces the empty one set above. Its 14-pixel top inset is subtracted in
        // paintComponent and in CustomButtonUI. At the preferred 100 by 48 size, the fill covers
        // 100 by 34 starting at y 14, and the text is centred in that area.
        setBorder(new EmptyBorder(new Insets(14, 0, 0, 0)));

        // JComponent.setEnabled fires an "enabled" property change, so this keeps the fill in step
        // with calls such as the OTP box's setEnabled. The repaint that setEnabled triggers then
        // uses the new color.
        addPropertyChangeListener("enabled", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if(isEnabled())
                {
                    backgroundColor = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.btn.background"));
                }
                else
                {
                    backgroundColor = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.btn.background.disabled"));
                }
            }
        });
    }

    public void setBackgroundColor(Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;

        // Paints on a copy of the Graphics, so the anti-aliasing hint and color do not carry into
        // super.paintComponent. That call then lets the UI delegate draw the text over the fill.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(backgroundColor);
        g2.fill(new RoundRectangle2D.Float(insets.left, insets.top, width, height, cornerRadius, cornerRadius));
        g2.dispose();

        super.paintComponent(g);
    }

    @Override
    public void updateUI()
    {
        // JButton's constructor calls updateUI, so CustomButtonUI is installed from the start and
        // reinstalled on any look-and-feel refresh.
        setUI(new CustomButtonUI());
    }

    /**
     * Draws only the text, with no icon, no pressed or rollover look and no separate disabled text
     * color. The button's state therefore shows only through the fill.
     */
    private static class CustomButtonUI extends BasicButtonUI
    {
        @Override
        public void paint(Graphics g, JComponent c)
        {
            PrettyButton button = (PrettyButton) c;

            g.setFont(button.getFont());
            g.setColor(button.getForeground());

            Insets insets = button.getInsets();
            Rectangle viewRect = new Rectangle(insets.left, insets.top, button.getWidth() - insets.right - insets.left, button.getHeight() - insets.bottom - insets.top);
            Rectangle iconRect = new Rectangle();
            Rectangle textRect = new Rectangle();

            // Works out where the text goes inside the inset view rectangle from the button's
            // alignments and icon-text gap. Only textRect is used afterward.
            SwingUtilities.layoutCompoundLabel(button, button.getFontMetrics(button.getFont()), button.getText(), button.getIcon(),
                    button.getVerticalAlignment(), button.getHorizontalAlignment(), button.getVerticalTextPosition(),
                    button.getHorizontalTextPosition(), viewRect, iconRect, textRect, button.getIconTextGap());

            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            if(button.getText() != null && !button.getText().isEmpty())
            {
                // drawString takes a baseline, so the font ascent is added to the top of textRect.
                g2.drawString(button.getText(), textRect.x, textRect.y + g.getFontMetrics().getAscent());
            }

            g2.dispose();
        }
    }
}
