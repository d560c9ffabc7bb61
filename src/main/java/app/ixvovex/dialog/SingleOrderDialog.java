/*
 * Labels each order in a selection list with its invoice number, its table name and its amount at
 * two decimals.
 */
package app.ixvovex.dialog;

import android.content.Context;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;

import java.util.List;

import util.NumberFormatter;

/** Picks one of some orders, shown by invoice number, table and amount. */
public class SingleOrderDialog extends BaseSelectDialog<Order> {

    public SingleOrderDialog(Context context, List<Order> orders) {
        super(context, orders);
    }

    @Override
    protected String getLabel(Order order) {
        // A null table name is passed as an empty string, which keeps the word "null" out of the
        // label of an order without a table.
        return context.getString(R.string.lbOrderEntry, order.getInvoiceNum(),
                order.getTableName() == null ? "" : order.getTableName(), NumberFormatter.format(order.getAmount(), 2));
    }
}
