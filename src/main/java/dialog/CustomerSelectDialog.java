/*
 * Lists the given customers by name and phone, with the current customer checked. Picking one
 * writes that customer and their name into the order, closes the dialog and returns the order
 * through the callback. Add starts the customer detail screen with request code 6, so its result
 * arrives in the onActivityResult of the activity passed as context.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;

import java.util.List;

import k1.DialogCallbacks;

/** Picks the order's customer from the stored customers; Add opens a new customer, who comes back to the screen with request 6. */
public class CustomerSelectDialog {

    private final Context context;
    private final Order order;
    private final List<Customer> customers;
    private final Customer selected;
    private DialogCallbacks.ItemResultCallback<Order> callback;

    public CustomerSelectDialog(Context context, Order order, List<Customer> customers, Customer selected) {
        this.context = context;
        this.order = order;
        this.customers = customers;
        this.selected = selected;
    }

    public void setCallback(DialogCallbacks.ItemResultCallback<Order> callback) {
        this.callback = callback;
    }

    public void show() {
        String[] names = new String[customers.size()];
        for (int i = 0; i < names.length; i++) {
            // The phone is appended after two spaces only when present, so a null phone is not
            // printed.
            names[i] = customers.get(i).getName() + (customers.get(i).getTel() == null ? "" : "  " + customers.get(i).getTel());
        }
        new AlertDialog.Builder(context).setTitle(R.string.lbCustomer)
                .setSingleChoiceItems(names, customers.indexOf(selected), (d, which) -> {
                    order.setCustomer(customers.get(which));
                    order.setCustomerName(customers.get(which).getName());
                    d.dismiss();
                    // The callback must be set before the user picks a customer.
                    callback.onResult(order);
                })
                .setNeutralButton(R.string.btnAdd, (d, w) -> ((Activity) context).startActivityForResult(
                        new Intent(context, com.dormevo.ixvovex.OpCustomerDetailActivity.class), 6))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
