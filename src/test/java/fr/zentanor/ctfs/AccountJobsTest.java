/*
 * Runs the account pages end to end through their Swing components, the way a user would, against
 * the server that ApiHoos calls. The API client is called directly only to prepare accounts,
 * tokens and second factors. Most tests register a fresh, randomly named user, so they do not
 * depend on each other's accounts. The private helpers at the bottom find components by type or by
 * their localized message text, set field text, and dispatch clicks and key events. Tests share
 * the state held in GlobalVariables and GlobalUI, so every test that signs in ends by returning to
 * the login page.
 */
package fr.zentanor.ctfs;

import static fr.zentanor.ctfs.StartedApp.button;
import static fr.zentanor.ctfs.StartedApp.find;
import static fr.zentanor.ctfs.StartedApp.onSwing;
import static fr.zentanor.ctfs.StartedApp.texts;
import static fr.zentanor.ctfs.StartedApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zentanor.ctfs.app.ConfigBdd;
import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.app.User;
import fr.zentanor.ctfs.hoos.ApiHoos;
import fr.zentanor.ctfs.hoos.HttpResponse;
import fr.zentanor.ctfs.modules.authentication.ModuleAuthentication;
import fr.zentanor.ctfs.modules.profil.CircleAvatar;
import fr.zentanor.ctfs.ui.GlobalUI;
import fr.zentanor.ctfs.ui.Toaster;
import fr.zentanor.ctfs.ui.themes.advanced.TitleBar.SearchBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The account jobs, run against the account server stand-in as a user would run them. */
class AccountJobsTest {
    /**
     * The one password given to every account these tests create. Sign-up succeeds with it, so it
     * passes the form's checks.
     */
    private static final String PASSWORD = "Secret-pass12";

    @BeforeAll
    static void start() throws Exception {
        StartedApp.start();
    }

    @Test
    void signUpShowsTheFormErrorThenLandsOnTheLoginPageThenRefusesTheSameName() throws Exception {
        // A fresh name, so the third attempt fails only because the second one saved this name.
        String name = unique();
        onSwing(() -> {
            loginPage();
            link("app.module.authentication.link_account");
            // A malformed email with otherwise valid fields makes the form error the only expected
            // failure.
            fill(name, "not-an-email", PASSWORD);
            click(GlobalUI.generalPanel, msg("app.module.account.btn_register"));
            assertTrue(page().contains(msg("app.module.account.ERROR_FORM_INCORRECT")));

            fill(name, name + "@example.org", PASSWORD);
            click(GlobalUI.generalPanel, msg("app.module.account.btn_register"));
            // A successful sign-up leads back to the login page with the success banner, which is
            // why both texts are checked together.
            assertTrue(page().containsAll(List.of(msg("app.module.authentication.title"), msg("app.module.account.SUCCESS_SIGNUP_USER_SAVE"))));

            // The same name is registered again from the sign-up page to reach the duplicate-user
            // refusal.
            link("app.module.authentication.link_account");
            fill(name, name + "@example.org", PASSWORD);
            click(GlobalUI.generalPanel, msg("app.module.account.btn_register"));
            assertTrue(page().contains(msg("app.module.account.ERROR_SIGNUP_USER_EXISTS")));
            return null;
        });
    }

    @Test
    void signInRefusesAWrongPasswordThenOpensTheMenusAndKeepsTheTokenForTheNextStart() throws Exception {
        String name = newUser();
        onSwing(() -> {
            loginPage();
            fill(name, "Wrong-pass12");
            click(GlobalUI.generalPanel, msg("app.module.authentication.btn_connect"));
            assertTrue(page().contains(msg("app.module.authentication.ERROR_SIGNIN_USER")));

            signIn(name);
            // A main menu with a positive preferred width is taken as the signed-in state. A width
            // of 0 means it is hidden, as later tests check.
            assertTrue(GlobalUI.mainMenu.getPreferredSize().width > 0);
            assertEquals(1, find(GlobalUI.titleBar, SearchBar.class).size());
            assertTrue(SwingUtilities.isDescendingFrom(GlobalUI.topMenu, GlobalUI.titleBar));

            // A new ConfigBdd replaces the shared one, and a new User signs in from the stored
            // token alone, as the next start of the program would.
            GlobalVariables.config = new ConfigBdd();
            User next = new User();
            next.connectionViaJwt();
            assertTrue(next.isFullAuthenticated());
            assertEquals(name, next.getUsername());
            signOut();
            return null;
        });
    }

