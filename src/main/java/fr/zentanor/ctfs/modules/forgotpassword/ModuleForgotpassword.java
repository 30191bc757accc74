/*
 * Builds the full-panel page that asks for an email address and requests a password reset through
 * ApiHoos. The submit listener checks the address locally and then sends the request. On HTTP 200
 * it replaces the page with the authentication page and its success message; on any other status
 * it maps the server's message code to a localized text in the error label. A link under the
 * button returns to the authentication page without sending anything.
 */
package fr.zentanor.ctfs.modules.forgotpassword;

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

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModuleForgotpassword extends AbstractModule {

    public ModuleForgotpassword() {
        priority = 1000;
        name = "forgotpassword";
        iconMenu = null;
        description = "";
        textMenu = null;
        fullPanel  = true;
        fullPanelClosable = false;
    }

    @Override
    public JComponent printContentPage() {
        // The outer panel caps the size at 480x340 and centres the content column, which the
        // 400-wide field sets and a longer error widens.
        JPanel completePanel = new JPanel(new GridBagLayout());

        completePanel.setPreferredSize(new Dimension(480, 340));
        completePanel.setMaximumSize(new Dimension(480, 340));

        JPanel contentPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every row, and GridBagLayout copies it on each add.
        // Any field not reassigned keeps its last value, so weighty stays 1.0 on every row and the
        // button row inherits the EAST anchor from the email row.
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel text = new JH1(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.title"));
        text.setFont(new Font("Arial", Font.BOLD, 28));
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        contentPanel.add(text, gbc);

        JError textError = new JError();
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets( 0, 0, 20, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        contentPanel.add(textError, gbc);

        JEmail email = new JEmail(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.label_field_email") + " *");
        // The 400-pixel width sets the column width, and HORIZONTAL fill makes the field span the
        // whole column.
        email.setPreferredSize(new Dimension(400, 48));
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;

        contentPanel.add(email, gbc);

        PrettyButton okButton = new PrettyButton(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.btn_submit"));

        gbc.gridy++;
        gbc.insets = new Insets(20, 0, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        // With fill NONE and the inherited EAST anchor, the 240-pixel button lines up with the
        // right edge of the email field.
        okButton.setPreferredSize(new Dimension(240, 50));
        okButton.addActionListener(e -> {
            // An invalid address never reaches the server; only the form error is shown.
            if (email.isValidEmail()) {
                ApiHoos api = new ApiHoos();
                // The request runs inside the listener, on the Swing event thread.
                HttpResponse result = api.forgotPassword(email.getText());
                try {
                    if (result.getStatusCode() == 200) {
                        // A fresh ModuleAuthentication draws its page and then shows the message;
                        // if either step throws, the catch below shows the communication error
                        // instead.
                        ModuleAuthentication auth = new ModuleAuthentication();
                        auth.printFullPage();
                        auth.showSuccess(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.SUCCESS_FORGOT_PASSWORD"));
                    } else {
                        // Any exception while reading the body ends in the catch. A message code
                        // other than the two cases leaves the error label as it was, because the
                        // switch has no default.
                        String message = result.getResponseBodyAsJson().get("message").asText();
                        switch (message) {
                            case "ERROR_FORGOT_PASSWORD" ->
                                    textError.showError(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword."+message));
                            // This code is looked up under the global prefix, and the other code
                            // under this module's prefix.
                            case "HTTP_ERROR_NO_SERVER" ->
                                    textError.showError(GlobalVariables.appLanguage.getProperty("app.global."+message));
                        }
                    }
                } catch (Exception ex) {
                    textError.showError(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.ERROR_COMMUNICATION_HTTP"));
                }
            } else {
                textError.showError(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.ERROR_FORM_INCORRECT"));
            }
        });
        contentPanel.add(okButton, gbc);


        JLabel newAccount = new JLink(GlobalVariables.appLanguage.getProperty("app.module.forgotpassword.link_authenticate"), e -> {
            try {
                ModuleAuthentication auth = new ModuleAuthentication();
                auth.printFullPage();
            } catch (IOException ex) {
                // This listener rethrows the IOException from printFullPage as unchecked, whereas
                // the submit path catches it and shows an error.
                throw new RuntimeException(ex);
            }
        });
        newAccount.setFont(new Font("Arial", Font.BOLD, 14));

        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        // The 50-pixel bottom inset leaves space under the link, and the WEST anchor puts it at
        // the left edge of the column.
        gbc.insets = new Insets(20, 0, 50, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        contentPanel.add(newAccount, gbc);

        completePanel.add(contentPanel);

        return completePanel;
    }

}
