/*
 * Steps the number in an EditText up or down by one and rewrites the field with the result. Empty
 * or invalid text counts as 0. Whole-number steps use parseInt; amount steps use parseDouble and
 * reformat with fixed decimals.
 */
package util;

import android.widget.EditText;

/** The plus and minus buttons beside a whole-number field. */
public class QuantityStepper {

    public static void increment(EditText field) {
        // Empty text becomes "1".
        field.setText(String.valueOf(NumberParser.parseInt(field.getText().toString()) + 1));
    }

    /** Goes down by one, not below zero. */
    public static void decrement(EditText field) {
        // The field is parsed as an int, so text such as "2.5" counts as 0 and stays at 0.
        field.setText(String.valueOf(Math.max(0, NumberParser.parseInt(field.getText().toString()) - 1)));
    }

    /** The plus button beside an amount field: one more, with the given decimals. */
    public static void add(EditText field, int decimals) {
        // Example: "2.5" with 2 decimals gives "3.50".
        field.setText(NumberFormatter.format(NumberParser.parseDouble(field.getText().toString()) + 1, decimals));
    }

    public static void subtract(EditText field, int decimals) {
        // There is no floor here: "0.5" with 2 decimals gives "-0.50".
        field.setText(NumberFormatter.format(NumberParser.parseDouble(field.getText().toString()) - 1, decimals));
    }

    /** One less, not below zero. */
    public static void subtractNonNegative(EditText field, int decimals) {
        // The value is clamped before formatting, so "0.5" gives "0.00".
        field.setText(NumberFormatter.format(
                Math.max(0, NumberParser.parseDouble(field.getText().toString()) - 1), decimals));
    }
}
