/*
 * Computes an order's money fields in place. calculate walks the lines once to build the subtotal
 * and per-tax taxable amounts, then derives discount, service, taxes and the final amount in that
 * order, because each step reads the one before. applyMemberPrice only rewrites line prices and
 * remarks, so calculate has to run after it for the totals to follow.
 */
package app.settings;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderPayment;

import java.util.List;

/** Totals of an order and of its payments. */
public class OrderTotals {

    /**
     * Sets the order's totals from the given lines. The subtotal is price times quantity less the
     * line discount, plus the modifiers, each to the currency's decimals (a type 2 modifier takes its price off); void lines count
     * nothing. A percentage discount or service charge of the order is taken of the subtotal (else
     * its amount stays). When the company charges taxes, each tax is taken of the lines whose item
     * carries it, less their share of the discount, at the company's rate: within the prices when
     * they include tax, else on top. Total = subtotal - discount + service + delivery fee + taxes
     * on top + rounding.
     */
    public static void calculate(Order order, List<OrderItem> items) {
        Company company = POSApp.getInstance().getCompany();
        double total = 0;
        double[] taxable = new double[3];
        for (OrderItem item : items) {
            // Status 1 lines add nothing, neither to the subtotal nor to any tax.
            if (item.getStatus() == 1) {
                continue;
            }
            // Price times quantity is a plain double product; the line is rounded once, before
            // modifiers are added.
            double line = AmountCalculator.round(AmountCalculator.sum(new double[] {item.getPrice() * item.getQty(), -item.getDiscountAmt()}));
            for (OrderModifier modifier : item.getOrderModifiers()) {
                double price = AmountCalculator.round(modifier.getPrice() * modifier.getQty());
                line = AmountCalculator.sum(new double[] {line, modifier.getType() == 2 ? -price : price});
            }
            total = AmountCalculator.sum(new double[] {total, line});
            int[] taxIds = {item.getTax1Id(), item.getTax2Id(), item.getTax3Id()};
            for (int i = 0; i < 3; i++) {
                // A line counts for tax slot i only when its item's tax id in that slot equals i +
                // 1.
                if (taxIds[i] == i + 1) {
                    taxable[i] = AmountCalculator.sum(new double[] {taxable[i], line});
                }
            }
        }
        order.setSubTotal(total);
        if (order.getDiscountPercentage() != 0) {
            // A percentage overwrites the discount amount with total * percent / 100; 10 percent
            // of 200 gives 20. With 0 the stored amount is kept.
            order.setDiscountAmt(AmountCalculator.calculateTax(total, order.getDiscountPercentage(), false));
        }
        // Must follow the discount step, since service and the tax share are taken of the net.
        double net = AmountCalculator.subtract(total, order.getDiscountAmt());
        if (order.getServicePercentage() != 0) {
            order.setServiceAmt(AmountCalculator.calculateTax(net, order.getServicePercentage(), false));
        }
        boolean included = company.isItemPriceIncludeTax();
        double[] rates = {company.getTax1(), company.getTax2(), company.getTax3()};
        double[] taxes = new double[3];
        for (int i = 0; i < 3; i++) {
            if (!company.isTaxEnable() || total == 0) {
                taxable[i] = 0;
            } else {
                // Scales each taxable amount by the net's share of the subtotal: total 200 and net
                // 180 give 90 percent, so 100 taxable becomes 90.00. A zero total skips this,
                // avoiding a division by zero.
                taxable[i] = AmountCalculator.calculateTax(taxable[i], net * 100 / total, false);
            }
            // At rate 8 on top, 90 taxable gives 7.20; included, 90 * 8 / 108 = 6.67.
            taxes[i] = AmountCalculator.calculateTax(taxable[i], rates[i], included);
        }
        order.setTax1TotalAmt(taxable[0]);
        order.setTax2TotalAmt(taxable[1]);
        order.setTax3TotalAmt(taxable[2]);
        order.setTax1Amt(taxes[0]);
        order.setTax2Amt(taxes[1]);
        order.setTax3Amt(taxes[2]);
        order.setTax1Name(company.getTax1Name());
        order.setTax2Name(company.getTax2Name());
        order.setTax3Name(company.getTax3Name());
        // Included taxes are already in the prices and add nothing; in the example, 180 + 7.20 =
        // 187.20 with no service, fee or rounding.
        order.setAmount(AmountCalculator.sum(new double[] {net, order.getServiceAmt(), order.getDeliveryFee(),
                included ? 0 : AmountCalculator.sum(taxes), order.getRounding()}));
    }

    /** The amount the payments settle, change excluded. */
    public static double sumPaid(List<OrderPayment> payments) {
        double paid = 0;
        for (OrderPayment payment : payments) {
            paid = AmountCalculator.sum(new double[] {paid, payment.getAmount()});
        }
        return paid;
    }

    public static double getPaidTotal(List<OrderPayment> payments) {
        return sumPaid(payments);
    }

    /**
     * With member prices on and a member on the order, each line whose item has a member price is
     * priced at it and its remark names the price.
     */
    public static void applyMemberPrice(boolean enabled, Order order, List<OrderItem> items, String label) {
        // No customer, or a member type id of 0, leaves every line as it is.
        if (!enabled || order.getCustomer() == null || order.getCustomer().getMemberTypeId() == 0) {
            return;
        }
        android.database.sqlite.SQLiteDatabase db = com.dormevo.ixvovex.POSApp.getInstance().getDatabase().getReadableDatabase();
        for (OrderItem item : items) {
            try (android.database.Cursor c = db.rawQuery("SELECT member_price1 FROM item WHERE id = ?",
                    new String[] {String.valueOf(item.getItemId())})) {
                // Queries the item table once per line; a member price of 0 or below leaves that
                // line's price and remark unchanged.
                if (c.moveToFirst() && c.getDouble(0) > 0) {
                    item.setPrice(c.getDouble(0));
                    item.setRemark(label);
                }
            }
        }
    }
}