    @Test
    void signInWithTheSecondFactorAsksTheCodeFirst() throws Exception {
        String name = newUser();
        String key = onSwing(() -> {
            // The token from a direct API sign-in is stored in the config before the second-factor
            // calls that follow.
            GlobalVariables.config.change("jwt", new ApiHoos().connectUser(name, PASSWORD).getResponseBodyAsJson().get("jwt").asText());
            String secret = new ApiHoos().activeA2f().getResponseBodyAsJson().get("key").asText();
            // Activation is confirmed with a code computed from the returned secret. The secret is
            // handed out of the block for the UI steps below.
            assertEquals(200, new ApiHoos().verifyA2f(totp(secret)).getStatusCode());
            return secret;
        });
        onSwing(() -> {
            loginPage();
            signIn(name);
            assertTrue(page().contains(msg("app.module.autha2f.title")));
            // The code page comes before the menus, so the main menu is still hidden.
            assertEquals(0, GlobalUI.mainMenu.getPreferredSize().width);

            // Each digit is shifted, so every digit differs from the right code.
            code(GlobalUI.generalPanel, wrong(totp(key)));
            click(GlobalUI.generalPanel, msg("app.module.autha2f.btn_validation"));
            assertTrue(page().contains(msg("app.module.autha2f.error_code")));

            code(GlobalUI.generalPanel, totp(key));
            click(GlobalUI.generalPanel, msg("app.module.autha2f.btn_validation"));
            assertTrue(GlobalVariables.user.isFullAuthenticated());
            assertTrue(GlobalUI.mainMenu.getPreferredSize().width > 0);
            signOut();
            return null;
        });
    }

    @Test
    void forgotPasswordRefusesAnUnknownAddressAndAcceptsAKnownOne() throws Exception {
        String name = newUser();
        onSwing(() -> {
            loginPage();
            link("app.module.authentication.link_forgot_password");
            fill("nobody-" + name + "@example.org");
            click(GlobalUI.generalPanel, msg("app.module.forgotpassword.btn_submit"));
            assertTrue(page().contains(msg("app.module.forgotpassword.ERROR_FORGOT_PASSWORD")));
            // Laying the frame out first gives the error label its real width before it is
            // compared with its preferred width.
            GlobalUI.frame.validate();
            JLabel error = find(GlobalUI.generalPanel, JLabel.class).stream().filter(l -> msg("app.module.forgotpassword.ERROR_FORGOT_PASSWORD").equals(l.getText())).findFirst().orElseThrow();
            assertTrue(error.getWidth() >= error.getPreferredSize().width, "the whole error shows");

            fill(name + "@example.org");
            click(GlobalUI.generalPanel, msg("app.module.forgotpassword.btn_submit"));
            assertTrue(page().containsAll(List.of(msg("app.module.authentication.title"), msg("app.module.forgotpassword.SUCCESS_FORGOT_PASSWORD"))));
            return null;
        });
    }

