/*
 * Enables a button only while a text field differs from a reference value and an optional extra
 * check passes. Every insert or removal in the field re-runs the comparison, and the constructor
 * runs it once so the button starts in the right state. The extra check is an ActionListener that
 * reports its verdict by calling setSuccess, and executeSpecificControl then returns whatever
 * success holds.
 */
package fr.zentanor.ctfs.ui.events;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChangeListener {
    private final JTextField field;
    /**
     * Read on every check, so whoever holds this reference can move the baseline without
     * rebuilding the listener.
     */
    private final AtomicReference<String> originalValue;
    private final JButton button;
    private boolean success;
    private ActionListener specificControl;

    public ChangeListener(JTextField field, AtomicReference<String> originalValue, JButton button) {
        this.field = field;
        this.originalValue = originalValue;
        this.button = button;

        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkIfChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkIfChanged();
            }

            // Attribute-only changes leave the text unchanged, so they do not trigger a check.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        checkIfChanged();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    private void checkIfChanged() {
        // Thanks to short-circuiting, the extra check runs only once the text differs from the
        // baseline.
        if (!originalValue.get().equals(field.getText()) && executeSpecificControl()) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    public void setSpecificControl(ActionListener control) {
        specificControl = control;
        // Installing a control stores its first result in success but does not re-evaluate the
        // button.
        if (specificControl != null) {
            boolean result = executeSpecificControl();
            setSuccess(result);
        }
    }

    public boolean executeSpecificControl() {
        if (specificControl == null) {
            return true;
        }
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "command");
        try {
            specificControl.actionPerformed(event);
            // If the control never calls setSuccess, the value left over from the previous run is
            // returned.
            return success;
        } catch (Exception e) {
            // Any exception from the control counts as a failed check and disables the button.
            return false;
        }
    }
}
