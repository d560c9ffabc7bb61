package presenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.OpOrderPayLaterActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

/** The orders charged to a customer to pay later (status 5), with their lines; answered later. */
public class PayLaterPresenter {

    private final OpOrderPayLaterActivity view;
    private final SQLiteDatabase db;

    public PayLaterPresenter(OpOrderPayLaterActivity view) {
        this.view = view;
        db = POSApp.getInstance().getDatabase().getReadableDatabase();
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            view.setOrders(loadOrders());
            view.refreshOrders();
        });
    }

    private List<Order> loadOrders() {
        List<Order> orders = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, invoice_num, order_type, customer_name, end_time, sub_total,"
                + " discount_amt, service_amt, amount, table_name, person_num FROM orders WHERE status = ? ORDER BY id",
                new String[] {"5"})) {
            while (c.moveToNext()) {
                Order order = new Order();
                order.setId(c.getLong(0));
                order.setInvoiceNum(c.getString(1));
                order.setOrderType(c.getInt(2));
                order.setStatus(5);
                order.setCustomerName(c.getString(3));
                order.setEndTime(c.getString(4));
                order.setSubTotal(c.getDouble(5));
                order.setDiscountAmt(c.getDouble(6));
                order.setServiceAmt(c.getDouble(7));
                order.setAmount(c.getDouble(8));
                order.setTableName(c.getString(9));
                order.setPersonNum(c.getInt(10));
                try (Cursor l = db.rawQuery("SELECT id, item_id, item_name, qty, price, discount_amt, status"
                        + " FROM order_item WHERE order_id = ? ORDER BY sequence, id", new String[] {c.getString(0)})) {
                    while (l.moveToNext()) {
                        OrderItem item = new OrderItem();
                        item.setId(l.getLong(0));
                        item.setOrderId(order.getId());
                        item.setItemId(l.getLong(1));
                        item.setItemName(l.getString(2));
                        item.setQty(l.getDouble(3));
                        item.setPrice(l.getDouble(4));
                        item.setDiscountAmt(l.getDouble(5));
                        item.setStatus(l.getInt(6));
                        order.getOrderItems().add(item);
                    }
                }
                orders.add(order);
            }
        }
        return orders;
    }
}
