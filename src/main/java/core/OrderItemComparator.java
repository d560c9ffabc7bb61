/*
 * Sorts order lines by item name with case-sensitive String ordering. String.valueOf turns a null
 * name into the text "null", so such names sort as that text.
 */
package core;

import com.dormevo.pos.bean.OrderItem;

import java.util.Comparator;

/** Orders lines by item name. */
public class OrderItemComparator implements Comparator<OrderItem> {

    @Override
    public int compare(OrderItem a, OrderItem b) {
        return String.valueOf(a.getItemName()).compareTo(String.valueOf(b.getItemName()));
    }
}
