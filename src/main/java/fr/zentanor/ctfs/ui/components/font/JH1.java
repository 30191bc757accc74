/*
 * A JLabel that shows its text in bold 28-point Arial.
 */
package fr.zentanor.ctfs.ui.components.font;

import java.awt.Font;

import javax.swing.JLabel;

public class JH1 extends JLabel {
    public JH1(String text) {
        super(text);
        setFont(new Font("Arial", Font.BOLD, 28));
    }
}
