/*
 * Deletes a customer-app order through a new CustomerService and then has the activity reload its
 * list, so the shown orders follow the deletion.
 */
package app.ixvovex.presenter;

import com.dormevo.ixvovex.CustomerAppOrderHistoryActivity;
import com.dormevo.pos.bean.Order;

import service.CustomerService;

/** Deletes past customer-app orders, then shows the ones left. */
public class OrderPresenter {

    private final CustomerAppOrderHistoryActivity view;

    public OrderPresenter(CustomerAppOrderHistoryActivity view) {
        this.view = view;
    }

    public void deleteOrder(Order order) {
        new CustomerService(view).deleteOrder(order);
        view.loadOrders();
    }
}
