/*
 * A JLabel that shows its text in bold 24-point Arial.
 */
package fr.zentanor.ctfs.ui.components.font;

import java.awt.Font;

import javax.swing.JLabel;

public class JH2 extends JLabel {
    public JH2(String text) {
        super(text);
        setFont(new Font("Arial", Font.BOLD, 24));
    }
}
