package fr.zentanor.ctfs.app;

/**
 * Checks configured values against the rules written in ThemeLoader and Version.
 */
public class Validator {

    /**
     * Rules are conditions joined by "and", each an operator and a number, e.g. ">16 and <60".
     */
    public static Boolean validateInt(int value, String rule) {
        for (String condition : rule.split("and")) {
            String[] parts = condition.trim().split("(?<=[<>=!])(?=[-\\d])");
            int limit = Integer.parseInt(parts[1].trim());
            boolean valid = switch (parts[0].trim()) {
                case ">" -> value > limit;
                case ">=" -> value >= limit;
                case "<" -> value < limit;
                case "<=" -> value <= limit;
                case "=", "==" -> value == limit;
                case "!=" -> value != limit;
                default -> false;
            };
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    /**
     * A colour written #RRGGBB.
     */
    public static Boolean validateHex(String value) {
        return value != null && value.matches("#[0-9a-fA-F]{6}");
    }

    /**
     * A version written as four dot-separated numbers, e.g. 2.1.0.0.
     */
    public static Boolean validateVersion(String version) {
        return version != null && version.matches("\\d+\\.\\d+\\.\\d+\\.\\d+");
    }
}
