/*
 * Builds a fresh sample dine-in order, with localized sample staff and item names and the current
 * time. It is used when no real order exists to print or preview.
 */
package helper;

import android.app.Activity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The order that printer screens print and preview. */
public class OrderHelper {

    /**
     * The order of the printer settings screens: no order is being taken there, so it is a
     * sample dine-in order of two items, made afresh each time.
     */
    public static Order getCurrentOrder(Activity activity) {
        Order order = new Order();
        order.setOrderNum("1");
        order.setTableName("1");
        order.setPersonNum(2);
        order.setWaiterName(activity.getString(R.string.sampleStaff));
        // Order time and end time are the same moment, in the "yyyy-MM-dd HH:mm:ss" form the
        // comparators and ranges expect.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        order.setOrderTime(now);
        order.setEndTime(now);
        List<OrderItem> items = order.getOrderItems();
        items.add(sampleItem(activity.getString(R.string.sampleItem1), 2, 3.5));
        items.add(sampleItem(activity.getString(R.string.sampleItem2), 1, 8));
        // The total is the sum of quantity times price over the lines: 2 × 3.5 + 1 × 8 = 15.
        double total = 0;
        for (OrderItem item : items) {
            total += item.getQty() * item.getPrice();
        }
        order.setSubTotal(total);
        // No tax or discount is applied, so the amount equals the subtotal.
        order.setAmount(total);
        return order;
    }

    private static OrderItem sampleItem(String name, double qty, double price) {
        OrderItem item = new OrderItem();
        item.setItemName(name);
        item.setQty(qty);
        item.setPrice(price);
        return item;
    }
}
