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
}
