package presenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.OpOrderPayLaterActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;

import java.util.List;

import data.MenuData;
import service.CustomerService;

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

    /** The orders as the order screens load them, each with its customer. */
    private List<Order> loadOrders() {
        List<Customer> customers = new CustomerService(view).getCustomers();
        List<Order> orders = new MenuData(view).loadOrders("status = ?", new String[] {"5"});
        for (Order order : orders) {
            try (Cursor c = db.rawQuery("SELECT customer_id FROM orders WHERE id = ?",
                    new String[] {String.valueOf(order.getId())})) {
                for (Customer customer : customers) {
                    if (c.moveToFirst() && customer.getId() == c.getLong(0)) {
                        order.setCustomer(customer);
                        order.setCustomerId(customer.getId());
                    }
                }
            }
        }
        return orders;
    }
}
