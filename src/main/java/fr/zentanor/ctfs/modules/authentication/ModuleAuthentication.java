/*
 * Builds the login page: a title, error and success labels, username and password fields, a
 * connect button and links to forgot-password, account creation and continuing without an account.
 * The connect button checks the username format and a non-empty password, then calls
 * ApiHoos.connectUser. On a 200 reply the JWT is validated, stored in config and used to reload
 * the user. The page then either moves to the autha2f module when two-factor is active but not yet
 * validated, or switches to the connected UI on the current module. Error replies are mapped from
 * their message field to localized texts. The success label is created in printContentPage, so
 * showSuccess only works after that call.
 */
package fr.zentanor.ctfs.modules.authentication;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.User;
import fr.zentanor.ctfs.hoos.ApiHoos;
import fr.zentanor.ctfs.hoos.HttpResponse;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.modules.account.ModuleAccount;
import fr.zentanor.ctfs.modules.forgotpassword.ModuleForgotpassword;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.components.box.ConfirmBox;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;
import fr.zentanor.ctfs.ui.components.link.JLink;
import fr.zentanor.ctfs.ui.components.text.JError;
import fr.zentanor.ctfs.ui.components.text.JPassword;
import fr.zentanor.ctfs.ui.components.text.JSuccess;
import fr.zentanor.ctfs.ui.components.text.JUsername;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UnsupportedLookAndFeelException;

public class ModuleAuthentication extends AbstractModule {
    
    /**
     * Kept as a field so showSuccess can write to it from outside; it stays null until
     * printContentPage has built it.
     */
    private JSuccess textSuccess;

    /**
     * Same full-panel, non-closable settings as the two-factor module, with no menu icon or text.
     */
    public ModuleAuthentication() {
        this.priority = 1000;
        this.name = "authentication";
        this.iconMenu = null;
        this.description = "";
        this.textMenu = null;
        this.fullPanel = true;
        this.fullPanelClosable = false;
    }

