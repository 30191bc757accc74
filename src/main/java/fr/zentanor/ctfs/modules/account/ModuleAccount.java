/*
 * Builds the sign-up page as a fixed-size Swing panel holding a title, an error label, username,
 * email and password fields, a password hint, a register button and a link to the login page. The
 * register button sends the three field values through ApiHoos.addUser only when every field
 * passes its own check. A 200 status replaces the page with the authentication module's full page
 * and shows a success message there. Any other status is turned into a localized error in the
 * shared error label.
 */
package fr.zentanor.ctfs.modules.account;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.hoos.ApiHoos;
import fr.zentanor.ctfs.hoos.HttpResponse;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.modules.authentication.ModuleAuthentication;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;
import fr.zentanor.ctfs.ui.components.font.JH1;
import fr.zentanor.ctfs.ui.components.link.JLink;
import fr.zentanor.ctfs.ui.components.text.JEmail;
import fr.zentanor.ctfs.ui.components.text.JError;
import fr.zentanor.ctfs.ui.components.text.JPassword;
import fr.zentanor.ctfs.ui.components.text.JUsername;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class extends AbstractModule and represents a module that displays an account page in the GUI.
 * The account page contains fields for entering username, email, and password, as well as a button to sign up.
 * If the signup is successful, the user is redirected to the login module.
 */
public class ModuleAccount extends AbstractModule {

    /**
     * Priority 1000 places this module ahead of lower priorities, because
     * ModuleLoader.sortModulesByPriority orders modules in descending order. With fullPanel true,
     * ModuleLoader.print calls onClick but does not store this module's name in
     * GlobalVariables.currentModule.
     */
    public ModuleAccount() {
        priority = 1000;
        name = "account";
        iconMenu = null;
        description = "";
        textMenu = null;
        fullPanel = true;
        fullPanelClosable = false;
    }

    @Override
    public JComponent printContentPage() {
        JPanel completePanel = new JPanel(new GridBagLayout());
        completePanel.setPreferredSize(new Dimension(400, 340));
        completePanel.setMaximumSize(new Dimension(400, 340));

        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel text = new JH1(GlobalVariables.appLanguage.getProperty("app.module.account.title"));
        text.setFont(new Font("Arial", Font.BOLD, 28));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 1;
        contentPanel.add(text, gbc);

        JError textError = new JError();
        // The same GridBagConstraints object is reused for every row, so gridy++ moves each
        // component one row down. Settings that a row does not reset carry over from the row
        // above.
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        contentPanel.add(textError, gbc);

        JUsername username = new JUsername(GlobalVariables.appLanguage.getProperty("app.module.account.label_field_username") + " *");
        username.setPreferredSize(new Dimension(400, 48));
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        contentPanel.add(username, gbc);

        JEmail email = new JEmail(GlobalVariables.appLanguage.getProperty("app.module.account.label_field_email") + " *");
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        contentPanel.add(email, gbc);

        JPassword password = new JPassword(GlobalVariables.appLanguage.getProperty("app.module.account.label_field_password") + " *", true);
        gbc.gridy++;
        // Only the insets and weights change here, so the password row keeps the HORIZONTAL fill
        // and EAST anchor set for the email row.
        gbc.insets = new Insets(10, 0, 0, 0);
        gbc.weightx = 1;
        gbc.weighty = 1;
        contentPanel.add(password, gbc);

        JLabel passText = new JH1(GlobalVariables.appLanguage.getProperty("app.component.passsword.inforegex"));
        passText.setFont(new Font("Arial", Font.ITALIC, 10));
        gbc.gridy++;
        gbc.insets = new Insets(0, 0, 0, 0);
        contentPanel.add(passText, gbc);

        PrettyButton okButton = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.module.account.btn_register"));
        gbc.gridy++;
        gbc.insets = new Insets(20, 0, 0, 0);
        // A fill of NONE lets the button keep its natural width instead of stretching across the
        // column. The EAST anchor is still inherited.
        gbc.fill = GridBagConstraints.NONE;
        okButton.addActionListener(e -> {
            // All three checks must pass before any request is made. Otherwise only the generic
            // form error is shown.
            if (username.isValidUsername() && email.isValidEmail() && password.isValidPassword()) {
                ApiHoos api = new ApiHoos();
                HttpResponse result = api.addUser(username.getText(), email.getText(), password.getText());
                try {
                    // On success a new ModuleAuthentication draws its full page, and the success
                    // text is shown through that module rather than through this panel's error
                    // label.
                    if (result.getStatusCode() == 200) {
                        ModuleAuthentication auth = new ModuleAuthentication();
                        auth.printFullPage();
                        auth.showSuccess(GlobalVariables.appLanguage.getProperty("app.module.account.SUCCESS_SIGNUP_USER_SAVE"));
                    } else {
                        // The server's message code becomes a localization key by prefixing it.
                        // For example, ERROR_SIGNUP_USER_EXISTS is looked up as
                        // app.module.account.ERROR_SIGNUP_USER_EXISTS. A code that matches no case
                        // leaves the error label unchanged.
                        String message = result.getResponseBodyAsJson().get("message").asText();
                        switch (message) {
                            case "ERROR_SIGNUP_USER_EXISTS",
                                 "ERROR_SIGNUP_USER_SAVE",
                                 "ERROR_SIGNUP_USER_NOSEND_EMAIL_VALIDATION",
                                 "ERROR_SIGNUP_USER_EMAIL_VALIDATION",
                                 "ERROR_SIGNUP_UNKNOWN_ERROR",
                                 "ERROR_SIGNUP_FORM_INCORRECT" ->
                                    textError.showError(GlobalVariables.appLanguage.getProperty("app.module.account." + message));
                            // This code reads its text from the app.global key space rather than
                            // from the account keys.
                            case "HTTP_ERROR_NO_SERVER" ->
                                    textError.showError(GlobalVariables.appLanguage.getProperty("app.global.HTTP_ERROR_NO_SERVER"));
                        }
                    }
                } catch (Exception ex) {
                    // Any exception thrown while reading the status or the response body lands
                    // here and shows the communication error instead of a server-specific message.
                    textError.showError(GlobalVariables.appLanguage.getProperty("app.module.account.ERROR_COMMUNICATION_HTTP"));
                }
            } else {
                textError.showError(GlobalVariables.appLanguage.getProperty("app.module.account.ERROR_FORM_INCORRECT"));
            }
        });
        contentPanel.add(okButton, gbc);

        JLabel newAccount = new JLink(GlobalVariables.appLanguage.getProperty("app.module.account.link_authenticate"), e -> {
            try {
                ModuleAuthentication auth = new ModuleAuthentication();
                auth.printFullPage();
            } catch (IOException ex) {
                // The click callback cannot throw the checked IOException from printFullPage, so
                // the exception is rethrown unchecked.
                throw new RuntimeException(ex);
            }
        });
        newAccount.setFont(new Font("Arial", Font.BOLD, 14));
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20, 0, 50, 0);
        gbc.weightx = 1;
        gbc.weighty = 1;
        contentPanel.add(newAccount, gbc);

        // The content panel is added to a 400 by 340 GridBagLayout panel with default constraints,
        // which keeps the form centered inside that fixed size.
        completePanel.add(contentPanel);

        return completePanel;
    }
}
