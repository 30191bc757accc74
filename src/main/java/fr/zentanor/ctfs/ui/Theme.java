/*
 * Maps theme names to FlatLaf look-and-feels and applies one to a frame, falling back to the light
 * theme for unknown names.
 */
package fr.zentanor.ctfs.ui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Theme {

    public Map<String, LookAndFeel> themes = new HashMap<>();

    public Theme() {
        themes.put("light", new FlatLightLaf());
        themes.put("dark", new FlatDarkLaf());

    }

    public void change(JFrame frame, String theme) throws UnsupportedLookAndFeelException {
        UIManager.setLookAndFeel(getLookAndFeelForTheme(theme));
        // Existing components keep their old UI delegates until the tree is refreshed.
        SwingUtilities.updateComponentTreeUI(frame);
        // Revalider et repeindre la fenêtre pour assurer la mise à jour
        frame.revalidate();
        frame.repaint();
    }

    private LookAndFeel getLookAndFeelForTheme(String theme) {
        // Keys are lowercase, so "Dark" matches "dark". A null name throws here.
        if(themes.containsKey(theme.toLowerCase())) {
            return themes.get(theme.toLowerCase());
        } else {
            // Unknown names get a new light instance each call.
            return new FlatLightLaf();
        }
    }
}
