/*
 * Computes an order's payable amount in place. OrderTotals fills the subtotal and taxes, then each
 * adjustment is applied in a fixed sequence and written back onto the order, with AmountCalculator
 * doing the arithmetic. The company's tax-inclusive flag decides whether taxes add to the amount.
 * The other two entry points only delegate, so every path yields the same totals.
 */
package util;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.PaymentMethod;

import java.util.List;

import app.settings.AmountCalculator;
import app.settings.OrderTotals;

/**
 * The totals of an order: lines, then discount (percentage or amount), surcharge (percentage or
 * amount of the discounted subtotal), taxes by the order's tax mode (0 all taxes, 1-3 that tax
 * only, 4 none), delivery fee, minimum charge, gratuity and rounding.
 */
public class OrderCalculator {

    public static void calculate(Order order, List<OrderItem> items) {
        OrderTotals.calculate(order, items);
        double subTotal = order.getSubTotal();
        // A set percentage overrides any stored discount amount. Otherwise the stored amount is
        // used as it is.
        if (order.getDiscountPercentage() > 0) {
            order.setDiscountAmt(AmountCalculator.percentOf(subTotal, order.getDiscountPercentage()));
        }
        // The surcharge is taken on the subtotal after discount. Example: subtotal 100, discount
        // 10% and surcharge 5% give base 90, then surcharge 4.5 and base 94.5.
        double base = AmountCalculator.subtract(subTotal, order.getDiscountAmt());
        if (order.getServicePercentage() > 0) {
            order.setServiceAmt(AmountCalculator.percentOf(base, order.getServicePercentage()));
        }
        base = AmountCalculator.add(base, order.getServiceAmt());

        Company company = POSApp.getInstance().getCompany();
        boolean included = company.isItemPriceIncludeTax();
        // The taxes are the order screens' (OrderTotals: of the lines whose item carries each), kept by the tax mode.
        int mode = order.getTaxStatus();
        // Taxes outside the mode are zeroed on the order itself, so afterwards the order reports
        // only the taxes that count. Mode 4, or any other value, keeps none.
        double tax1 = mode == 0 || mode == 1 ? order.getTax1Amt() : 0;
        double tax2 = mode == 0 || mode == 2 ? order.getTax2Amt() : 0;
        double tax3 = mode == 0 || mode == 3 ? order.getTax3Amt() : 0;
        order.setTax1Amt(tax1);
        order.setTax2Amt(tax2);
        order.setTax3Amt(tax3);
        // When item prices include tax, the taxes are already inside base, so they are only
        // recorded, not added.
        double amount = included ? base : AmountCalculator.sum(new double[] {base, tax1, tax2, tax3});
        amount = AmountCalculator.add(amount, order.getDeliveryFee());

        if (order.getMinimumChargeSet() > 0) {
            // Type 1 multiplies the minimum by the head count, counting at least one person, so a
            // zero head count still charges the set minimum. Any other type uses the flat minimum.
            double minimum = order.getMinimumChargeType() == 1
                    ? order.getMinimumChargeSet() * Math.max(1, order.getPersonNum()) : order.getMinimumChargeSet();
            // Only the shortfall is charged: a minimum of 50 against an amount of 38 gives 12, and
            // an amount at or above the minimum gives 0. When no minimum is set, the minimum
            // charge already on the order is still added below.
            order.setMinimumCharge(Math.max(0, AmountCalculator.subtract(minimum, amount)));
        }
        // Gratuity and rounding are added after the minimum, so they never count toward meeting
        // it.
        amount = AmountCalculator.sum(new double[] {amount, order.getMinimumCharge(), order.getGratuityAmount(), order.getRounding()});
        order.setAmount(amount);
    }

    /** The totals as printed on a receipt. */
    public static void calculateItems(Order order, List<OrderItem> items) {
        calculate(order, items);
    }

    /** The totals when paying by the method; no method changes them. */
    public static void recalculate(Order order, List<OrderItem> items, PaymentMethod method) {
        calculate(order, items);
    }
}
