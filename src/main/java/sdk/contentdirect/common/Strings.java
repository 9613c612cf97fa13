package sdk.contentdirect.common;

/**
 * Null-safe string helpers.
 */
public class Strings {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrWhiteSpace(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Joins two parts with ", ", leaving out a part that is empty.
     */
    public static String joinWithSeparator(String first, String second) {
        if (isNullOrEmpty(first)) {
            return second == null ? "" : second;
        }
        if (isNullOrEmpty(second)) {
            return first;
        }
        return first + ", " + second;
    }
}
