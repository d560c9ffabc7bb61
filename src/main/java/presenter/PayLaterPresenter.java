/*
 * Lists the orders charged to customers for later payment. load defers the query to the main
 * thread's message queue, then hands the orders to the screen and asks it to redraw, in that
 * order.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import com.dormevo.ixvovex.OpOrderPayLaterActivity;
import com.dormevo.pos.bean.Order;

import java.util.List;

import data.MenuData;

/** The orders charged to a customer to pay later (status 5), with their lines; answered later. */
public class PayLaterPresenter {

    private final OpOrderPayLaterActivity view;

    public PayLaterPresenter(OpOrderPayLaterActivity view) {
        this.view = view;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            view.setOrders(loadOrders());
            view.refreshOrders();
        });
    }

    /** The orders as the order screens load them, each with its customer. */
    private List<Order> loadOrders() {
        // Status 5 is the value payLater writes.
        return new MenuData(view).loadOrders("status = ?", new String[] {"5"});
    }
}
