/*
 * Sits between the customer detail activity and the customer service: it loads lists for the
 * screen, saves or deletes a customer, and records reward adjustments. Create and update both end
 * in done, which returns the customer to the caller and closes the detail.
 */
package e2;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.dormevo.ixvovex.OpCustomerDetailActivity;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberRewardLog;
import com.dormevo.pos.bean.Order;

import service.CustomerService;
import service.MemberTypeService;
import util.NumberParser;

/** One customer's screen: the customers (phone check), member types, saving, reward points and orders. */
public class CustomerController {

    private final OpCustomerDetailActivity view;
    private final CustomerService customerService;

    public CustomerController(OpCustomerDetailActivity view) {
        this.view = view;
        customerService = new CustomerService(view);
    }

    public void loadCustomers() {
        view.setCustomers(customerService.getCustomers());
    }

    /** The member types for the editor's spinner. */
    public void load() {
        view.setMemberTypes(new MemberTypeService(view).getMemberTypes());
    }

    public void create(Customer customer) {
        customerService.save(customer);
        done(customer);
    }

    /** Saves the customer with the reward points shown on the screen. */
    public void update(Customer customer, String rewardPoint) {
        // The points string is parsed before saving, so the screen's value replaces the stored
        // one.
        customer.setRewardPoint(NumberParser.parseDouble(rewardPoint));
        customerService.save(customer);
        done(customer);
    }

    public void delete(long id) {
        customerService.delete(id);
        // Deleting closes the detail without setting a result.
        view.dismissDetail();
    }

    public void recordAdjustment(Customer customer, MemberRewardLog log) {
        // Goes straight to the service; the screen is not refreshed here.
        customerService.recordAdjustment(customer, log);
    }

    /** The customer's orders for the history. */
    public void loadOrders(long customerId) {
        view.showOrders(customerService.getOrders(customerId));
    }

    public void loadOrder(Order order) {
        // No lookup is done; the given order is shown as it is.
        view.showOrder(order);
    }

    /** A caller that started the screen for a result gets the saved customer. */
    private void done(Customer customer) {
        // The customer is cast to Parcelable and put under "bundleCustomer", which is the key a
        // caller reads.
        view.setResult(Activity.RESULT_OK, new Intent().putExtra("bundleCustomer", (Parcelable) customer));
        view.dismissDetail();
    }
}