    @Override
    public JComponent printContentPage() {
        //Panel
        //Panel complet
        final JPanel completePanel = new JPanel(new GridBagLayout());
        // The outer panel has a fixed 400x340 size and centers the content panel inside it.
        completePanel.setPreferredSize(new Dimension(400, 340));
        completePanel.setMaximumSize(new Dimension(400, 340));

        //Panel contenu
        final JPanel contentPanel = new JPanel(new GridBagLayout());

        //Objet GridBagConstraints
        final GridBagConstraints gbc = new GridBagConstraints();

        //Title
        final JLabel text = new JLabel(GlobalVariables.appLanguage.getProperty("app.module.authentication.title"));
        text.setFont(new Font("Arial", Font.BOLD, 28));
        // All rows use column 0 and step gridy forward, giving a single-column form. The same gbc
        // object is reused, so any constraint not reset carries over to later rows.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 50, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        contentPanel.add(text, gbc);

        // Color error
        JError textError = new JError();
        // Row for error messages shown through textError.showError by the connect button handler.
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        contentPanel.add(textError, gbc);

        // Color success
        textSuccess = new JSuccess();
        textSuccess.setMaximumSize(new Dimension(400, 40));
        // Row for success messages, filled through showSuccess.
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        contentPanel.add(textSuccess, gbc);

        //Username
        final JUsername username = new JUsername(GlobalVariables.appLanguage.getProperty("app.module.authentication.label_field_username")+" *", false);
        // A 400 preferred width matches the outer panel's width.
        username.setPreferredSize(new Dimension(400, 48));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST;
        // Resets the 20-pixel bottom inset left by the message rows; HORIZONTAL fill set here also
        // applies to the password field below.
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        contentPanel.add(username, gbc);

        //Password
        final JPassword password = new JPassword(GlobalVariables.appLanguage.getProperty("app.module.authentication.label_field_password")+" *", false);
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        contentPanel.add(password, gbc);

        // Add button Ok
        // Button
        final PrettyButton okButton = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.module.authentication.btn_connect"));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.insets = new Insets(20, 0, 0, 0);
        // Switches fill back to NONE so the button keeps its preferred size instead of stretching
        // like the fields above it.
        gbc.fill = GridBagConstraints.NONE;
        // Ajout listener
        okButton.addActionListener(e -> {
            // Test format username and password
            if(username.isValidUsername() && !Objects.equals(password.getText(), "")) {
                // The request is made only after the format check passes, so an invalid username
                // or empty password never reaches the server.
                ApiHoos api = new ApiHoos();
                HttpResponse result = api.connectUser(username.getText(), password.getText());
                String jwt = null;
                // Wrapping the whole reply handling means any exception, such as a body without
                // the expected field, ends up in the communication-error message below.
                try {

                    // No HTTP error
                    if (result.getStatusCode() == 200) {

                        // Only a 200 response is read for a token; a token that fails validation
                        // is shown as a communication error.
                        jwt = result.getResponseBodyAsJson().get("jwt").asText();

                        // Validate the new JWT token
                        if (GlobalVariables.jwt.validateJwtToken(jwt)) {

                            // Update configBdd jwt token
                            GlobalVariables.config.change("jwt", jwt);

                            // Renew user informations
                            GlobalVariables.user.connectionViaJwt();

                            // Si A2F dispo, on va comparé le code
                            if (GlobalVariables.user.getA2fActived() && !GlobalVariables.user.getA2fValided()) {
                                // A user with two-factor active but not yet validated is sent to
                                // the code page instead of the connected UI; the token is already
                                // stored, and the code page reloads the user again once its own
                                // check succeeds.
                                GlobalUI.changeModule("autha2f");
                            }
                            else {
                                GlobalUI.switchOnConnected(false);
                                GlobalUI.changeModule(GlobalVariables.currentModule);
                            }

                        }
                        else {
                            textError.showError(GlobalVariables.appLanguage.getProperty("app.module.authentication.ERROR_COMMUNICATION_HTTP"));
                        }

                    } else {
                        // Error replies are expected to carry a "message" field; if it is missing,
                        // the resulting exception falls to the generic catch.
                        String message = result.getResponseBodyAsJson().get("message").asText();
                        // Three sign-in codes map to keys under this module, so ERROR_SIGNIN_USER
                        // reads app.module.authentication.ERROR_SIGNIN_USER. HTTP_ERROR_NO_SERVER
                        // reads app.global.HTTP_ERROR_NO_SERVER, and any other message gets the
                        // generic communication error.
                        switch(message) {
                            case "ERROR_SIGNIN_EMAIL_NOT_VALIDATED":
                            case "ERROR_SIGNIN_USER":
                            case "ERROR_SIGNIN_FORM_INCORRECT":
                                textError.showError(GlobalVariables.appLanguage.getProperty("app.module.authentication."+message));
                                break;
                            case "HTTP_ERROR_NO_SERVER":
                                textError.showError(GlobalVariables.appLanguage.getProperty("app.global."+message));
                                break;
                            default:
                                textError.showError(GlobalVariables.appLanguage.getProperty("app.module.authentication.ERROR_COMMUNICATION_HTTP"));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Every exception in the reply handling shows the same generic communication
                    // error, including JSON parsing and token validation failures.
                    textError.showError( GlobalVariables.appLanguage.getProperty("app.module.authentication.ERROR_COMMUNICATION_HTTP"));
                }
            }
            // Error format
            else {
                // Reached when the username fails isValidUsername or the password is empty; the
                // form error is shown without any request.
                textError.showError(GlobalVariables.appLanguage.getProperty("app.module.authentication.ERROR_SIGNIN_FORM_INCORRECT" ));
            }
        });
        contentPanel.add(okButton, gbc);

        // Link forgot password
        final JLabel forgetPassword = new JLink(GlobalVariables.appLanguage.getProperty("app.module.authentication.link_forgot_password"), e -> {
            try {
                // Replaces the page with the forgot-password module, then hides the main menu; an
                // IOException is wrapped in a RuntimeException.
                ModuleForgotpassword forgot = new ModuleForgotpassword();
                forgot.printFullPage();
                GlobalUI.mainMenu.hideMenu();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        forgetPassword.setFont(new Font("Arial", Font.BOLD, 14));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        contentPanel.add(forgetPassword, gbc);

        // Link new account
        final JLabel newAccount = new JLink(GlobalVariables.appLanguage.getProperty("app.module.authentication.link_account"), e -> {
            try {
                // Same pattern as the forgot-password link, but opens the account creation module.
                ModuleAccount account = new ModuleAccount();
                account.printFullPage();
                GlobalUI.mainMenu.hideMenu();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        newAccount.setFont(new Font("Arial", Font.BOLD, 14));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20, 0, 20, 0);
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        contentPanel.add(newAccount, gbc);

        // Separator
        final JSeparator accountSeparator =  new JSeparator(JSeparator.HORIZONTAL);
        // The separator color comes from the "default:border" theme entry.
        accountSeparator.setForeground(GlobalVariables.color._value("default:border"));
        accountSeparator.setPreferredSize(new Dimension(400, 2));
        gbc.gridy++;
        gbc.weightx = 1.0;
        // REMAINDER makes the separator end its row; gbc keeps this value for the link row that
        // follows.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(accountSeparator, gbc);

        // Link without account
        final JLabel anonymousAccount = new JLink(GlobalVariables.appLanguage.getProperty("app.module.authentication.link_without_account"), e -> {
            try {
                // Confirm box
                ConfirmBox confirm = new ConfirmBox(480, 200, true, GlobalVariables.appLanguage.getProperty("app.module.authentication.dialog_confirm_without_account"));
                confirm.setActions(evtOk -> {
                    // Clean JWT
                    try {
                        // Closes the dialog before the global user state and UI are changed.
                        confirm.close();

                        // Renew configBdd jwt token
                        GlobalVariables.config.change("jwt", "");

                        // Renew user informations
                        GlobalVariables.user = new User();

                        // Passes true, unlike the password login's false, before returning to the
                        // current module.
                        GlobalUI.switchOnConnected(true);

                        GlobalUI.changeModule(GlobalVariables.currentModule);
                    } catch (IOException | UnsupportedLookAndFeelException | URISyntaxException |
                             FontFormatException ex) {
                        throw new RuntimeException(ex);
                    }
                }, evtCancel -> {
                    try {
                        // Cancel only closes the dialog, and an IOException from close is ignored.
                        confirm.close();
                    } catch (IOException ex) { }
                });
                confirm.show();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        anonymousAccount.setFont(new Font("Arial", Font.BOLD, 14));
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20, 0, 50, 0);
        gbc.weightx = 1.0 ;
        gbc.weighty = 1.0 ;
        contentPanel.add(anonymousAccount, gbc);


        //Panel global center
        completePanel.add(contentPanel);

        return completePanel;
    }

    /**
     * Show success message
     */
    public void showSuccess(String message) {
        // Throws a NullPointerException if called before printContentPage, since textSuccess is
        // only created there.
        textSuccess.showSuccess(message);
    }
}
