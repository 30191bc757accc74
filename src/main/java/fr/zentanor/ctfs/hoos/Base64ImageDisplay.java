package fr.zentanor.ctfs.hoos;

import java.util.Base64;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows an image that the account server sends as base64 text.
 */
public class Base64ImageDisplay {

    public JLabel get(String base64) {
        return new JLabel(new ImageIcon(Base64.getDecoder().decode(base64)));
    }
}
