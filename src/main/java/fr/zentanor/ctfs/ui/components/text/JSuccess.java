package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Success banner using a wrapping read-only text area so long messages break onto several lines.
 */
public class JSuccess extends JPanel {
    private final JTextArea successLabel;

    public JSuccess() {
        this.setLayout(new GridBagLayout());
        this.setBackground(GlobalVariables.color._value("success:background"));
        this.setBorder(new RoundedBorderField(8, GlobalVariables.color._value("success:border"))); // Arrondir les coins
        this.setVisible(false); // Masqué par défaut

        // Initialiser le label de succès
        successLabel = new JTextArea();
        successLabel.setLineWrap(true); // Passer à la ligne automatiquement
        successLabel.setWrapStyleWord(true); // La coupure se fait aux mots
        // Width 400 gives the wrap a fixed line length; without a width the text area would not
        // wrap.
        successLabel.setSize(new Dimension(400, 40)); // Taille fixe
        successLabel.setMinimumSize(new Dimension(400, 40)); // Taille minimum
        successLabel.setMaximumSize(new Dimension(400, 40)); // Taille maximum

        successLabel.setFont(new Font("Arial", Font.PLAIN, 14));
        successLabel.setEditable(false); // Empêche l'édition
        successLabel.setOpaque(false);
        // Not focusable so tabbing skips it and it behaves like a label.
        successLabel.setFocusable(false);

        successLabel.setForeground(GlobalVariables.color._value("success:text"));

        this.add(successLabel);
    }

    // Méthode pour afficher un message de succès
    public void showSuccess(String message) {
        successLabel.setText(message);

        this.setVisible(true); // Afficher le panel
    }

    // Méthode pour cacher le panel de succès
    public void hideSuccess() {
        this.setVisible(false); // Masquer le panel
    }
}
