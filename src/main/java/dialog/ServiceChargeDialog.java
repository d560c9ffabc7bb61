/*
 * Lists the fees as tappable labels and, on a tap, writes the chosen fee into the order as either
 * a percentage or a fixed amount, clearing the other. The changed order then goes to the callback.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.ServiceFee;

import java.util.List;

import k1.DialogCallbacks;

/** Picks the order's surcharge: a percentage of the discounted subtotal or an amount; the first entry is none. */
public class ServiceChargeDialog {

    private final Context context;
    private final Order order;
    private final List<ServiceFee> fees;
    private DialogCallbacks.ItemResultCallback<Order> callback;

    public ServiceChargeDialog(Context context, Order order, List<ServiceFee> fees) {
        this.context = context;
        this.order = order;
        this.fees = fees;
    }

    public void setCallback(DialogCallbacks.ItemResultCallback<Order> callback) {
        this.callback = callback;
    }

    public void show() {
        String[] labels = new String[fees.size()];
        for (int i = 0; i < labels.length; i++) {
            ServiceFee f = fees.get(i);
            // Entry 0 shows only its name; the others add their value, with a percent sign for a
            // percentage fee and the plain amount otherwise.
            labels[i] = i == 0 ? f.getName()
                    : f.getName() + "  " + (f.isPercentage() ? f.getAmount() + "%" : String.valueOf(f.getAmount()));
        }
        new AlertDialog.Builder(context).setTitle(R.string.lbServiceFeeM).setItems(labels, (dialog, which) -> {
            ServiceFee f = fees.get(which);
            // Exactly one of percentage and amount takes the fee's value: a 10 percent fee sets 10
            // and 0, while a fixed fee of 5 sets 0 and 5.
            order.setServicePercentage(f.isPercentage() ? f.getAmount() : 0);
            order.setServiceAmt(f.isPercentage() ? 0 : f.getAmount());
            // Picking entry 0 clears the fee name, but its percentage or amount still come from
            // that entry's own values.
            order.setServiceFeeName(which == 0 ? null : f.getName());
            callback.onResult(order);
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
