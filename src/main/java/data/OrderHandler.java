/*
 * Applies order actions for an order-taking screen. It moves the screen's pending lines into the
 * order, or passes them along with it, and hands the order to the screen's menu data for
 * submitting or moving to a table. Every method reads or changes state held by the activity given
 * at construction, so a handler only works with that live screen.
 */
package data;

import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.Table;

import app.settings.OrderTotals;
import datetime.DateUtil;
import helper.ActivityNavigator;

/** Actions on the order's lines of an order-taking screen that go through its presenter. */
public class OrderHandler {

    private final OpOrderBaseActivity activity;

    public OrderHandler(OpOrderBaseActivity activity) {
        this.activity = activity;
    }

    /** The order is paid its exact amount in cash, stored closed, and the screen is left. */
    public void payExactly(Order order) {
        // The pending lines are merged into the order and then cleared from the screen, so they
        // count once in the totals and are not submitted a second time.
        order.getOrderItems().addAll(activity.getOrderItems());
        activity.getOrderItems().clear();
        // Totals must be computed before the payment is built, because the payment copies
        // order.getAmount().
        OrderTotals.calculate(order, order.getOrderItems());
        OrderPayment payment = new OrderPayment();
        payment.setPaymentMethodName(activity.getString(R.string.lbCash));
        payment.setAmount(order.getAmount());
        // Paid equals the amount, so the cash payment leaves no change due.
        payment.setPaidAmt(order.getAmount());
        order.getOrderPayments().add(payment);
        order.setStatus(1);
        // Status and end time are set before submitting so the stored order carries them.
        order.setEndTime(DateUtil.now());
        activity.getMenuData().submitOrder(order);
        // The screen is left only after the order has been handed over for submission.
        ActivityNavigator.exitOrder(activity);
    }

    /** Redraws the list of the order's lines. */
    public void refreshItemList() {
        // The current order goes to the screen in a one-entry map under the key "serviceData".
        // That map cannot be modified.
        activity.onOrderRefreshed(java.util.Collections.singletonMap("serviceData", (Object) activity.getOrder()));
    }

    /** Moves the order, already set to the table, there with its lines not yet sent. */
    public void transferToTable(Table table) {
        // Unlike payExactly, the order and the screen's pending lines are passed separately, as
        // they stand, with no totals computed here.
        activity.getMenuData().transferTable(activity.getOrder(), activity.getOrderItems(), false);
    }
}
