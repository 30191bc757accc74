/*
 * Builds the two-factor authentication page: a title, an error label, six one-character code
 * fields, a validate button and a link back to the login page. Key listeners on the fields move
 * focus forward or back as characters are typed or removed, and they enable the button only while
 * every field holds exactly one character. Pressing validate sends the joined code through
 * ApiHoos. On a 200 reply the returned JWT is validated, stored in the config and used to reload
 * the user, and the UI then switches to the connected state on the current module. Any other
 * status shows the localized error text.
 */
package fr.zentanor.ctfs.modules.autha2f;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.hoos.ApiHoos;
import fr.zentanor.ctfs.hoos.HttpResponse;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.modules.authentication.ModuleAuthentication;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;
import fr.zentanor.ctfs.ui.components.font.JH1;
import fr.zentanor.ctfs.ui.components.link.JLink;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ModuleAutha2f extends AbstractModule {

    private ActionListener eventActionValid;
    /**
     * Six single-character fields; their length must stay in step with the grid column count
     * below.
     */
    private final JTextField[] otpFields = new JTextField[6];


    /**
     * Sets no menu icon or menu text, and marks the page as full-panel and not closable, the same
     * settings the login module uses.
     */
    public ModuleAutha2f() {
        this.priority = 1000;
        this.name = "autha2f";
        this.iconMenu = null;
        this.description = "";
        this.textMenu = null;
        this.fullPanel = true;
        this.fullPanelClosable = false;
    }

    @Override
    public JComponent printContentPage() {
        // Global center
        final JPanel globalCenter = new JPanel(new GridBagLayout());
        // Fixes the outer GridBagLayout panel at 400x340; the content panel added to it at the end
        // is centered inside that area.
        globalCenter.setPreferredSize(new Dimension(400, 340));
        globalCenter.setMaximumSize(new Dimension(400, 340));

        // Panel content
        final JPanel panelContent = new JPanel(new GridBagLayout());

        // GridBagConstraints object
        final GridBagConstraints gbc = new GridBagConstraints();

        // Create JLabel
        final JLabel text = new JH1(GlobalVariables.appLanguage.getProperty("app.module.autha2f.title"));
        text.setFont(new Font("Arial", Font.BOLD, 28));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        panelContent.add(text, gbc);

        // Error input code
        JLabel errorMessage = new JLabel(" ");
        // The label starts as a single space rather than empty text, so it keeps one line of
        // height and the rows below don't shift when an error appears.
        errorMessage.setForeground(Color.red);
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        panelContent.add(errorMessage, gbc);


        // Button Validate button /pretty button
        final PrettyButton validateButton = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.module.autha2f.btn_validation"));
        // Disabled until the keyReleased handler finds all six fields filled.
        validateButton.setEnabled(false);

        // Panel for code
        JPanel otpPanel = new JPanel(new GridLayout(1, 6, 5, 0));

        // Each pass creates one field and wires its listeners, so otpFields is only fully
        // populated after printContentPage has run.
        for (int i = 0; i < otpFields.length; i++) {
            otpFields[i] = new JTextField(1);
            otpFields[i].setFont(new Font("Arial", Font.PLAIN, 20));
            otpFields[i].setHorizontalAlignment(SwingConstants.CENTER);
            otpPanel.add(otpFields[i]);

            // The anonymous listener needs an effectively final index, and the loop variable i is
            // not one.
            final int currentIndex = i;
            otpFields[i].addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Any keystroke in any field clears the previous error message.
                errorMessage.setText(" ");
                // keyTyped fires before the character is inserted, so consuming it when the field
                // already holds a character caps each field at one character.
                if (otpFields[currentIndex].getText().length() >= 1) {
                    e.consume();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // keyReleased runs after the text has changed. One character moves focus to the
                // next field, and the last field keeps focus. An empty field moves focus back, so
                // Backspace in field 3 empties it and lands on field 2.
                if (otpFields[currentIndex].getText().length() == 1) {
                if (currentIndex < otpFields.length - 1) {
                    otpFields[currentIndex + 1].requestFocus();
                }
                } else if (otpFields[currentIndex].getText().length() == 0) {
                if (currentIndex > 0) {
                    otpFields[currentIndex - 1].requestFocus();
                }
                }
                // Activer ou désactiver le bouton selon si tous les champs sont remplis
                validateButton.setEnabled(areAllFieldsFilled());
            }
            });
        }
        gbc.gridy++;
        panelContent.add(otpPanel, gbc);

        // Button
        gbc.gridy++;

        // Add action validate button
        ApiHoos api = new ApiHoos();
        validateButton.addActionListener(e -> {
            // getCode joins the filled fields in order; because the button is only enabled when
            // all six are filled, the code sent is normally six characters long.
            HttpResponse result = api.verifyA2f(getCode());

            // No HTTP error
            if (result.getStatusCode() == 200) {
                String jwt = null;
                try {
                    // If the body can't be parsed or has no "jwt" field, the exception is caught
                    // below and rethrown as a RuntimeException out of the event handler.
                    jwt = result.getResponseBodyAsJson().get("jwt").asText();

                    // Validate the new JWT token
                    if (GlobalVariables.jwt.validateJwtToken(jwt)) {

                        // Update configBdd jwt token
                        GlobalVariables.config.change("jwt", jwt);

                        // Renew user informations
                        GlobalVariables.user.connectionViaJwt();

                        // Passes false, as the password login does, while the without-account path
                        // passes true; the user then returns to whichever module was current.
                        GlobalUI.switchOnConnected(false);
                        GlobalUI.changeModule(GlobalVariables.currentModule);
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

            } else {
                // Any non-200 status shows the localized error text, and the six fields keep their
                // values so the user can correct them.
                errorMessage.setText(GlobalVariables.appLanguage.getProperty("app.module.autha2f.error_code"));
            }
        });
        panelContent.add(validateButton, gbc);

        // Link back to authentication
        final JLabel newAccount = new JLink(GlobalVariables.appLanguage.getProperty("app.module.autha2f.link_authenticate"), e -> {
            // Builds a fresh authentication module and shows it as a full page; an IOException
            // from that is wrapped in a RuntimeException.
            try {
                ModuleAuthentication auth = new ModuleAuthentication();
                auth.printFullPage();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        newAccount.setFont(new Font("Arial", Font.BOLD, 14));
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20, 0, 50, 0);
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        panelContent.add(newAccount, gbc);

        globalCenter.add(panelContent);

        return globalCenter;
    }


    // Functions
    private boolean areAllFieldsFilled() {
        // Returns true only if every field holds exactly one character, so "12345" with the sixth
        // field empty gives false.
        for (JTextField field : otpFields) {
            if (field.getText().length() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Concatenates the fields in order and skips empty ones, so "1","2","3","4","5","6" gives
     * "123456", while an empty middle field gives a shorter string.
     */
    private String getCode()
    {
        StringBuilder code = new StringBuilder();
        for (JTextField field : otpFields) {
            if (field.getText().length() == 1) {
                code.append(field.getText());
            }
        }
        return code.toString();
    }

}
