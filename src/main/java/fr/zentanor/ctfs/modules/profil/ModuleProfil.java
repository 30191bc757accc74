/*
 * Builds the profile page module: a left column with the user name, a round avatar, a sign-in or
 * sign-out button and, when needed, a two-factor activation button, plus a personal details form
 * and a license block when a user name is known. printContentPage first fetches the current user's
 * details through ApiHoos and stores each value in an AtomicReference, then lays the panels out
 * with GridBagLayout. The save and activation buttons call ApiHoos again from their handlers and
 * report the outcome with a Toaster. The same references are handed to ChangeListener objects for
 * each field, so the listeners and the handlers share the last saved values. Avatar images come
 * from Gravatar, with a different call when the config flag not_use_authentication is "true".
 */
package fr.zentanor.ctfs.modules.profil;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.User;
import fr.zentanor.ctfs.fs.openHttp;
import fr.zentanor.ctfs.gravatar.Gravatar;
import fr.zentanor.ctfs.hoos.ApiHoos;
import fr.zentanor.ctfs.hoos.HttpResponse;
import fr.zentanor.ctfs.modules.AbstractModule;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.Toaster;
import fr.zentanor.ctfs.ui.components.box.OtpBoxActivation;
import fr.zentanor.ctfs.ui.components.button.PrettyButton;
import fr.zentanor.ctfs.ui.components.link.JLink;
import fr.zentanor.ctfs.ui.components.text.JText;
import fr.zentanor.ctfs.ui.components.text.JTextLicense;
import fr.zentanor.ctfs.ui.events.ChangeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

/**
 * Module whose page, menu icon and button are built on demand from the global user, config and
 * language state, so each build reflects that state at the moment of the call.
 */
public class ModuleProfil extends AbstractModule {
    /**
     * Menu text and description are read from the language properties when the module is
     * constructed, so they keep the language loaded at that point.
     */
    public ModuleProfil() {
        this.priority = 1;
        this.name = "profil";
        this.iconMenu = "anonymous_user";
        fullPanel = true;
        textMenu = GlobalVariables.appLanguage.getProperty("app.module.profil.textMenu");
        description = GlobalVariables.appLanguage.getProperty("app.module.profil.description");
    }

    public Boolean isInMenuTop() {
        return true;
    }

