/*
 * Classifies a setting's stored text by trying to parse it. Nothing is trimmed, so surrounding
 * spaces fail every test.
 */
package util;

/** Tells which type a setting's text value holds. */
public class ValueTypes {

    public static boolean isBoolean(String value) {
        // Only lowercase "true" and "false" match, and null gives false.
        return "true".equals(value) || "false".equals(value);
    }

    public static boolean isInteger(String value) {
        try {
            // Integer.parseInt reports null as a NumberFormatException, so null gives false.
            // Values outside the int range also give false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloat(String value) {
        try {
            // Float.parseFloat accepts "NaN", "Infinity" and integer text, so every integer also
            // passes this test.
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