    @Test
    void theProfileSavesItsFieldsAndTurnsOnTheSecondFactor() throws Exception {
        String name = newUser();
        onSwing(() -> {
            loginPage();
            signIn(name);
            openProfile();
            // The profile page shows the signed-in user's name.
            assertTrue(page().contains(name));
            // Only the first field is filled, with a surname. It is read back after the page is
            // opened again.
            fill("Durand");
            AbstractButton save = button(GlobalUI.generalPanel, "Enregistrer mes informations");
            assertTrue(save.isEnabled());
            save.doClick();
            return null;
        });
        // The save toast is checked in a separate block after the click.
        assertTrue(onSwing(() -> toasts().contains("Vos informations ont bien été enregistrées")));
        onSwing(() -> {
            openProfile();
            assertEquals("Durand", find(GlobalUI.generalPanel, JTextField.class).get(0).getText());
            AbstractButton activate = button(GlobalUI.generalPanel, "Activer la double authentification");
            // The click is queued with invokeLater, so this block returns before the dialog opens.
            // shownDialog then waits for the dialog from outside.
            SwingUtilities.invokeLater(activate::doClick);
            return null;
        });
        JDialog otp = shownDialog();
        onSwing(() -> {
            // The dialog shows the secret on a line that starts with the localized key label. The
            // secret is taken as the text after the last space.
            String keyLine = texts(otp.getContentPane()).stream().filter(t -> t != null && t.startsWith(msg("app.module.profil.box_otp.manually.key"))).findFirst().orElseThrow();
            // The dialog must also show a non-empty image, found as a label icon wider than zero.
            assertTrue(find(otp.getContentPane(), JLabel.class).stream().anyMatch(l -> l.getIcon() != null && l.getIcon().getIconWidth() > 0));
            code(otp.getContentPane(), totp(keyLine.substring(keyLine.lastIndexOf(' ') + 1)));
            click(otp.getContentPane(), msg("app.module.profil.box_otp.btn_activation"));
            return null;
        });
        onSwing(() -> {
            assertFalse(otp.isVisible());
            assertTrue(toasts().contains(msg("app.module.profil.box_otp.success_toast")));
            // Once the second factor is on, its activation button is hidden.
            assertFalse(button(GlobalUI.generalPanel, "Activer la double authentification").isVisible());
            signOut();
            return null;
        });
    }

    @Test
    void aWrongLicenceKeyIsRefusedAndCannotBeActivated() throws Exception {
        String name = newUser();
        onSwing(() -> {
            loginPage();
            signIn(name);
            openProfile();
            List<JTextField> fields = find(GlobalUI.generalPanel, JTextField.class);
            // The last text field on the profile page receives a well-formed key that does not
            // belong to the account.
            fields.get(fields.size() - 1).setText("0123-4567-89AB-CDEF-0123-4567");
            return null;
        });
        onSwing(() -> {
            assertTrue(page().contains("La license est incorrecte"));
            // The refused key leaves the activation button disabled.
            assertFalse(button(GlobalUI.generalPanel, "Activer ma license").isEnabled());
            signOut();
            return null;
        });
    }

    @Test
    void signingOutClearsTheTokenAndTheProgramStillWorksWithoutAnAccount() throws Exception {
        String name = newUser();
        onSwing(() -> {
            loginPage();
            signIn(name);
            openProfile();
            click(GlobalUI.generalPanel, msg("app.module.profil.disconnect"));
            assertTrue(page().contains(msg("app.module.authentication.title")));
            // The token is read through a new ConfigBdd, so the check covers the stored value and
            // not only the shared object.
            assertEquals("", new ConfigBdd()._value("jwt"));
            assertEquals(0, GlobalUI.mainMenu.getPreferredSize().width);
            // The no-account link opens a confirmation dialog, so its click is queued like the
            // second-factor activation.
            SwingUtilities.invokeLater(() -> link("app.module.authentication.link_without_account"));
            return null;
        });
        JDialog box = shownDialog();
        onSwing(() -> {
            click(box.getContentPane(), msg("app.box.confirm.btn_ok"));
            // Continuing without an account still counts as fully authenticated and shows the main
            // menu.
            assertTrue(GlobalVariables.user.isFullAuthenticated());
            assertTrue(GlobalUI.mainMenu.getPreferredSize().width > 0);
            signOut();
            return null;
        });
    }

