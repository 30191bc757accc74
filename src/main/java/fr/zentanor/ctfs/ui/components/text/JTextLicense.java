/*
 * Specializes the labelled text field for entering a license key made of six groups of four hex
 * digits joined by dashes. A nested document filter uppercases typed hex digits, inserts the
 * dashes itself and accepts a paste only as a complete key. A document listener and an ancestor
 * listener re-run the license check after each edit and when the panel joins a displayed
 * hierarchy. The check needs an account name from setAccount and writes its result to the label
 * given through setInfoLicense; without that label nothing is shown. Verification is delegated to
 * License.verifyLicenseKey with the entered text and the account name.
 */
package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.License;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class JTextLicense extends JText {
    private static final int MAX_LENGTH = 29; // 24 caractères + 5 tirets
    private String accountUsername = null;
    private JLabel infoField = null;

    private final License license = new License();

    public JTextLicense(String label) {
        super(label);

        this.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));

        AbstractDocument document = (AbstractDocument) textField.getDocument();
        // The filter shapes what enters the document; the listener reacts to every change it lets
        // through, including the dashes it adds.
        document.setDocumentFilter(new LicenseKeyDocumentFilter());
        document.addDocumentListener(new LicenseDocumentListener());


        // ancestorAdded runs when the panel joins a displayed hierarchy, so a preset key or
        // account is checked without any edit; failures are rethrown unchecked.
        this.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                try {
                    onComponentShown();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {}

            @Override
            public void ancestorMoved(AncestorEvent event) {}
        });
    }

    public void setAccount(String username) {
        accountUsername = username;
    }

    /**
     * Must be called for any message to appear, since every update is skipped while infoField is
     * null; the negative top inset pulls the text up toward the field.
     */
    public void setInfoLicense(JLabel field) {
        infoField = field;
        infoField.setPreferredSize(new Dimension(380, 20));
        infoField.setBorder(BorderFactory.createEmptyBorder(-12, 0, 0, 0));
        Font italicFont = infoField.getFont().deriveFont(Font.ITALIC);
        infoField.setFont(italicFont);
    }

    public JLabel getInfoLicense() {
        return infoField;
    }

    private void onComponentShown() throws Exception {
        updateLicenseValidity(); // Appel de la méthode à l'affichage
    }

    private class LicenseDocumentListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            handleUpdate();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            handleUpdate();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            handleUpdate();
        }

        private void handleUpdate() {
            // Deferred to the event queue so the check runs after the filter call that triggered
            // it has finished, including any dash it adds; errors are dropped.
            SwingUtilities.invokeLater(() -> {
                try {
                    updateLicenseValidity();
                } catch (Exception ignored) {}
            });
        }
    }

    private static class LicenseKeyDocumentFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            handleText(fb, offset, 0, text, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Supprimer les espaces autour du texte copié
            text = text.trim();

            // Vérifier si le texte correspond exactement au format attendu (après nettoyage)
            if (text.matches("[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}") && text.length() == MAX_LENGTH) {
                // Remplacer tout le contenu avec le texte copié
                fb.replace(0, fb.getDocument().getLength(), text, attrs);

            } else if (text.length() == 1) {
                // One character, as from a keystroke, goes through the per-character rules in
                // handleText.
                handleText(fb, offset, length, text, attrs);

            } else if (text.isEmpty()) {
                // Empty replacement text clears the entire document, not just the selected range.
                fb.replace(0, fb.getDocument().getLength(), "", attrs);

            }
        }

        private void handleText(FilterBypass fb, int offset, int length, String text, AttributeSet attr) throws BadLocationException {
            Document doc = fb.getDocument();

            String currentText = doc.getText(0, doc.getLength()).trim(); // Supprime les espaces

            // Gestion des insertions normales
            if (text.matches("[0-9A-Fa-f]") && offset < MAX_LENGTH  && currentText.length() < MAX_LENGTH) {
                String replacement = text.toUpperCase();
                // FilterBypass writes skip this filter, so the dash insertion below does not loop
                // back here.
                fb.replace(offset, length, replacement, attr);

                // Ajout automatique des tirets tous les 5 caractères
                if (offset < MAX_LENGTH - 1 && (offset + 1) % 5 == 4) {
                    fb.insertString(offset + 1, "-", null);
                }

            } else if (text.isEmpty() && offset > 0 && offset % 5 == 0 && currentText.charAt(offset - 1) == '-'){
                fb.remove(offset - 1, 1);

            }
        }
    }

    private void updateLicenseValidity() throws Exception {
        // Without an account name only a fixed hint is shown; with one, a valid key with a known
        // end date shows that date, a non-empty invalid key shows an error, and otherwise the
        // label is cleared.
        if (accountUsername != null && !accountUsername.isEmpty()) {
            String finishDateLicense = license.getDate();

            if (isValidLicense() && infoField != null && finishDateLicense != null) {
                infoField.setText("La license est valide jusqu'en " + finishDateLicense);

            } else if(!isValidLicense() && infoField != null && !textField.getText().isEmpty()) {
                infoField.setText("La license est incorrecte");

            } else if (infoField != null) {
                infoField.setText("");

            }

        } else if(infoField != null) {
            infoField.setText("Un texte pour vérifier");

        }
    }

    public boolean isValidLicense() {

        // A missing account name counts as invalid, as does any exception thrown by the
        // verification.
        if (license != null && textField != null && accountUsername != null) {
            try {
                return license.verifyLicenseKey(textField.getText(), accountUsername);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }
}