    // Visuel du contenu de la page
    public JComponent printContentPage() throws IOException {
        // Préparation des variables et appels API
        ApiHoos api = new ApiHoos();
        // Values are held in AtomicReference because the button lambdas may only capture
        // effectively final locals yet must replace these values after a save; each starts empty
        // except the two-factor flag, which starts at "0".
        AtomicReference<String> strFirstname = new AtomicReference<>("");
        AtomicReference<String> strLastname = new AtomicReference<>("");
        AtomicReference<String> strSchool = new AtomicReference<>("");
        AtomicReference<String> strCompany = new AtomicReference<>("");
        AtomicReference<String> strA2fActived = new AtomicReference<>("0");
        AtomicReference<String> strLicense = new AtomicReference<>("");

        // The details call runs only when a user name is known; otherwise every reference keeps
        // its default and the right-hand panels below are not built at all.
        if (GlobalVariables.user.getUsername() != null) {
            // The request is made before any component exists, so its values seed the form fields
            // and the two-factor check further down.
            HttpResponse result = api.myInformations();
            // A missing field reads as empty; a failure while reading the JSON (missing "data") is
            // swallowed and leaves the fields at their defaults, so the page still renders.
            try {
                // Any status other than 200 leaves the defaults in place, for example a 401 gives
                // empty fields and a "0" two-factor flag.
                if (result.getStatusCode() == 200) {
                    // Each field reparses the response body via getResponseBodyAsJson.
                    strFirstname.set(result.getResponseBodyAsJson().get("data").path("firstname").asText());
                    strLastname.set(result.getResponseBodyAsJson().get("data").path("lastname").asText());
                    strSchool.set(result.getResponseBodyAsJson().get("data").path("school").asText());
                    strCompany.set(result.getResponseBodyAsJson().get("data").path("company").asText());
                    strA2fActived.set(result.getResponseBodyAsJson().get("data").path("a2f_actived").asText());
                    strLicense.set(result.getResponseBodyAsJson().get("data").path("license").asText());
                }
            } catch (Exception ignored) {}
        }

        JPanel completePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        // gbc is reused for every column added to completePanel and its insets are never changed,
        // so each column gets the same 50-pixel top margin.
        gbc.insets = new Insets(50, 5, 5, 5);

        // Panneau de gauche
        JPanel leftPanel = new JPanel(new GridBagLayout());
        leftPanel.setSize(new Dimension(240, 400));
        // When all three columns exist their horizontal weights are 1, 1 and 0.5, so extra width
        // is split in that ratio and the third column gets 0.5 / 2.5, one fifth of it.
        gbc.weightx = 1;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        completePanel.add(leftPanel, gbc);

        // Panneau de droite pour le changement d'informations personnelles
        if (GlobalVariables.user.getUsername() != null) {
            // rightGbc keeps gridx 0 and only its gridy is advanced, which stacks every component
            // of this panel in one column in the order added.
            GridBagConstraints rightGbc = new GridBagConstraints();

            rightGbc.gridx = 0;
            rightGbc.weightx = 1;
            rightGbc.fill = GridBagConstraints.HORIZONTAL;
            rightGbc.anchor = GridBagConstraints.WEST;
            rightGbc.insets = new Insets(10, 10, 10, 10);

            JPanel rightPanel = new JPanel(new GridBagLayout());
            rightPanel.setSize(new Dimension(300, 400));


            rightGbc.gridy = 0;
            JLabel usernameLabel = new JLabel("Informations personnelles");
            usernameLabel.setFont(new Font("Arial", Font.BOLD, 20));
            rightPanel.add(usernameLabel, rightGbc);

            rightGbc.gridy+=1;
            JText lastname = new JText(GlobalVariables.appLanguage.getProperty("app.module.profil.lastname"));
            lastname.setText(strLastname.get());
            lastname.setLimit(40);
            rightPanel.add(lastname, rightGbc);

            rightGbc.gridy+=1;
            JText firstname = new JText(GlobalVariables.appLanguage.getProperty("app.module.profil.firstname"));
            firstname.setText(strFirstname.get());
            firstname.setLimit(40);
            rightPanel.add(firstname, rightGbc);

            rightGbc.gridy+=1;
            JText school = new JText(GlobalVariables.appLanguage.getProperty("app.module.profil.school"));
            school.setText(strSchool.get());
            school.setLimit(80);
            rightPanel.add(school, rightGbc);

            rightGbc.gridy+=1;
            JText company = new JText(GlobalVariables.appLanguage.getProperty("app.module.profil.society"));
            company.setText(strCompany.get());
            company.setLimit(80);
            rightPanel.add(company, rightGbc);

            rightGbc.gridy+=1;
            PrettyButton validInfos = new PrettyButton("Enregistrer mes informations");
            // The save button starts disabled with the disabled background colour; the
            // ChangeListener objects created below receive it together with each field.
            validInfos.setEnabled(false);
            validInfos.setBackgroundColor(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.btn.background.disabled")));
            validInfos.addActionListener(e -> {
                // This runs in the action listener, so the request is sent from the Swing event
                // thread; the four values go in the order last name, first name, school, company.
                HttpResponse result = api.pushMyInformations(lastname.getText(),firstname.getText(),school.getText(),company.getText());
                // Si pas d'erreur
                if(result.getStatusCode() == 200) {
                    // After a 200 the references take the sent text, so the ChangeListener objects
                    // sharing them now hold the saved values, and the button is disabled again.
                    strFirstname.set(firstname.getText());
                    strLastname.set(lastname.getText());
                    strSchool.set(school.getText());
                    strCompany.set(company.getText());
                    validInfos.setEnabled(false);

                    // Toasters are shown through invokeLater, which queues them to run after the
                    // current event has finished.
                    SwingUtilities.invokeLater(() -> {
                        Toaster toaster = new Toaster("Vos informations ont bien été enregistrées", new Color(44, 44, 61, 180), new Color(95,96,110));
                        toaster.display();
                    });
                    return;
                }
                // On any other status the references keep their previous values and the button
                // stays as it was, so the same data can be sent again.
                SwingUtilities.invokeLater(() -> {
                    Toaster toaster = new Toaster("Une erreur est survenue", new Color(249, 118, 128, 200), new Color(207,98,110));
                    toaster.display();
                });
            });

            validInfos.setFont(new Font("Arial", Font.BOLD, 14));
            rightPanel.add(validInfos, rightGbc);

            rightGbc.gridy+=1;
            // A last empty panel with weighty 1 takes all the spare height, which keeps the rows
            // above packed at the top.
            rightGbc.weighty = 1;
            rightPanel.add(new JPanel(), rightGbc);

            // Écoute des changements dans les champs
            new ChangeListener(lastname.getTextField(), strLastname, validInfos);
            new ChangeListener(firstname.getTextField(), strFirstname, validInfos);
            new ChangeListener(school.getTextField(), strSchool, validInfos);
            new ChangeListener(company.getTextField(), strCompany, validInfos);

            // Visuel de droite 2, classement et licence
            GridBagConstraints rightGbc2 = new GridBagConstraints();

            // Every component of rightPanel2 uses gridx 3, so they still form a single column;
            // only gridy and the insets change from row to row.
            rightGbc2.gridx = 3;
            rightGbc2.weightx = 1;
            rightGbc2.fill = GridBagConstraints.HORIZONTAL;
            rightGbc2.anchor = GridBagConstraints.WEST;
            rightGbc2.insets = new Insets(10, 10, 10, 10);

            JPanel rightPanel2 = new JPanel(new GridBagLayout());


            rightGbc2.gridy = 0;
            JLabel scoreLabel = new JLabel("Score / Classement");
            scoreLabel.setFont(new Font("Arial", Font.BOLD, 20));
            rightPanel2.add(scoreLabel, rightGbc2);


            rightGbc2.gridy+=1;
            rightGbc2.insets = new Insets(5,10,10,10);
            JLabel nbFlags = new JLabel("<html><b>Challenges validés :</b> n/c</html>");
            nbFlags.setFont(new Font("Arial", Font.PLAIN, 14));
            rightPanel2.add(nbFlags, rightGbc2);

            rightGbc2.gridy+=1;
            // The 60-pixel bottom inset sets the gap between the score rows and the separator
            // above the license block.
            rightGbc2.insets = new Insets(5,10,60,10);
            JLabel rankLabel = new JLabel("<html><b>Classement :</b> n/c</html>");
            rankLabel.setFont(new Font("Arial", Font.PLAIN, 14));
            rightPanel2.add(rankLabel, rightGbc2);

            rightGbc2.insets = new Insets(20,10,20,10);
            rightGbc2.gridy+=1;
            JSeparator separator = new JSeparator();
            separator.setForeground(GlobalVariables.color._value("default:border"));
            rightPanel2.add(separator, rightGbc2);

            rightGbc2.insets = new Insets(10,10,0,10);
            rightGbc2.gridy+=1;
            JLabel licenseLabel = new JLabel("License");
            licenseLabel.setFont(new Font("Arial", Font.BOLD, 20));
            rightPanel2.add(licenseLabel, rightGbc2);

            JTextLicense license = new JTextLicense(GlobalVariables.appLanguage.getProperty("app.module.profil.license"));
            license.setText(strLicense.get());
            license.setAccount(GlobalVariables.user.getUsername());

            // The license component is given its own information label, which is then added as a
            // separate row under the license field.
            license.setInfoLicense(new JLabel());
            rightGbc2.gridy+=1;
            rightPanel2.add(license, rightGbc2);
            license.setText(strLicense.get());

            rightGbc2.gridy+=1;
            rightPanel2.add(license.getInfoLicense(), rightGbc2);


            rightGbc2.gridy+=1;
            rightGbc2.insets = new Insets(7,10,0,10);
            PrettyButton validLicense = new PrettyButton("Activer ma license");
            validLicense.setBackgroundColor(Color.decode(GlobalVariables.appProperties.getProperty("app.ui.btn.background.disabled")));
            // Same flow as the details button: a 200 stores the sent key in strLicense and
            // disables the button, any other status shows the error toaster and leaves both
            // unchanged.
            validLicense.addActionListener(e -> {
                HttpResponse result = api.pushMyLicense(license.getText());
                // Si pas d'erreur
                if(result.getStatusCode() == 200) {
                    strLicense.set(license.getText());
                    validLicense.setEnabled(false);

                    SwingUtilities.invokeLater(() -> {
                        Toaster toaster = new Toaster("Votre license a bien été enregistrée", new Color(44, 44, 61, 180), new Color(95,96,110));
                        toaster.display();
                    });
                    return;
                }
                SwingUtilities.invokeLater(() -> {
                    Toaster toaster = new Toaster("Une erreur est survenue", new Color(249, 118, 128, 200), new Color(207,98,110));
                    toaster.display();
                });
            });

            validLicense.setFont(new Font("Arial", Font.BOLD, 14));
            rightPanel2.add(validLicense, rightGbc2);

            rightGbc2.gridy+=1;
            rightGbc2.weighty = 1;
            rightGbc2.insets = new Insets(10,10,0,10);
            rightPanel2.add(new JPanel(), rightGbc2);

            // Unlike the form fields, this listener gets a specific control: for an event whose
            // source is a ChangeListener, it sets that listener's success from
            // license.isValidLicense().
            ChangeListener listenControl = new ChangeListener(license.getTextField(), strLicense, validLicense);
            listenControl.setSpecificControl(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(e.getSource() instanceof ChangeListener) {
                        ((ChangeListener) e.getSource()).setSuccess(license.isValidLicense());
                    }
                }
            });
            // Set after the listener is attached, so the button ends disabled whatever state the
            // setup above left it in.
            validLicense.setEnabled(false);

            // Ajout de la partie de droite
            gbc.weightx = 1D;
            gbc.weighty = 1D;
            // The details form goes in column 1 with full weight in both directions, and the
            // license panel in column 2 with half the horizontal weight.
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            completePanel.add(rightPanel, gbc);

            gbc.weightx = 0.5;
            gbc.weighty = 0.1;
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            completePanel.add(rightPanel2, gbc);

        }