    @Test
    void onlyAWellFormedUnexpiredTokenIsAccepted() throws Exception {
        // This test calls no Swing code, so it runs outside onSwing.
        String token = new ApiHoos().connectUser(newUser(), PASSWORD).getResponseBodyAsJson().get("jwt").asText();
        assertTrue(GlobalVariables.jwt.validateJwtToken(token));
        String[] parts = token.split("\\.");
        // The header and signature are kept while the payload is replaced by one whose exp is 1
        // second after the epoch. The token is refused either way.
        String expired = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"username\":\"x\",\"exp\":1}".getBytes()) + "." + parts[2];
        assertFalse(GlobalVariables.jwt.validateJwtToken(expired));
        // A token with only two dot-separated parts must be refused.
        assertFalse(GlobalVariables.jwt.validateJwtToken(parts[0] + "." + parts[1]));
        assertFalse(GlobalVariables.jwt.validateJwtToken(""));
        assertFalse(GlobalVariables.jwt.validateJwtToken(null));
    }

    @Test
    void everyServerCodeThePagesShowHasItsMessage() {
        // Each entry is a message key without its "app.module." prefix. Properties.getProperty
        // returns null for a missing key, so assertNotNull names the code whose message is absent.
        for (String code : List.of("authentication.ERROR_SIGNIN_EMAIL_NOT_VALIDATED", "authentication.ERROR_SIGNIN_USER",
                "authentication.ERROR_SIGNIN_FORM_INCORRECT", "authentication.ERROR_COMMUNICATION_HTTP",
                "account.ERROR_SIGNUP_USER_EXISTS", "account.ERROR_SIGNUP_USER_SAVE", "account.ERROR_SIGNUP_USER_NOSEND_EMAIL_VALIDATION",
                "account.ERROR_SIGNUP_USER_EMAIL_VALIDATION", "account.ERROR_SIGNUP_UNKNOWN_ERROR", "account.ERROR_SIGNUP_FORM_INCORRECT",
                "account.ERROR_COMMUNICATION_HTTP", "forgotpassword.ERROR_FORGOT_PASSWORD", "forgotpassword.ERROR_COMMUNICATION_HTTP")) {
            assertNotNull(msg("app.module." + code), code);
        }
        assertNotNull(msg("app.global.HTTP_ERROR_NO_SERVER"));
    }

    @Test
    void withNoServerTheLoginPageSaysSo() throws Exception {
        String url = GlobalVariables.appProperties.getProperty("app.hoos.url");
        // Points the client at an address where nothing answers. The real URL is restored in
        // finally, so the tests that share the program still reach the server.
        GlobalVariables.appProperties.setProperty("app.hoos.url", "http://localhost:1/api");
        try {
            HttpResponse answer = new ApiHoos().connectUser("someone", PASSWORD);
            // With no server, the client answers with status 0 and a JSON body whose message is
            // the error code. The login page then shows that code's localized text.
            assertEquals(0, answer.getStatusCode());
            assertEquals("HTTP_ERROR_NO_SERVER", answer.getResponseBodyAsJson().get("message").asText());
            onSwing(() -> {
                loginPage();
                signIn("someone");
                assertTrue(page().contains(msg("app.global.HTTP_ERROR_NO_SERVER")));
                // The failed sign-in leaves the user without a username.
                assertNull(GlobalVariables.user.getUsername());
                return null;
            });
        } finally {
            GlobalVariables.appProperties.setProperty("app.hoos.url", url);
        }
    }

    // ---- the user's gestures ----

    private static String msg(String key) {
        return GlobalVariables.appLanguage.getProperty(key);
    }

    private static String unique() {
        // "u" plus the first 8 characters of a random UUID, so 9 characters in all, such as
        // "u3f2a9b1c".
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    private static String newUser() {
        String name = unique();
        // The account is created through the API, and the status 200 check makes a failed
        // registration stop the test here.
        assertEquals(200, new ApiHoos().addUser(name, name + "@example.org", PASSWORD).getStatusCode());
        return name;
    }

    /** The page's labels, buttons and shown banners. */
    private static List<String> page() {
        List<String> texts = texts(GlobalUI.generalPanel);
        // Text areas are added only while they are showing, so hidden banners do not count as page
        // text.
        find(GlobalUI.generalPanel, JTextArea.class).stream().filter(Component::isShowing).forEach(a -> texts.add(a.getText()));
        return texts;
    }

    private static void loginPage() throws Exception {
        // The stored token is cleared first, so the page does not resume a previous session.
        GlobalVariables.config.change("jwt", "");
        GlobalUI.switchOnNotConnected();
        new ModuleAuthentication().printFullPage();
    }

    private static void signIn(String name) {
        // Fills the first two fields of the login page with the name and the shared password.
        fill(name, PASSWORD);
        click(GlobalUI.generalPanel, msg("app.module.authentication.btn_connect"));
    }

    private static void signOut() throws Exception {
        // Returning to the login page clears the token and switches the UI to the signed-out
        // state, which is all that signing out needs here.
        loginPage();
    }

    private static void openProfile() {
        CircleAvatar avatar = find(GlobalUI.topMenu, CircleAvatar.class).get(0);
        // A MOUSE_CLICKED event at (5, 5) on the first avatar in the top menu, since the avatar
        // reacts to mouse events.
        avatar.dispatchEvent(new MouseEvent(avatar, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
    }

    /** Types the values into the page's fields, in their order. */
    private static void fill(String... values) {
        List<JTextField> fields = find(GlobalUI.generalPanel, JTextField.class);
        for (int i = 0; i < values.length; i++) {
            // Fields past the values given are left as they are. Passing more values than there
            // are fields throws IndexOutOfBoundsException.
            fields.get(i).setText(values[i]);
        }
    }

    /** Types a code into the six one-digit boxes, as keys would. */
    private static void code(Container container, String code) {
        List<JTextField> boxes = find(container, JTextField.class);
        for (int i = 0; i < 6; i++) {
            // Puts one digit in each of the first six fields. The code must have at least 6
            // characters.
            boxes.get(i).setText(code.substring(i, i + 1));
        }
        JTextField last = boxes.get(5);
        // setText fires no key events, so one KEY_RELEASED on the sixth box carrying its digit
        // makes key listeners react as if the last key had been typed.
        last.dispatchEvent(new KeyEvent(last, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, code.charAt(5)));
    }

    private static String wrong(String code) {
        StringBuilder other = new StringBuilder();
        for (char c : code.toCharArray()) {
            // Adds 1 to each digit, wrapping 9 to 0, so "095" becomes "106".
            other.append((char) ('0' + (c - '0' + 1) % 10));
        }
        return other.toString();
    }

    private static void click(Container container, String text) {
        // Finds the button by its text and fires its action as a real press would.
        button(container, text).doClick();
    }

    private static void link(String key) {
        // The link is the label whose text equals the localized message. orElseThrow fails the
        // test if the page has no such link.
        JLabel link = find(GlobalUI.generalPanel, JLabel.class).stream().filter(l -> msg(key).equals(l.getText())).findFirst().orElseThrow();
        link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
    }

    private static List<String> toasts() {
        // Toasts live in the frame's layered pane, not in the page panel, so they are searched
        // there.
        return find(GlobalUI.frame.getLayeredPane(), Toaster.class).stream().map(Toaster::getText).toList();
    }

    /** The dialog box that comes up. */
    private static JDialog shownDialog() throws Exception {
        // Looks for the first JDialog that is showing among all the program's windows, or null if
        // there is none.
        Callable<JDialog> showing = () -> onSwing(() -> Arrays.stream(Window.getWindows())
                .filter(window -> window instanceof JDialog && window.isShowing()).map(JDialog.class::cast).findFirst().orElse(null));
        // Polls until a dialog shows, then looks it up once more to return it.
        waitFor(() -> showing.call() != null);
        return showing.call();
    }

    private static String totp(String secret) throws Exception {
        Process p = new ProcessBuilder("python3", "stubs/hoos_server.py", "--totp", secret).start();
        // The child's output is read before waitFor, so the child cannot stall on a full output
        // pipe. A non-zero exit fails the test instead of returning a bad code.
        String code = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return code;
    }
}
