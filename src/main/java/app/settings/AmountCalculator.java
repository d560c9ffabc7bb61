/*
 * Does money arithmetic through BigDecimal.valueOf, which takes a double's shortest decimal form,
 * so 0.1 + 0.2 sums to 0.3 rather than binary noise. Most methods are thin wrappers around sum,
 * subtract or a multiply-divide at two decimals; round alone reads state, the company's decimal
 * places from POSApp.
 */
package app.settings;

import com.dormevo.ixvovex.POSApp;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Money arithmetic in decimal, so that amounts add up to the cent. */
public class AmountCalculator {

    /** The cash a drawer should hold: start + paid in - paid out + cash sales. */
    public static double calculateExpectedCash(double start, double in, double out, double cashSales) {
        // Paid-out enters as a negative term: 100 + 20 - 5 + 300 = 415.
        return sum(new double[] {start, in, -out, cashSales});
    }

    public static double calculateOverShort(double counted, double expected) {
        return subtract(counted, expected);
    }

    /** An amount scaled by a rate in percent; 100 leaves it as it is. */
    public static double applyRate(double amount, float rate) {
        // Rounded HALF_UP to two decimals: 12.345 at rate 100 gives 12.35.
        return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(rate))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The tax of a rate in percent on a base: contained in it when prices include tax (base * r /
     * (100 + r)), else on top of it (base * r / 100).
     */
    public static double calculateTax(double base, double ratePercent, boolean included) {
        // Included: 110 at 10 gives 110 * 10 / 110 = 10.00; on top it gives 11.00. With included
        // false this is a plain percentage, as OrderTotals uses it.
        BigDecimal divisor = BigDecimal.valueOf(100).add(included ? BigDecimal.valueOf(ratePercent) : BigDecimal.ZERO);
        return BigDecimal.valueOf(base).multiply(BigDecimal.valueOf(ratePercent))
                .divide(divisor, 2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double subtract(double minuend, double subtrahend) {
        return BigDecimal.valueOf(minuend).subtract(BigDecimal.valueOf(subtrahend)).doubleValue();
    }

    public static double sum(double[] amounts) {
        BigDecimal total = BigDecimal.ZERO;
        for (double amount : amounts) {
            total = total.add(BigDecimal.valueOf(amount));
        }
        return total.doubleValue();
    }

    /** The given percentage of an amount, to the currency's decimals: 15 percent of 20 is 3. */
    public static double percentOf(double amount, double percent) {
        // Dividing by 100 always terminates, so no scale is needed before round applies the
        // currency's decimals.
        return round(BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(percent))
                .divide(BigDecimal.valueOf(100)).doubleValue());
    }

    /** What is left of the first amount after the second: the balance of a total after payments. */
    public static double combine(double amount, double taken) {
        return subtract(amount, taken);
    }

    public static double add(double a, double b) {
        return sum(new double[] {a, b});
    }

    /** The change of a tender: tender + paid before - total (negative while a balance remains). */
    public static double calcBalance(double pay, double paid, double total) {
        // 50 tendered, 20 paid before and a total of 60 give 10 in change.
        return sum(new double[] {pay, paid, -total});
    }

    /** The digits of the whole part of an amount. */
    public static int digitCount(double amount) {
        // The sign and fraction are dropped: -123.45 gives 3, and 0.5 gives 1 for its 0.
        return String.valueOf((long) Math.abs(amount)).length();
    }

    /** The decimal places an amount shows: 12.5 has 1, 12.57 has 2. */
    public static int decimalPlaces(double amount) {
        // Whole numbers give 0: 1200.0 strips to scale -3, which the max raises to 0.
        return Math.max(0, BigDecimal.valueOf(amount).stripTrailingZeros().scale());
    }

    /** An amount to the currency's decimals (the company setting). */
    public static double round(double amount) {
        // Needs the company loaded in POSApp; with 2 places, 2.345 becomes 2.35.
        return BigDecimal.valueOf(amount).setScale(POSApp.getInstance().getCompany().getDecimalPlace(), RoundingMode.HALF_UP)
                .doubleValue();
    }
}
