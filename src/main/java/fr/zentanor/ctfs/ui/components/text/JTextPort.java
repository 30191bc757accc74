package fr.zentanor.ctfs.ui.components.text;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Text field for a port number: digits only, at most 5.
 */
public class JTextPort extends JText {

    private static final int MAX_LENGTH = 5;

    public JTextPort(String label, Boolean autocompletion) {
        super(label, autocompletion);
        // With autocompletion, JText already puts a digit filter on the combo editor that also
        // refreshes the suggestions, so it is kept.
        if (!autocompletion) {
            ((AbstractDocument) textField.getDocument()).setDocumentFilter(new PortDocumentFilter());
        }
    }

    private static class PortDocumentFilter extends LimitDocumentFilter {

        PortDocumentFilter() {
            super(MAX_LENGTH);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (text == null || text.matches("\\d*")) {
                super.replace(fb, offset, length, text, attrs);
            }
        }
    }
}
