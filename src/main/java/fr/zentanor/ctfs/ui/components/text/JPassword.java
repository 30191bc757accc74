package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.LabelUi;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;
import fr.zentanor.ctfs.ui.components.progressbar.JPasswordStrength;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Password field with an optional strength bar underneath, which also decides validity.
 */
public class JPassword extends JPanel {
    private JLabel label;
    private JPasswordField passwordField;
    private JPasswordStrength strengthBar;
    /**
     * Unboxed in the constructor, so passing null throws.
     */
    private Boolean withStrength;

    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z]).{8,30}$");

    public JPassword(String label, Boolean strength) {
        this.withStrength = strength;

        // Utilisation de BorderLayout pour le composant principal
        setLayout(new BorderLayout());

        // Création du label
        this.label = new LabelUi(label);
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
        add(this.label, BorderLayout.PAGE_START);

        // Création du champ de mot de passe
        passwordField = new JPasswordField(20);
        passwordField.setEditable(true);
        passwordField.setOpaque(false); // Laisser le fond transparent pour ne pas dessiner de bordure rectangulaire
        passwordField.setFont(new Font("Arial", Font.PLAIN, 14));
        passwordField.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
        passwordField.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));

        // Ajouter un EmptyBorder pour le padding + roundedBorder pour les bordures arrondies
        Insets paddingInsets = new Insets(0, 0, 10, 0);
        Border emptyBorder = new EmptyBorder(paddingInsets);
        Border roundedBorder = new RoundedBorderField(8);
        passwordField.setBorder(new CompoundBorder(emptyBorder, roundedBorder));

        add(passwordField, BorderLayout.CENTER);

        // Ajouter une barre de progression pour la force du mot de passe
        if (withStrength) {
            // The bar is given the field itself; the listeners below only ask it to re-evaluate.
            strengthBar = new JPasswordStrength(0, 100, passwordField);
            add(strengthBar, BorderLayout.SOUTH);

            // Ajout d'un DocumentListener pour surveiller les changements dans le mot de passe
            passwordField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    strengthBar.evaluatePassword();  // Réévaluer la force à chaque changement
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    strengthBar.evaluatePassword();  // Réévaluer la force à chaque changement
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    strengthBar.evaluatePassword(); // Réévaluer la force à chaque changement
                }
            });
        }
    }

    // Méthode pour récupérer le mot de passe saisi par l'utilisateur
    public String getText() {
        // getPassword returns a copy, so blanking it after building the String leaves the field's
        // content unchanged.
        char[] password = passwordField.getPassword();
        String passwordString = new String(password);
        // Nettoyer le tableau de caractères après l'utilisation
        Arrays.fill(password, ' ');
        return passwordString;
    }

    // Méthode pour vérifier si le mot de passe atteint la force maximale
    public boolean isValidPassword() {
        // Without a strength bar the password is never valid.
        if (passwordField != null && strengthBar != null) {
            char[] password = passwordField.getPassword();
            String text = new String(password);

            // Retourner vrai si la force du mot de passe est égale à 100
            return strengthBar.getPasswordStrength(text) == 100;
        }
        return false;
    }
}