        // leftGbc uses fill NONE with anchor CENTER, so each row of the left column keeps its
        // preferred size and is centred horizontally.
        GridBagConstraints leftGbc = new GridBagConstraints();

        leftGbc.gridx = 0;
        leftGbc.gridy = 0;
        leftGbc.anchor = GridBagConstraints.CENTER;
        leftGbc.insets = new Insets(10, 10, 10, 10);
        leftGbc.weightx = 0.1;
        leftGbc.fill = GridBagConstraints.NONE;

        // Titre du panneau
        String username = GlobalVariables.appLanguage.getProperty("app.module.profil.default_username");
        // With no user name the title falls back to the default user name text from the language
        // properties.
        if(GlobalVariables.user.getUsername() != null) username = GlobalVariables.user.getUsername();
        JLabel usernameLabel = new JLabel(username);
        usernameLabel.setFont(new Font("Arial", Font.BOLD, 20));
        leftPanel.add(usernameLabel, leftGbc);


        // Avatar
        leftGbc.gridy+=1;
        // The avatar is fetched at 120 by 120 through getIconWithSize, so it follows the same
        // authentication switch as the menu icon.
        CircleAvatar circleAvatar = new CircleAvatar(this.getIconWithSize(120, 120), GlobalVariables.color._value("searchbar:background:hover"), 200);
        circleAvatar.setPreferredSize(new Dimension(200, 160));
        leftPanel.add(circleAvatar, leftGbc);

