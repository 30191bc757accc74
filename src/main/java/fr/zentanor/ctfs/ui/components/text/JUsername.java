/*
 * A labelled username field that, when control is enabled, strips invalid characters as they are
 * typed and restyles the border and label after every change. A document filter rewrites or
 * rejects edits, while a document listener and a focus listener both call the same styling
 * routine. The styling has three states: empty gives default colors, a valid name gives success
 * colors, anything else gives error colors. isValidUsername is public so callers can check the
 * current text on its own.
 */
package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class JUsername extends JText {

    /**
     * Full-string check used both by the filter and by the validity test; it needs at least one
     * character.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9-]+$");
    /**
     * Matches any single disallowed character, so replaceAll deletes each one.
     */
    private static final String INVALID_CHARS_PATTERN = "[^A-Za-z0-9-]";

    public JUsername(String labelText) {
        super(labelText);
        addControl();
    }

    public JUsername(String labelText, Boolean withControl) {
        super(labelText);
        if (withControl) {
            addControl();
        }
    }

    /**
     * Each call adds one more document listener and focus listener, while setDocumentFilter
     * replaces any filter set earlier.
     */
    public void addControl() {
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                validateUsername();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateUsername();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateUsername();
            }
        });

        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
                    throws BadLocationException {
                if (text != null) {
                    // Invalid characters are removed rather than refused, so pasting "john doe!"
                    // inserts "johndoe"; if nothing is left, the pattern fails and nothing is
                    // inserted.
                    text = text.replaceAll(INVALID_CHARS_PATTERN, "");
                }
                assert text != null;
                // The cap keeps the document at 20 characters at most, counting the text already
                // there.
                if ((fb.getDocument().getLength() + text.length() <= 20) && USERNAME_PATTERN.matcher(text).matches()) {
                    super.insertString(fb, offset, text, attrs);
                }
                validateUsername();
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                // Whether this is a clear is decided before stripping, so only a truly empty
                // replacement counts as one.
                boolean clearing = text.isEmpty();
                if (!USERNAME_PATTERN.matcher(text).matches()) {
                    text = text.replaceAll(INVALID_CHARS_PATTERN, "");
                }
                // Replacing with an empty string, as setText("") does, clears the span; text that
                // strips down to nothing is ignored.
                if ((fb.getDocument().getLength() - length + text.length() <= 20) && (clearing || USERNAME_PATTERN.matcher(text).matches())) {
                    super.replace(fb, offset, length, text, attrs);
                }
                validateUsername();
            }
        });

        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateUsername();
            }
        });
    }

    /**
     * A fresh RoundedBorderField is built on each call, with the colors read from the color table
     * by key.
     */
    private void validateUsername() {
        String text = textField.getText();
        if (text.isEmpty()) {
            textField.setBorder(new RoundedBorderField(8));
            label.setForeground(GlobalVariables.color._value("default:text"));
        } else if (isValidUsername()) {
            textField.setBorder(new RoundedBorderField(8, GlobalVariables.color._value("success:border")));
            label.setForeground(GlobalVariables.color._value("success:text"));
        } else {
            textField.setBorder(new RoundedBorderField(8, GlobalVariables.color._value("error:border")));
            label.setForeground(GlobalVariables.color._value("error:text"));
        }
    }

    public boolean isValidUsername() {
        // Before textField exists the method reports false instead of reading from it.
        if (textField != null) {
            String text = textField.getText();
            // Valid means 3 to 20 characters of letters, digits and hyphens.
            return !text.isEmpty() && USERNAME_PATTERN.matcher(text).matches() && text.length() >= 3 && text.length() <= 20;
        }
        return false;
    }
}
