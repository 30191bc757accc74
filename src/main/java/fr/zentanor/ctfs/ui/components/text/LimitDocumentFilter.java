/*
 * Caps a Swing document's length by checking each edit before it is applied. Insertions go through
 * replace, so one length check covers typing, pasting and replacing a selection. An edit that
 * would push the text past the limit is dropped whole, not cut down.
 */
package fr.zentanor.ctfs.ui.components.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps a document at most max characters long; edits that would go beyond are dropped.
 */
public class LimitDocumentFilter extends DocumentFilter {

    private final int max;

    public LimitDocumentFilter(Integer max) {
        this.max = max;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        // An insertion is a replace of zero characters, so it gets the same check.
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // A null text stands for a deletion and adds no characters.
        int added = text == null ? 0 : text.length();
        // The length after the edit is current minus replaced plus added. For example, with max 5,
        // a 5-character text and 2 selected characters replaced by 3 gives 5 - 2 + 3 = 6, so the
        // edit is dropped.
        if (fb.getDocument().getLength() - length + added <= max) {
            super.replace(fb, offset, length, text, attrs);
        }
    }
}