        // Lien gravatar
        if (GlobalVariables.user.getUsername() != null) {
            // The negative top inset pulls the gravatar link up toward the avatar above it.
            leftGbc.insets = new Insets(-10, 10, 10, 10);
            leftGbc.gridy+=1;
            JLink gravatarLink = new JLink(GlobalVariables.appLanguage.getProperty("app.module.profil.link_gravatar"), e -> openHttp.goToUrl("https://gravatar.com/profile"));
            gravatarLink.setFont(new Font("Arial", Font.BOLD, 12));
            leftPanel.add(gravatarLink, leftGbc);
        }
        // leftGbc keeps its values between adds, so the inset is restored here; otherwise the -10
        // would also apply to every row below.
        leftGbc.insets = new Insets(10, 10, 10, 10);


        // Bouton de déconnexion
        leftGbc.gridy+=1;

        Color colorLink;
        String textLink;
        // When not_use_authentication is "true" the button reads as a sign-in action in the
        // primary colour, otherwise as sign-out in the secondary colour; the click handler is the
        // same in both cases.
        if(GlobalVariables.config._value("not_use_authentication").equals("true")) {
            textLink = GlobalVariables.appLanguage.getProperty("app.module.profil.goto_connect");
            colorLink = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.primary.color"));
        }else{
            textLink = GlobalVariables.appLanguage.getProperty("app.module.profil.disconnect");
            colorLink = Color.decode(GlobalVariables.appProperties.getProperty("app.ui.secondary.color"));
        }
        PrettyButton disconnect = new PrettyButton(textLink);
        disconnect.setBackgroundColor(colorLink);
        disconnect.setPreferredSize(new Dimension(160, 45));
        disconnect.addActionListener(e -> {
            // Déconnexion
            try {
                // The stored token is cleared and the global user replaced before the UI switches,
                // so the screens that follow read an already reset GlobalVariables.
                GlobalVariables.config.change("jwt", "");
                GlobalVariables.user = new User();
                GlobalUI.switchOnNotConnected();
                GlobalUI.changeModule("authentication");

            } catch (IOException | FontFormatException | URISyntaxException | UnsupportedLookAndFeelException ex) {
                // An ActionListener cannot throw checked exceptions, so a failure in any of these
                // steps is rethrown unchecked.
                throw new RuntimeException(ex);
            }
        });
        disconnect.setFont(new Font("Arial", Font.BOLD, 14));
        leftPanel.add(disconnect, leftGbc);

