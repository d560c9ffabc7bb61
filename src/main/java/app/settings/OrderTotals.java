package app.settings;

import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderPayment;

import java.util.List;

/** Totals of an order and of its payments. */
public class OrderTotals {

    /**
     * Sets the order's subtotal and amount to those of the given lines: price times quantity less
     * the line discount, plus the modifiers (a type 2 modifier takes its price off). Void lines
     * count nothing.
     */
    public static void calculate(Order order, List<OrderItem> items) {
        double total = 0;
        for (OrderItem item : items) {
            if (item.getStatus() == 1) {
                continue;
            }
            total = AmountCalculator.sum(new double[] {total, item.getPrice() * item.getQty(), -item.getDiscountAmt()});
            for (OrderModifier modifier : item.getOrderModifiers()) {
                double price = modifier.getPrice() * modifier.getQty();
                total = AmountCalculator.sum(new double[] {total, modifier.getType() == 2 ? -price : price});
            }
        }
        order.setSubTotal(total);
        order.setAmount(total);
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
        if (!enabled || order.getCustomer() == null || order.getCustomer().getMemberTypeId() == 0) {
            return;
        }
        android.database.sqlite.SQLiteDatabase db = com.dormevo.ixvovex.POSApp.getInstance().getDatabase().getReadableDatabase();
        for (OrderItem item : items) {
            try (android.database.Cursor c = db.rawQuery("SELECT member_price1 FROM item WHERE id = ?",
                    new String[] {String.valueOf(item.getItemId())})) {
                if (c.moveToFirst() && c.getDouble(0) > 0) {
                    item.setPrice(c.getDouble(0));
                    item.setRemark(label);
                }
            }
        }
    }
}
