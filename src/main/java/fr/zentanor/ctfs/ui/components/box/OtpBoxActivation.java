/*
 * Builds and shows a dialog for turning on one-time-password sign-in, with a QR image and the
 * manual key on the left and six one-character input boxes plus an activation button on the right.
 * Each box has key listeners that cap it at one character and move focus forward or back. The same
 * listeners enable the button only when all six boxes are filled. Clicking the button sends the
 * joined code through ApiHoos.verifyA2f. A 200 status shows a toast, fires the optional callback
 * and closes the box; any other status shows an error line.
 */
package fr.zentanor.ctfs.ui.components.box;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.hoos.ApiHoos;
import fr.zentanor.ctfs.hoos.Base64ImageDisplay;
import fr.zentanor.ctfs.hoos.HttpResponse;
import fr.zentanor.ctfs.ui.Toaster;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class OtpBoxActivation extends GenericBox
{
    /**
     * Optional success callback. It stays null with the two-argument constructor, and then a
     * verified code only shows the toast and closes the box.
     */
    private ActionListener eventActionValid;

    /**
     * Six boxes, one per code character, in reading order. The listeners for index i move focus to
     * i+1 or i-1, and getCode joins the boxes in this order.
     */
    private JTextField[] otpFields = new JTextField[6]; // Array of text fields

    /**
     * Passes a fixed 640 by 340 size and modal flag to the parent, stores the callback, then
     * builds the content at once.
     */
    public OtpBoxActivation(String imageB64, String key, ActionListener evt) throws IOException
    {
        super(640, 340, true);
        this.eventActionValid = evt;
        display(imageB64, key);
    }

    public OtpBoxActivation(String imageB64, String key) throws IOException
    {
        super(640, 340, true);

        display(imageB64, key);
    }

    /**
     * Lays out every component on one GridBagLayout panel, wires the listeners, adds the panel to
     * the dialog and calls show() last.
     */
    public void display(String imageB64, String key)
    {
        this.titleBox.setText(GlobalVariables.appLanguage.getProperty("app.box.title.otp_activation"));

        this.dialog.setLocationRelativeTo(null);
        this.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JPanel blockWindow = new JPanel();
        blockWindow.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Add some padding between components
        gbc.insets = new Insets(5, 5, 5, 5);

        // Set the x and y position of the component
        gbc.gridx = 0;
        gbc.gridy = 0;

        // Set the constraints to align the label to the left
        gbc.anchor = GridBagConstraints.WEST;

        // The title spans both columns of row 0; later rows set gridwidth back to 1.
        gbc.gridwidth = 2;

        gbc.fill = GridBagConstraints.HORIZONTAL;

        // Create the label
        JLabel title = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.title"));

        // Add the label to the panel
        title.setFont(new Font("Arial", Font.BOLD, 20));
        blockWindow.add(title, gbc);

        JLabel scanLabel = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.scan") + " : ");

        gbc.gridwidth = 1;

        gbc.gridy++;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        blockWindow.add(scanLabel, gbc);

        Base64ImageDisplay b64 = new Base64ImageDisplay();
        JLabel imageLabel = b64.get(imageB64);
        gbc.gridy++;
        // The image sits in column 0 from row 2 and spans ten rows, with a 40-pixel right gap.
        // Column 1's rows, from the manual label at row 1 to the button at row 8, stack beside it.
        gbc.gridheight = 10;
        gbc.insets = new Insets(5, 5, 5, 40);
        blockWindow.add(imageLabel, gbc);

        JLabel manualLabel = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.manually") + " : ");
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.gridheight = 1;
        // gridy is reset to 1 and gridx stays 1 from here on, so each later gridy++ adds a row in
        // the right column only.
        gbc.gridy = 1;

        blockWindow.add(manualLabel, gbc);

        JLabel accountNameLabel = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.manually.account_name") + " : " + GlobalVariables.user.getUsername());
        gbc.gridy++;
        blockWindow.add(accountNameLabel, gbc);

        JLabel keyLabel = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.manually.key") + " : " + key);
        gbc.gridy++;
        blockWindow.add(keyLabel, gbc);

        gbc.gridy++;
        gbc.insets = new Insets(20, 5, 20, 5);

        JSeparator separator = new JSeparator();
        separator.setForeground(GlobalVariables.color._value("default:border"));
        blockWindow.add(separator, gbc);

        JLabel otpLabel = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.help"));
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridy++;
        blockWindow.add(otpLabel, gbc);

        // Starts as a single space rather than empty text, so the label keeps one line of height
        // and the layout does not jump when an error appears. keyTyped also resets it to a space.
        JLabel errorMessage = new JLabel(" ");
        errorMessage.setForeground(Color.RED);
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        blockWindow.add(errorMessage, gbc);

        PrettyButton validateButton = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.btn_activation"));
        // Stays disabled until areAllFieldsFilled is true, and only keyReleased re-checks that.
        validateButton.setEnabled(false);

        JPanel otpPanel = new JPanel(new GridLayout(1, 6, 5, 0));

        for(int i = 0; i < otpFields.length; i++)
        {
            otpFields[i] = new JTextField(1);
            otpFields[i].setFont(new Font("Arial", Font.PLAIN, 20));
            otpFields[i].setHorizontalAlignment(JTextField.CENTER);
            otpPanel.add(otpFields[i]);

            final int currentIndex = i;

            otpFields[i].addKeyListener(new KeyAdapter()
            {

                @Override
                public void keyTyped(KeyEvent e)
                {
                    errorMessage.setText(" ");

                    if(otpFields[currentIndex].getText().length() >= 1)
                    {
                        e.consume();
                    }
                }

                @Override
                public void keyReleased(KeyEvent e)
                {
                    if(otpFields[currentIndex].getText().length() == 1)
                    {
                        if(currentIndex < otpFields.length - 1)
                        {
                            otpFields[currentIndex + 1].requestFocus();
                        }
                    }
                    else if(otpFields[currentIndex].getText().length() == 0)
                    {
                        if(currentIndex > 0)
                        {
                            otpFields[currentIndex - 1].requestFocus();
                        }
                    }

                    // Re-evaluated on every key release in any box, so deleting one character
                    // disables the button again.
                    validateButton.setEnabled(areAllFieldsFilled());
                }
            });
        }

        gbc.gridy++;
        blockWindow.add(otpPanel, gbc);

        gbc.gridy++;

        ApiHoos api = new ApiHoos();

        // Calls the verification from the button's action handler and branches only on status 200.
        validateButton.addActionListener(e -> {
            HttpResponse result = api.verifyA2f(getCode());
            if(result.getStatusCode() == 200)
            {
                try
                {
                    // The toast is queued on the event thread, so it is built after this handler,
                    // including close(), has finished.
                    SwingUtilities.invokeLater(() -> {
                        Toaster toaster = new Toaster(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.success_toast"), new Color(44, 44, 61, 180), new Color(95, 96, 110));
                        toaster.display();
                    });

                    if (this.eventActionValid != null)
                    {
                        // The event's source is this box and its command string is "initialize",
                        // which the receiving listener can check.
                        this.eventActionValid.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "initialize"));
                    }
                    // Closes only after the callback has returned.
                    this.close();
                }
                catch(IOException ex)
                {
                    // Empty
                }
            }
            else
            {
                // The error stays until the next typed key clears it. The boxes keep their
                // contents, so the user can edit and retry.
                errorMessage.setText(GlobalVariables.appLanguage.getProperty("app.module.profil.box_otp.error_code"));
            }
        });

        blockWindow.add(validateButton, gbc);

        this.dialog.add(blockWindow);

        show();
    }

    /**
     * True only when every box holds exactly one character; an empty box fails the check.
     */
    private boolean areAllFieldsFilled()
    {
        for(JTextField field : otpFields)
        {
            if(field.getText().length() != 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the boxes in order, skipping any box that does not hold exactly one character. Once
     * the button is enabled all six qualify, so boxes holding 1, 2, 3, 4, 5, 6 give "123456".
     */
    private String getCode()
    {
        StringBuilder code = new StringBuilder();
        for(JTextField field : otpFields)
        {
            if(field.getText().length() == 1) {
                code.append(field.getText());
            }
        }
        return code.toString();
    }
}