        // Activation de la double authentification
        if((GlobalVariables.user.getUsername() != null) && strA2fActived.get().equals("0")) {
            leftGbc.gridy+=1;
            PrettyButton enableA2F = new PrettyButton("Activer la double authentification");
            enableA2F.setPreferredSize(new Dimension(260, 45));

            enableA2F.addActionListener(e -> {
                try {

                    // Any exception from this call or from reading the response falls through the
                    // catch to the error toaster below, the same as a non-200 status.
                    HttpResponse result = api.activeA2f();

                    // Si pas d'erreur
                    if(result.getStatusCode() == 200) {

                            // The callback hides the button after activation; a failed call, another
                            // status or a response without "image" or "key" shows the error toaster.
                            new OtpBoxActivation(result.getResponseBodyAsJson().get("image").asText(), result.getResponseBodyAsJson().get("key").asText(), evt -> {
                                enableA2F.setVisible(false);
                            });
                            return;
                    }

                } catch (Exception ignored) {}
                SwingUtilities.invokeLater(() -> {
                    Toaster toaster = new Toaster("Une erreur est survenue", new Color(249, 118, 128, 200), new Color(207,98,110));
                    toaster.display();
                });

            });
            enableA2F.setFont(new Font("Arial", Font.BOLD, 14));
            leftPanel.add(enableA2F, leftGbc);
        }

        leftGbc.gridy+=1;
        // This filler with weighty 1 takes the spare height and pushes all left-column rows to the
        // top of leftPanel.
        leftGbc.weighty = 1.0d;
        leftPanel.add(new JPanel(), leftGbc);

        leftGbc.gridy+=1;
        // gbc still holds its last values here: column 2 with weightx 0.5 when a user name is
        // known, or column 0 with weightx 1 otherwise.
        completePanel.add(new JPanel(), gbc);

        return completePanel;
    }

    // Icone du bouton
    public ImageIcon getIcon() throws IOException {
        // The menu icon uses the same avatar source as the page, at 30 by 30.
        return getIconWithSize(30, 30);
    }

    // Icone du bouton avec taille
    public ImageIcon getIconWithSize(Integer width, Integer height) throws IOException {
        Gravatar avatar = new Gravatar();
        // With the flag at "true" the image comes from getAvatarNotAuth, otherwise from getAvatar;
        // both receive the requested width and height.
        if(GlobalVariables.config._value("not_use_authentication").equals("true")) {
            return avatar.getAvatarNotAuth(width, height);
        }
        return avatar.getAvatar(width, height);
    }


    // Bouton cliquable du module
    public JButton getButtonIcon() throws IOException {
        // The 30 by 30 icon is wrapped in a CircleAvatar; the 50-pixel empty left border sits
        // inside the 82 by 32 preferred size, leaving 32 pixels of width past it.
        CircleAvatar circleAvatar = new CircleAvatar(getIcon(), GlobalVariables.color._value("searchbar:background:hover"), 40);
        circleAvatar.setPreferredSize(new Dimension(82, 32));
        circleAvatar.setBorder(new EmptyBorder(0, 50, 0, 0));
        return  circleAvatar;
    }
}
