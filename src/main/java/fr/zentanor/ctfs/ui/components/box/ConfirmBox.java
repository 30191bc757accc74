/*
 * A confirmation dialog built on the base box. The title label from the base gets the confirm
 * text, the message fills the center of the dialog, and an OK and a Cancel button sit in a panel
 * at the bottom. The two constructors differ only in whether the message is plain text or a
 * ready-made label. The buttons do nothing until setActions supplies their listeners, and the
 * caller then shows the box through the base class.
 */
package fr.zentanor.ctfs.ui.components.box;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ConfirmBox extends GenericBox {

    private PrettyButton actionBtnOk;
    private PrettyButton actionBtnCancel;

    public ConfirmBox(int width, int height, boolean modal, String message) throws IOException {
        super(width, height, modal);

        // The base constructor has already created titleBox; its text is set here.
        titleBox.setText(GlobalVariables.appLanguage.getProperty("app.box.title.confirm"));

        actionBtnOk = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.box.confirm.btn_ok"));
        // The empty borders give the OK button right padding and the Cancel button left padding,
        // which spaces the pair apart.
        actionBtnOk.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        actionBtnOk.setPreferredSize(new Dimension(80, 30));

        actionBtnCancel = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.box.confirm.btn_cancel"));
        actionBtnCancel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        actionBtnCancel.setPreferredSize(new Dimension(80, 30));

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(actionBtnOk);
        buttonPanel.add(actionBtnCancel);

        configure(message);
        dialog.add(buttonPanel, BorderLayout.SOUTH);
    }

    public ConfirmBox(int width, int height, boolean modal, JLabel message) throws IOException {
        super(width, height, modal);

        titleBox.setText(GlobalVariables.appLanguage.getProperty("app.box.title.confirm"));

        actionBtnOk = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.box.confirm.btn_ok"));
        actionBtnOk.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        actionBtnOk.setPreferredSize(new Dimension(80, 30));

        actionBtnCancel = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.box.confirm.btn_cancel"));
        actionBtnCancel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        actionBtnCancel.setPreferredSize(new Dimension(80, 30));

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(actionBtnOk);
        buttonPanel.add(actionBtnCancel);

        configure(message);
        dialog.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * The label is added as given, with no extra styling.
     */
    public void configure(JLabel data) {
        dialog.add(data, BorderLayout.CENTER);
    }

    public void configure(String message) {
        // A read-only, non-focusable, transparent text area wraps long messages at word
        // boundaries, which a plain JLabel would not do.
        JTextArea textArea = new JTextArea(message);
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setFont(new Font("Arial", Font.PLAIN, 14));
        textArea.setBorder(BorderFactory.createEmptyBorder(30, 10, 10, 10));

        textArea.setSize(new Dimension(450, 500));

        dialog.add(textArea, BorderLayout.CENTER);
    }

    /**
     * Listeners are added, not replaced, so calling this twice makes each button run both sets.
     */
    public void setActions(ActionListener evtBtnOk, ActionListener evtBtnCancel) {
        actionBtnOk.addActionListener(evtBtnOk);
        actionBtnCancel.addActionListener(evtBtnCancel);
    }

}
