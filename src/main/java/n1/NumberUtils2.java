/*
 * Turns a double into plain decimal text through BigDecimal.valueOf, never using exponent
 * notation.
 */
package n1;

import java.math.BigDecimal;

public class NumberUtils2 {

    /** A plain number with no currency and no trailing zeros: 10.0 gives "10", 12.50 gives "12.5". */
    public static String formatNumber(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
