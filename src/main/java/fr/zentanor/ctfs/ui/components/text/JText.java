/*
 * Builds a labelled input panel: a centred label above a rounded-border text field, with colours
 * read from the application properties. When built with autocompletion, the plain field is swapped
 * for the editor of an editable combo box. A document filter then limits entry to at most five
 * digits, and after each accepted edit it narrows the combo's list to the stored choices that
 * start with the typed text. Choices live in a set fed by addChoice and addChoices, and the list
 * model is rebuilt from it; the updating flag stops the rebuild's own writes to the editor from
 * starting another rebuild. The protected textField is shared with subclasses and the accessors,
 * so after autocompletion it points at the combo's editor.
 */
package fr.zentanor.ctfs.ui.components.text;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.LabelUi;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;
import fr.zentanor.ctfs.ui.components.select.CustomComboBoxUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class JText extends JPanel {
    protected JLabel label;
    protected JTextField textField;

    protected JComboBox<String> comboBox;
    protected DefaultComboBoxModel<String> comboBoxModel;
    /**
     * Suggestion source; as a HashSet it drops duplicates, and the order of list entries and
     * suggestions follows the set's iteration, not insertion.
     */
    private Set<String> choices;
    // Rebuilding the list sets the editor's text, which comes back here through the filter.
    private boolean updating;

    public JText(String label) {
        defaultField(label);
    }

    /**
     * When autocompletion is true, the combo box is later added at SOUTH, the slot the plain field
     * occupied, and textField then refers to the combo's editor.
     */
    public JText(String label, Boolean autocompletion) {
        defaultField(label);
        if (autocompletion) {
            autocompletion();
        }
    }

    private void defaultField(String label) {
        // Utilisation de BorderLayout pour le composant principal
        setLayout(new BorderLayout());

        // Création du label
        this.label = new LabelUi(label);
        this.label.setHorizontalAlignment(SwingConstants.CENTER);
        add(this.label, BorderLayout.PAGE_START);

        // Création du champ de texte
        this.textField = new JTextField();
        this.textField.setEditable(true);
        this.textField.setOpaque(false); // Laisser le fond transparent pour ne pas dessiner de bordure rectangulaire
        this.textField.setFont(new Font("Arial", Font.PLAIN, 14));
        this.textField.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
        this.textField.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));

        // Bordure arrondie
        this.textField.setBorder(new RoundedBorderField(8));

        add(this.textField, BorderLayout.SOUTH);
    }

    private void autocompletion() {
        choices = new HashSet<>();
        // The model starts empty; entries arrive only through addChoice, addChoices or
        // generateChoices.
        comboBoxModel = new DefaultComboBoxModel<>(choices.toArray(new String[0]));
        comboBox = new JComboBox<>(comboBoxModel);
        comboBox.setEditable(true);
        comboBox.setVisible(true);
        comboBox.setFont(new Font("Arial", Font.PLAIN, 14));
        comboBox.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
        comboBox.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));
        comboBox.setUI(new CustomComboBoxUI());
        comboBox.setBorder(new RoundedBorderField(8));

        // From here on textField, and with it getText, setText and getDocument, works on the
        // combo's editor rather than the field made by defaultField.
        textField = (JTextField) comboBox.getEditor().getEditorComponent();
        textField.setEditable(true);
        textField.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        textField.setOpaque(false);

        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new DocumentFilter() {
            // Together with the five-character check below, the editor accepts only 0 to 5 digits;
            // "12a" or "123456" is refused as a whole.
            private final String regex = "\\d*"; // Regex for digits only

            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
                // Appending the insert gives the same characters and length as inserting at the
                // offset, so the digit and length checks give the same outcome.
                String newText = fb.getDocument().getText(0, fb.getDocument().getLength()) + text;
                if (newText.matches(regex) && newText.length() <= 5) {
                    super.insertString(fb, offset, text, attrs);
                    updateComboBox();
                }
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                // Builds the exact result of the replacement, e.g. "1299" with offset 2, length 2
                // and text "3" gives "123", which is then checked.
                String newText = fb.getDocument().getText(0, fb.getDocument().getLength()).substring(0, offset) + text +
                        fb.getDocument().getText(0, fb.getDocument().getLength()).substring(offset + length);
                if (newText.matches(regex) && newText.length() <= 5) {
                    super.replace(fb, offset, length, text, attrs);
                    updateComboBox();
                }
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                // Removals are always allowed, since deleting from digits leaves digits; the list
                // is refreshed as for other edits.
                super.remove(fb, offset, length);
                updateComboBox();
            }
        });

        // Ajouter un ItemListener à la JComboBox pour mettre à jour le JTextField lors de la sélection
        comboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                textField.setText(e.getItem().toString());
            }
        });

        add(comboBox, BorderLayout.SOUTH);

        comboBox.addActionListener(e -> {
            if (comboBox.getSelectedItem() != null) {
                textField.setText(comboBox.getSelectedItem().toString());
            }
        });

        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Down arrow moves into the list and selects its first entry, which the listeners
                // above copy into the editor.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && comboBox.isVisible() && comboBox.getItemCount() > 0) {
                    comboBox.requestFocus();
                    comboBox.setSelectedIndex(0);
                }
            }
        });

        comboBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter copies the selected entry back and returns focus to the editor; Escape
                // only returns focus.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (comboBox.getSelectedItem() != null) {
                        textField.setText(comboBox.getSelectedItem().toString());
                    }
                    textField.requestFocus();
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    textField.requestFocus();
                }
            }
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    // Méthode pour définir le texte du champ
    public void setText(String text) {
        // The literal string "null", as String.valueOf gives for a null value, is shown as an
        // empty field.
        if ("null".equals(text)) text = "";

        textField.setText(text);
    }

    // Méthode pour récupérer le texte saisi par l'utilisateur
    public String getText() {
        return textField.getText();
    }

    public Document getDocument() {
        return textField.getDocument();
    }

    /**
     * A document holds a single filter, so this replaces the digit filter installed by
     * autocompletion, if any.
     */
    public void setLimit(
        Integer max
    ) {
        ((AbstractDocument) textField.getDocument()).setDocumentFilter(new LimitDocumentFilter(max));
    }

    public JLabel getLabel() {
        return label;
    }

    public JTextField getTextField() {
        return textField;
    }

    public JComboBox getCombobox() {
        return comboBox;
    }

    /**
     * Only works after autocompletion, since choices and comboBoxModel are set there; it refills
     * the list with every stored choice, undoing any narrowing done by updateComboBox.
     */
    public void generateChoices() {
        comboBoxModel.removeAllElements();
        for (String item : choices) {
            comboBoxModel.addElement(item);
        }
    }

    public void addChoice(String item) {
        // Duplicates are ignored; a new item rebuilds the list and is selected, so it also lands
        // in the editor.
        if (choices.add(item)) {
            generateChoices();
            comboBox.setSelectedItem(item);

        }
    }

    public void addChoices(List<String> items) {
        for (String item : items) {
            this.addChoice(item);
        }
    }

    private void updateComboBox() {
        // Returns at once while the rebuild below is writing to the editor, so those writes don't
        // start a nested rebuild.
        if (updating) return;
        String input = textField.getText();
        if (input.isEmpty()) {
            comboBox.hidePopup();
            return;
        }

        // With choices "12345", "12399" and "4500", input "123" keeps the first two; input "9"
        // matches nothing and only hides the popup, leaving the previous list in the model.
        List<String> suggestions = getSuggestions(input);
        if (suggestions.isEmpty()) {
            comboBox.hidePopup();
        } else {
            updating = true;
            comboBoxModel.removeAllElements();
            for (String suggestion : suggestions) {
                comboBoxModel.addElement(suggestion);
            }
            // The rebuild put the first match in the editor; the typed text is kept.
            textField.setText(input);
            updating = false;
            comboBox.setVisible(true);
            if (comboBox.isShowing()) comboBox.showPopup();
        }
    }

    private List<String> getSuggestions(String input) {
        List<String> suggestions = new ArrayList<>();
        // Matching is a case-sensitive prefix test on the raw input.
        for (String choice : choices) {
            if (choice.startsWith(input)) {
                suggestions.add(choice);
            }
        }
        return suggestions;
    }
}
