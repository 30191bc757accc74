package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that lowercases input, limits it to 255 allowed characters and colours its border and
 * label by whether the text looks like an email address.
 */
public class JEmail extends JText {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$");
    /**
     * Any single character outside letters, digits and + _ . @ - makes an insert or replace be
     * dropped as a whole.
     */
    private static final String INVALID_CHARS_PATTERN = "[^A-Za-z0-9+_.@-]";

    public JEmail(String labelText) {
        super(labelText);
        addControl();
    }

    /**
     * With withControl false, no filter or listeners are added, so the border never changes
     * colour; isValidEmail still works.
     */
    public JEmail(String labelText, Boolean withControl) {
        super(labelText);
        if (withControl) {
            addControl();
        }
    }

    public void addControl() {
        // Every document change recolours the field, so the state is never stale after typing or
        // programmatic setText.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                validateEmail();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateEmail();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateEmail();
            }
        });

        // Ajout de DocumentFilter pour limiter la longueur et les caractères
        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
                assert text != null;
                // Lowercasing happens before the checks, so pasted uppercase text is accepted and
                // stored in lowercase.
                text = text.toLowerCase(Locale.ROOT); // Mettre le texte en minuscules

                // Limiter la longueur de l'input à 255 et filtrer les caractères autorisés
                if (fb.getDocument().getLength() + text.length() <= 255 &&
                        !Pattern.compile(INVALID_CHARS_PATTERN).matcher(text).find()) {
                    super.insertString(fb, offset, text, attrs);
                }
                validateEmail();
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                text = text.toLowerCase(Locale.ROOT); // Mettre le texte en minuscules

                // Limiter la longueur de l'input à 255 et filtrer les caractères autorisés
                if ((fb.getDocument().getLength() - length + text.length()) <= 255 &&
                        !Pattern.compile(INVALID_CHARS_PATTERN).matcher(text).find()) {
                    super.replace(fb, offset, length, text, attrs);
                }
                validateEmail();
            }
        });

        // Validation au changement de focus
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateEmail();
            }
        });
    }

    /**
     * Three states: empty shows the neutral border, a match shows success, anything else shows
     * error.
     */
    private void validateEmail() {
        String text = textField.getText();
        if (text.isEmpty()) {
            textField.setBorder(new RoundedBorderField(8)); // Réinitialiser à la bordure d'origine
            label.setForeground(GlobalVariables.color._value("default:text"));
        } else if (isValidEmail()) {
            textField.setBorder(new RoundedBorderField(8, GlobalVariables.color._value("success:border"))); // Bordure de succès
            label.setForeground(GlobalVariables.color._value("success:text"));
        } else {
            textField.setBorder(new RoundedBorderField(8, GlobalVariables.color._value("error:border"))); // Bordure d'erreur
            label.setForeground(GlobalVariables.color._value("error:text"));
        }
    }

    public boolean isValidEmail() {
        if (textField != null) {
            String text = textField.getText();
            // Vérifier si la chaîne correspond au format d'un email valide
            return !text.isEmpty() && EMAIL_PATTERN.matcher(text).matches();
        }
        return false;
    }
}
