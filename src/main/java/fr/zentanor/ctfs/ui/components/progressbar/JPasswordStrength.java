/*
 * Shows a password's strength as a colored progress bar tied to one password field.
 * evaluatePassword reads the field's current characters, scores them with getPasswordStrength,
 * stores the score as the bar's value and picks a color and French caption from it. paintComponent
 * then draws the fill in proportion to value over maximum, with the caption centered. The bar
 * changes only when evaluatePassword is called, so it must be called again after each edit of the
 * field.
 */
package fr.zentanor.ctfs.ui.components.progressbar;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPasswordField;
import javax.swing.JProgressBar;

public class JPasswordStrength extends JProgressBar {

    private final JPasswordField passwordField;

    public JPasswordStrength(int minimum, int maximum, JPasswordField passwordField) {
        super(minimum, maximum);
        this.passwordField = passwordField;
        setStringPainted(true);
        // The preferred width is copied from the field's width at construction, and a field not
        // yet laid out reports 0.
        setPreferredSize(new Dimension(this.passwordField.getWidth(), 20));
        setBorder(new RoundedBorderField(0));
        setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
    }

    public void evaluatePassword() {
        String password = new String(passwordField.getPassword());
        int strength = getPasswordStrength(password);
        setValue(strength);

        // A score of 0 (empty password) resets the color and the caption to their first state.
        if (strength == 0) {
            setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
            // A null string makes JProgressBar.getString fall back to its default percentage text,
            // so the painted caption then shows the percent complete.
            setString(null);
        } else if (strength < 30) {
            setForeground(Color.RED);
            setString("Très faible");
        } else if (strength < 50) {
            setForeground(Color.ORANGE);
            setString("Trop faible");
        } else if (strength < 70) {
            setForeground(Color.YELLOW);
            setString("Pas assez fort");
        } else {
            // A score of 70 or more shows "Fort" only at 100, the one valid score; otherwise it
            // drops back to the "Pas assez fort" state.
            if(strength == 100){
                setForeground(Color.GREEN);
                setString("Fort");
            }
            else{
                setForeground(Color.YELLOW);
                setString("Pas assez fort");
            }
        }
    }

    /**
     * Scores run from 0 to 100. Ten or more characters earn 20, plus 20 for each class present
     * (upper, lower, digit, other), so 100 needs length 10 or more and all four classes. Shorter
     * passwords earn 10 plus the length for each class, e.g. "Ab1!" gives 4 × 14 = 56, and even
     * nine characters with all four classes give only 76.
     */
    public int getPasswordStrength(String password) {
        int length = password.length();
        boolean hasUpper = false;
        boolean hasLower = false;
        boolean hasDigit = false;
        boolean hasSpecial = false;

        for (char c : password.toCharArray()) {
            if (Character.isUpperCase(c)) {
                hasUpper = true;
            } else if (Character.isLowerCase(c)) {
                hasLower = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (!Character.isLetterOrDigit(c)) {
                hasSpecial = true;
            }
        }
        int strength = 0;
        if(length>=10){
            strength = strength+20;
        }
        if(hasUpper){
            if(length>=10){
                strength = strength+20;
            }
            else{
                strength = strength+10+length;
            }
        }
        if(hasLower){
            if(length>=10){
                strength = strength+20;
            }
            else{
                strength = strength+10+length;
            }
        }
        if(hasDigit){
            if(length>=10){
                strength = strength+20;
            }
            else{
                strength = strength+10+length;
            }
        }
        if(hasSpecial){
            if(length>=10){
                strength = strength+20;
            }
            else{
                strength = strength+10+length;
            }
        }

        return strength;
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw the filled progress bar
        g.setColor(getForeground());
        // Fill width is the value's share of the maximum, e.g. a value of 56 out of 100 on a
        // 200-pixel bar fills 112 pixels.
        int progressWidth = (int) ((double) getValue() / getMaximum() * getWidth());
        g.fillRect(0, 0, progressWidth, getHeight());

        // Center the text horizontally and vertically
        if (isStringPainted()) {
            String text = getString();
            FontMetrics fm = g.getFontMetrics();
            int stringWidth = fm.stringWidth(text);
            int stringHeight = fm.getAscent();

            g.setColor(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
            // The baseline sits at the vertical middle plus half the ascent, raised 2 pixels: a
            // height of 20 and an ascent of 12 give y = 14.
            g.drawString(text, (getWidth() - stringWidth) / 2, (getHeight() + stringHeight) / 2 - 2);
        }
    }
}
