/*
 * A labelled URL field with suggestions, built on fields inherited from JText (textField,
 * comboBox, comboBoxModel) that the superclass constructor must set up first. A document filter
 * limits what can be typed, and every filtered edit and every focus loss re-run a pattern check
 * that colors the component. When the field is not editable, clicking it toggles the suggestion
 * popup, and picking an entry copies it into the text field.
 */
package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.ui.components.select.JSelect;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class JTextUrl extends JText {

    // Characters accepted by the document filter
    private final String regex = "[:/a-zA-Z0-9.-]*";

    public JTextUrl(String labelText, Boolean editable, Boolean autocompletion) {
        super(labelText, autocompletion);
        if (!editable) {
            textField.setEditable(false);
            // Read-only mode swaps in JSelect.BlankCaret, and the mouse listener below makes the
            // whole field act as the popup's toggle.
            textField.setCaret(new JSelect.BlankCaret());
            textField.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (comboBox.isPopupVisible()) {
                        comboBox.hidePopup();
                    } else {
                        comboBox.showPopup();
                    }
                }
            });
        }

        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
                    throws BadLocationException {
                // The filter accepts an inserted string only if all its characters match, so a
                // paste with any other character is dropped entirely; the document never
                // exceeds 255 characters.
                if ((fb.getDocument().getLength() + text.length() <= 255) && text.matches(regex)) {
                    super.insertString(fb, offset, text, attrs);
                }
                // Validation runs even when the edit was rejected, so the color always reflects
                // the text that is actually in the document.
                validateUrl();
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                // The removed span is subtracted before the limit is checked, e.g. 250 characters
                // with 5 selected and 10 typed gives 250-5+10=255 and is accepted, while 11 typed
                // gives 256 and is dropped; an empty replacement matches the starred regex, so
                // clearing always passes.
                if ((fb.getDocument().getLength() - length + text.length() <= 255) && text.matches(regex)) {
                    super.replace(fb, offset, length, text, attrs);
                }
                validateUrl();
            }
        });

        // The listener is attached to this component rather than to textField.
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                validateUrl();
            }
        });

        detectSelected();
    }

    private void validateUrl() {
        try {
            String url = textField.getText();
            // A matching URL turns the text black and a non-matching one red.
            if ((url.matches("^((http|https)://)?(www\\.)?[a-zA-Z0-9-]+\\.[a-zA-Z]{2,}(\\.[a-zA-Z]{2,})?(/.*)?$"))) {
                this.setForeground(Color.BLACK);
            } else {
                this.setForeground(Color.RED);
            }
        } catch (NumberFormatException ex) {
            this.setForeground(Color.RED);
        }
    }

    private void detectSelected() {
        // When the model has entries, the first one is preselected and shown, so the field starts
        // filled and validation is not run for it here.
        if (comboBoxModel.getSize() > 0) {
            comboBox.setSelectedIndex(0);
            textField.setText(comboBoxModel.getElementAt(0));
        }

        comboBox.addActionListener(e -> {
            String selectedItem = (String) comboBox.getSelectedItem();
            if (selectedItem != null) {
                // setText fills a read-only field too, so the field keeps its editability.
                textField.setText(selectedItem);
            }
        });
    }


}
