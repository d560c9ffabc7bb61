/*
 * Parses text from input fields into numbers. The text is trimmed first, and null, blank or
 * malformed text answers 0, so callers never handle an exception.
 */
package util;

/** Lenient number parsing of typed text: empty or invalid text gives 0. */
public class NumberParser {

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A margin in px: a whole number, never below zero. */
    public static int parseMargin(String text) {
        // Example: "-5" gives 0, "12" gives 12 and "abc" gives 0.
        return Math.max(0, parseInt(text));
    }

    public static float parseFloat(String text) {
        return (float) parseDouble(text);
    }

    public static double parseDouble(String text) {
        try {
            // Double.parseDouble also accepts forms such as "1e3" and "NaN", which pass through
            // unchanged.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
