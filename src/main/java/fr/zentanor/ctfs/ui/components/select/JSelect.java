package fr.zentanor.ctfs.ui.components.select;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.components.LabelUi;
import fr.zentanor.ctfs.ui.components.effects.RoundedBorderField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultCaret;

/**
 * Labelled drop-down: the label sits above an editable combo box whose editor cannot be typed in,
 * so it only shows the chosen item.
 */
public class JSelect extends JPanel {

    protected JLabel label;
    protected JComboBox<String> comboBox;
    protected JTextField textField;

    /**
     * Constructor for the JSelect class that takes a label string and an array of items.
     *
     * @param labelText The label to be displayed above the combo box.
     * @param items The array of items to be displayed in the combo box.
     */
    public JSelect(String labelText, String[] items) {
        // Set the layout of the JPanel to BorderLayout
        setLayout(new BorderLayout());

        // Create a new LabelUi object with the given label
        this.label = new LabelUi(labelText);

        // Add the label to the north of the panel
        add(this.label, BorderLayout.NORTH);

        // Create a new JComboBox object with the given items
        comboBox = new JComboBox<>(items);

        // Set the combo box to be editable
        comboBox.setEditable(true);

        // Set the font of the combo box
        comboBox.setFont(new Font("Arial", Font.PLAIN, 14));

        // Set the foreground and background colors of the combo box
        comboBox.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));
        // Colors must be set before setUI, since the custom renderer and popup read their own
        // colors from the properties.
        comboBox.setBackground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.main_background.color")));

        // Set the custom UI for the combo box
        comboBox.setUI(new CustomComboBoxUI());

        // Set the border of the combo box
        comboBox.setBorder(new RoundedBorderField(8));

        // Get the editor component of the combo box
        textField = (JTextField) comboBox.getEditor().getEditorComponent();

        // Make the text field non-editable
        textField.setEditable(false);

        // Replace the border of the text field with horizontal padding
        textField.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));

        // Make the text field transparent
        textField.setOpaque(false);

        // Set a blank caret for the text field
        textField.setCaret(new BlankCaret());

        // Add a focus listener to the text field
        textField.addFocusListener(new FocusAdapter() {

            /**
             * Called when the focus is gained on the text field.
             */
            @Override
            public void focusGained(FocusEvent e) {
                // Show the popup of the combo box
                comboBox.showPopup();

                // Set the foreground color of the label
                JSelect.this.label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.text_default.color")));

                // Repaint the label
                JSelect.this.label.repaint();
            }

            /**
             * Called when the focus is lost on the text field.
             */
            @Override
            public void focusLost(FocusEvent e) {
                // Set the foreground color of the label
                JSelect.this.label.setForeground(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color")));

                // Repaint the label
                JSelect.this.label.repaint();
            }

        });

        // Add a mouse listener to the text field
        textField.addMouseListener(new MouseAdapter() {
            // A press reopens the popup even while the field already has focus, when focusGained
            // would not fire.
            @Override
            public void mousePressed(MouseEvent me) {
                // Show the popup of the combo box
                comboBox.showPopup();
            }
        });

        // Add an item listener to the combo box
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Check if an item has been selected
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // Set the text of the text field to the selected item
                    textField.setText(event.getItem().toString());
                }

                // Repaint the label
                JSelect.this.label.repaint();
            }
        });

        // Add an item listener to the combo box
        comboBox.addItemListener(event -> {
            // This repeats the anonymous listener above, so each selection sets the text and
            // repaints the label twice.
            if (event.getStateChange() == ItemEvent.SELECTED) {
                textField.setText(event.getItem().toString());
            }
            label.repaint();
        });

        // Add the combo box to the south of the panel
        add(comboBox, BorderLayout.SOUTH);
    }

    /**
     * Returns the inner combo box itself so callers can read or listen to the selection.
     */
    public JComboBox<String> getComboBox() {
        return comboBox;
    }

    /**
     * A caret that is never painted, used by the combo box text field.
     */
    public static class BlankCaret extends DefaultCaret {

        @Override
        public void paint(Graphics g) {
            // Do not paint anything
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean isSelectionVisible() {
            return false;
        }
    }
}
