package app.settings;

import java.math.BigDecimal;

/** Money arithmetic in decimal, so that amounts add up to the cent. */
public class AmountCalculator {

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

    /** The given percentage of an amount: 15 percent of 20 is 3. */
    public static double percentOf(double amount, double percent) {
        return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(percent))
                .divide(BigDecimal.valueOf(100)).doubleValue();
    }
}
