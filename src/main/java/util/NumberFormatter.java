/*
 * Formats doubles as text for display and for input fields. All conversion goes through
 * BigDecimal.valueOf, so the double's shortest decimal form is rounded, not its binary expansion.
 */
package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Numbers as text. */
public class NumberFormatter {

    /** The value rounded half up to the given number of decimals, all of them shown: 7.5 with 2 gives "7.50". */
    public static String formatFixed(double value, int decimals) {
        return format(value, decimals);
    }

    /** A plain number to edit: 12.5 gives "12.5", 12.0 gives "12". */
    public static String formatInput(Double value) {
        // value is unboxed for BigDecimal.valueOf, so it must not be null.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** A quantity as the split screen shows it: 2 gives "2", a third gives "0.33". */
    public static String formatQty(double qty) {
        // A whole value, checked with Math.rint, prints with no decimals through a long cast. Any
        // other value is rounded half up to two places, as in format.
        return qty == Math.rint(qty) ? String.valueOf((long) qty) : format(qty, 2);
    }

    public static String format(double value, int decimals) {
        // Example: 2.345 with 2 decimals gives "2.35", because valueOf reads 2.345 exactly.
        // toPlainString keeps large values out of exponent form.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
