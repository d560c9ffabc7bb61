/*
 * Turns an amount into display text: it rounds to a fixed number of decimal places and attaches
 * the currency sign before or after the number.
 */
package common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Formats an amount with the company's currency sign, on its side, to its decimal places. */
public class PriceFormatter {

    private final String sign;
    private final int position;
    private final int decimalPlaces;

    public PriceFormatter(String sign, int position, int decimalPlaces) {
        this.sign = sign;
        this.position = position;
        this.decimalPlaces = decimalPlaces;
    }

    public String format(double amount) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 at 2 places
        // rounds half-up to "2.68". toPlainString keeps exponent notation out of the result.
        String number = BigDecimal.valueOf(amount).setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString();
        // Position 0 puts the sign first ("$2.68"); any other value puts it last ("2.68$").
        return position == 0 ? sign + number : number + sign;
    }
}
