/*
 * Passes the orders and the accept flag to the customer service in one call, then asks the
 * activity to load its orders again.
 */
package e2;

import com.dormevo.ixvovex.CustomerAppOrderActivity;
import com.dormevo.pos.bean.Order;

import service.CustomerService;

import java.util.List;

/** Accepts or refuses the orders received from the customer app, then shows the ones still waiting. */
public class OrderConfirmService {

    private final CustomerAppOrderActivity view;

    public OrderConfirmService(CustomerAppOrderActivity view) {
        this.view = view;
    }

    public void confirmOrders(List<Order> orders, boolean accept) {
        // A new service is made on each call, with the activity as its context.
        new CustomerService(view).confirmOrders(orders, accept);
        view.loadOrders();
    }
}
