/*
 * Checks the custom text fields in isolation: the characters and lengths each one accepts, the
 * password strength label, licence key formatting, and layout invalidation passing up to the
 * window. Each test builds fresh components inside StartedApp.onSwing. The type helper feeds text
 * one character at a time through replaceSelection, the same path a keystroke takes, so each
 * field's document filters judge every character separately.
 */
package fr.zentanor.ctfs;

import fr.zentanor.ctfs.app.License;
import fr.zentanor.ctfs.ui.components.progressbar.JPasswordStrength;
import fr.zentanor.ctfs.ui.components.text.JEmail;
import fr.zentanor.ctfs.ui.components.text.JPassword;
import fr.zentanor.ctfs.ui.components.text.JText;
import fr.zentanor.ctfs.ui.components.text.JTextLicense;
import fr.zentanor.ctfs.ui.components.text.JUsername;

import org.junit.jupiter.api.Test;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.*;

class FieldsTest {

    /** Types the text key by key, as a key typed in the field does. */
    static void type(JTextComponent field, String text) {
        for (char typed : text.toCharArray()) {
            // Each character replaces the current selection, or is inserted at the caret when
            // nothing is selected, and passes through the document filter on its own.
            field.replaceSelection(String.valueOf(typed));
        }
    }

    @Test
    void usernameEmailAndLimitedFieldsKeepToTheirCharactersAndLengths() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            JUsername username = new JUsername("u");
            // The underscore, space and exclamation mark are dropped, leaving "abc".
            type(username.getTextField(), "a_b c!");
            assertEquals("abc", username.getText());
            assertTrue(username.isValidUsername());
            username.setText("ab");
            assertFalse(username.isValidUsername());
            // Typing stops taking characters at 20: "ab" plus the first 18 characters typed gives
            // "ab-cdefghijklmnopqrs".
            type(username.getTextField(), "-cdefghijklmnopqrstuvwxyz");
            assertEquals("ab-cdefghijklmnopqrs", username.getText());
            assertTrue(username.isValidUsername());
            username.setText("");
            assertEquals("", username.getText(), "a form reset clears the field");

            JEmail email = new JEmail("e");
            type(email.getTextField(), "Ana Bel@Example.ORG");
            // Spaces are dropped and letters lowercased as they are typed.
            assertEquals("anabel@example.org", email.getText());
            assertTrue(email.isValidEmail());
            email.setText("anabel@example");
            assertFalse(email.isValidEmail());

            JText text = new JText("t");
            text.setLimit(5);
            type(text.getTextField(), "abcdefg");
            assertEquals("abcde", text.getText());
            // Selects "bc". Replacing 2 characters with 3 would make the text 6 characters long,
            // so the edit is dropped and the selection stays in place.
            text.getTextField().select(1, 3);
            text.getTextField().replaceSelection("XYZ");
            assertEquals("abcde", text.getText(), "a change past the limit is dropped");
            text.getTextField().replaceSelection("X");
            // The same selection replaced by one character gives 5 - 2 + 1 = 4 characters, so the
            // edit goes through.
            assertEquals("aXde", text.getText());
            return null;
        });
    }

    @Test
    void thePasswordBarNamesTheStrengthAndOnlyAFullScoreIsValid() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            JPassword password = new JPassword("p", true);
            JPasswordField field = StartedApp.find(password, JPasswordField.class).get(0);
            JPasswordStrength bar = StartedApp.find(password, JPasswordStrength.class).get(0);
            String[][] cases = {{"abc", "Très faible"}, {"Abc1", "Trop faible"}, {"Abcdef1", "Pas assez fort"},
                    {"Abcdefg1!", "Pas assez fort"}, {"Abcdefgh1!", "Fort"}};
            for (String[] one : cases) {
                // Each case starts from an empty field, so every label reflects that password
                // alone.
                field.setText("");
                type(field, one[0]);
                assertEquals(one[1], bar.getString(), one[0]);
                // Only the case labelled "Fort" counts as a valid password.
                assertEquals(one[1].equals("Fort"), password.isValidPassword(), one[0]);
            }
            return null;
        });
    }

    @Test
    void aFieldWithoutAValidEntryStillPassesALayoutChangeUpToItsWindow() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            for (JComponent field : new JComponent[]{new JUsername("u"), new JEmail("e"), new JPassword("p", true)}) {
                JFrame frame = new JFrame();
                frame.add(field);
                frame.pack();
                // invalidate passes up through the ancestors unless it meets a validate root. The
                // content pane turning invalid shows that no part of the field stops it.
                field.getComponent(0).invalidate();
                assertFalse(frame.getContentPane().isValid(), field.getClass().getSimpleName());
                frame.dispose();
            }
            return null;
        });
    }

    @Test
    void theLicenceFieldFormatsTheKeyAndAWrongKeyIsRejected() throws Exception {
        StartedApp.start();
        StartedApp.onSwing(() -> {
            JTextLicense licence = new JTextLicense("l");
            licence.setAccount("alice");
            // The z and the typed dash are dropped, letters are uppercased, dashes are placed
            // after each group of 4, and the trailing "01" past the 24th character is dropped.
            type(licence.getTextField(), "ab12zc-d34ef56AB12CD34EF5601");
            assertEquals("AB12-CD34-EF56-AB12-CD34-EF56", licence.getText());
            assertFalse(licence.isValidLicense());
            assertFalse(new License().verifyLicenseKey("AB40-CD34-EF56-AB12-1534-EF06", "alice"));
            // The returned text starts with "Impossible" when there is no user and no date to
            // build a key from.
            assertTrue(new License().generateLicenseKey().startsWith("Impossible"), "no key without a user and a date");
            return null;
        });
    }
}
