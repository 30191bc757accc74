package fr.zentanor.ctfs.app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles license generation and verification for a user.
 */
public class License {

    private String year = null;
    private String month = null;
    private String day = null;
    private String user = null;

    private String getSecret () {
        return "LICENSE_SECRET_PLACEHOLDER";
    }
    private String getYear() {
        return year;
    }
    private String getMonth() {
        return month;
    }
    private String getDay() {
        return day;
    }
    private void setYear(String year) {
        this.year = year;
    }
    private void setMonth(String month) {
        this.month = month;
    }
    private void setDay(String day) {
        this.day = day;
    }
    private String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Sets the date based on the input string in the format YYYY-MM-DD.
     *
     * @param date The date string to set.
     */
    public void setDate(String date) throws Exception {
        // A date that fails to parse leaves year, month and day as they were, so an earlier valid
        // date survives a bad call.
        try {
            LocalDate localDate = LocalDate.parse(date);
            // Only the last two digits are kept, so 2031-04-09 stores year "31", month "04", day
            // "09"; getDate() re-adds "20" and so only round-trips years 2000 to 2099.
            this.setYear(String.valueOf(localDate.getYear()%100));
            this.setMonth(String.format("%02d", localDate.getMonthValue()));
            this.setDay(String.format("%02d", localDate.getDayOfMonth()));
        } catch (DateTimeParseException e) {
            // Invalid date: the current values are kept
        }
    }

    public String getDate() {
        return "20" + this.getYear() + "-" + this.getMonth() + "-" + this.getDay();
    }

    /**
     * Generates a license key for the given user and date.
     *
     * @return The generated license key.
     */
    public String generateLicenseKey() {
        try {
            // Returns a message rather than a key when user or any date part is unset, so callers
            // cannot tell a key from an error by type alone.
            if(!generationPossible()) {
                return "Impossible de générer la license des informations sont manquantes.";
            }
            return generateHashAccount() + "-" + generateHashDate();
        } catch (Exception ignored) {
            return "Erreur dans les données transmisent.";
        }
    }

    /**
     * Verifies the given license key for the specified user.
     *
     * @param licenseKey The license key to be verified.
     * @param user The user whose license is being verified.
     * @return True if the license key is valid, false otherwise.
     */
    public Boolean verifyLicenseKey(String licenseKey, String user) throws Exception {
        // Twelve two-character groups in six dash-separated blocks. Group 2 holds the year, group
        // 9 the day and group 12 the month, matching where generateHashAccount and
        // generateHashDate place them.
        String pattern = "([0-9A-Z]{2})([0-9]{2})-([0-9A-Z]{2})([0-9A-Z]{2})-([0-9A-Z]{2})([0-9A-Z]{2})-([0-9A-Z]{2})([0-9A-Z]{2})-([0-9]{2})([0-9A-Z]{2})-([0-9A-Z]{2})([0-9]{2})";

        // Créer un motif regex à partir du pattern
        Pattern regex = Pattern.compile(pattern);

        // Créer un matcher pour la clé de licence
        Matcher matcher = regex.matcher(licenseKey);

        if (matcher.matches()) {
            // Rebuilds the expiry date from the key itself, e.g. groups "31", "04", "09" give
            // 2031-04-09. An impossible date such as month 13 makes LocalDate.parse throw instead
            // of returning false.
            String dateMaxLicense = "20" + matcher.group(2) + "-" + matcher.group(12) + "-" + matcher.group(9);
            // Analyser la date depuis la clé de licence
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate maxLicenseDate = LocalDate.parse(dateMaxLicense, formatter);
            // Obtenir la date du jour
            LocalDate currentDate = LocalDate.now();
            // Overwrites this object's date and user, so the key is regenerated from the same
            // inputs and compared as a whole string.
            this.setDate(dateMaxLicense);
            this.setUser(user);
            // Comparer les dates
            if (!maxLicenseDate.isBefore(currentDate)) {
                return this.generateLicenseKey().equals(licenseKey);
            }
        }
        return false;
    }

    /**
     * Generates a secret user string based on the secret key and the user's name.
     *
     * @return The generated secret user string.
     */
    private String generateSecretUser() {
        return getSecret() + this.getUser();
    }

    /**
     * Generates a hash account string based on the date, secret, and user data.
     *
     * @return The generated hash account.
     */
    private String generateHashAccount() {
        String hashAccount;
        try {
            // Hash input is secret, then user, then the two-digit year, so any change in these
            // inputs yields a different account part.
            String secret = generateSecretUser() + this.getYear();
            hashAccount = getStringBuilder(secret).toString();
            // The hex digest has 64 characters, so every substring index here is in range. The
            // first block ends with the plain year, which verification reads back as group 2.
            return String.format("%s-%s-%s-%s",
                    hashAccount.substring(0, 2)+this.getYear(),
                    hashAccount.substring(30, 32)+hashAccount.substring(4, 6),
                    hashAccount.substring(10, 12)+hashAccount.substring(18, 20),
                    hashAccount.substring(34, 36)+hashAccount.substring(8, 10)
            );
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

    }

    /**
     * Generates a hash date string based on the date, secret, and user data.
     *
     * @return The generated hash date.
     */
    private String generateHashDate() {
        try {
            String secret = generateSecretUser() + this.getYear() + "-" + this.getMonth() + "-" + this.getDay();
            String hashDate = getStringBuilder(secret).toString();
            int startIndex1 = 24;
            int startIndex2 = 26;
            // The day comes first and the month last, so they land in regex groups 9 and 12. The
            // hash slices are characters 24-26 and 30-32.
            return String.format("%s-%s",
                    this.getDay() + hashDate.substring(startIndex1, startIndex2),
                    hashDate.substring(startIndex1 += 6, startIndex2 += 6) + this.getMonth());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Generates a StringBuilder from a given secret using SHA-256 hash.
     *
     * @param secret The secret string to hash.
     * @return The StringBuilder containing the hashed secret.
     * @throws NoSuchAlgorithmException If the SHA-256 algorithm is not available.
     */
    private static StringBuilder getStringBuilder(String secret) throws NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-256");
        // getBytes() uses the platform default charset, so a user name with non-ASCII characters
        // may hash differently between machines.
        md.update(secret.getBytes());
        byte[] digest = md.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            // Uppercase hex, two digits per byte, which matches the [0-9A-Z] classes in the
            // verification pattern.
            hexString.append(String.format("%02X", b));
        }
        return hexString;
    }

    private Boolean generationPossible() {
        return this.getYear() != null && this.getMonth() != null && this.getDay() != null && this.getUser() != null;
    }

}
