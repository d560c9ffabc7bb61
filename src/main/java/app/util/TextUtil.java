/*
 * Removes one leading ", ", so ", a, b" becomes "a, b".
 */
package app.util;

/** Small text helpers. */
public class TextUtil {

    /** The text without the ", " that a list joined with leading separators starts with. */
    public static String stripPrefix(String text) {
        return text.startsWith(", ") ? text.substring(2) : text;
    }
}
