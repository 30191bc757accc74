package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Error banner that stays hidden until showError is called.
 */
public class JError extends JPanel {
    private final JLabel errorLabel;

    public JError() {
        this.setLayout(new GridBagLayout());
        this.setBackground(GlobalVariables.color._value("error:background"));
        this.setBorder(new RoundedBorderField(8, GlobalVariables.color._value("error:border"))); // Arrondir les coins
        // Starting hidden keeps the banner out of the layout until a message exists.
        this.setVisible(false); // Masqué par défaut

        // Initialiser le label d'erreur
        errorLabel = new JLabel();
        errorLabel.setFont(new Font("Arial", Font.PLAIN, 14));
        errorLabel.setForeground(GlobalVariables.color._value("error:text"));

        this.add(errorLabel);
    }

    // Méthode pour afficher un message d'erreur
    public void showError(String message) {
        // The text is set before the panel is shown, so the old message never flashes.
        errorLabel.setText(message);
        this.setVisible(true); // Afficher le panel
    }

    // Méthode pour cacher le panel d'erreur
    public void hideError() {
        this.setVisible(false); // Masquer le panel
    }
}
