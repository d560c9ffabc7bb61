/*
 * Passes the context and orders straight to SingleOrderDialog and adds nothing of its own.
 */
package app.ixvovex.dialog;

import android.content.Context;

import com.dormevo.pos.bean.Order;

import java.util.List;

/** Picks the order to combine into. */
public class OrderSelectDialog extends SingleOrderDialog {

    public OrderSelectDialog(Context context, List<Order> orders, boolean openOnly) {
        super(context, orders);
    }
}
