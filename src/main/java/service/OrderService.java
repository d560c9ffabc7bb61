/*
 * Handles the customer-app pre-orders for their screen, reporting back to that screen. sendOrder
 * and submitOrder work as a pair. sendOrder remembers the order in sending, finds the items short
 * of stock and hands the order to the screen. submitOrder later writes that same order back, so it
 * needs a sendOrder call before it.
 */
package service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.CustomerAppPreOrderActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.InventoryDishRecipe;
import com.dormevo.pos.bean.Order;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pre-orders received from the customer app (orders with pre_order 1): deleting one, and
 * sending one into the open orders after its lines are checked against the items' stock.
 */
public class OrderService {

    private final CustomerAppPreOrderActivity view;
    private final SQLiteDatabase db;
    /**
     * Set by sendOrder and read by submitOrder. It is null until sendOrder has run.
     */
    private Order sending;

    public OrderService(CustomerAppPreOrderActivity view) {
        this.view = view;
        db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    public void deleteOrder(Order order) {
        new CustomerService(view).deleteOrder(order);
        view.loadOrders();
    }

    /**
     * Answers with the order and the stock its lines lack (status "1"); the screen then sends it
     * with submitOrder, after a warning when stock is short.
     */
    public void sendOrder(Order order, boolean print) {
        sending = order;
        Map<String, InventoryDishRecipe> lacking = new LinkedHashMap<>();
        // Lines with status 1 are left out. Quantities are summed per item, and only items ordered
        // beyond their stock are kept, with a null stock counting as 0. For example, 5 ordered
        // against a stock of 2 gives a shortage of 3, and an empty map means nothing is short.
        try (Cursor c = db.rawQuery("SELECT i.name, SUM(o.qty) - IFNULL(i.qty, 0), IFNULL(i.unit, '') FROM order_item o"
                + " JOIN item i ON i.id = o.item_id WHERE o.order_id = ? AND o.status <> 1 GROUP BY i.id"
                + " HAVING SUM(o.qty) > IFNULL(i.qty, 0)", new String[] {String.valueOf(order.getId())})) {
            while (c.moveToNext()) {
                lacking.put(c.getString(0), new InventoryDishRecipe(c.getDouble(1), c.getString(2)));
            }
        }
        order.setInventoryDishRecipeMap(lacking);
        Map<String, Object> result = new HashMap<>();
        result.put("serviceStatus", "1");
        result.put("serviceData", order);
        // The result always carries serviceStatus "1" and the order itself, with any shortage held
        // in the order's recipe map.
        view.onServiceResult(result);
    }

    /** The pre-order last sent becomes an open order (status 0) of the POS. */
    public void submitOrder() {
        // The status written is whatever the remembered order holds at this point. pre_order 0
        // takes the order off the pre-order list when it reloads.
        db.execSQL("UPDATE orders SET pre_order = 0, status = ? WHERE id = ?", new Object[] {sending.getStatus(), sending.getId()});
        view.loadOrders();
    }
}
