/*
 * Labels each discount with its reason and amount. On a pick, it copies that discount into the
 * order's discount fields and hands the order back through the callback.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.Order;

import java.util.List;

import k1.DialogCallbacks;

/** Picks the order's discount: a percentage of the subtotal or an amount; the first entry is none. */
public class DiscountDialog {

    private final Context context;
    private final List<Discount> discounts;
    private final Order order;
    /**
     * Stays 0 until setTitle is called, and show passes it unchanged to the builder.
     */
    private int titleRes;
    private DialogCallbacks.ItemResultCallback<Order> callback;

    public DiscountDialog(Context context, List<Discount> discounts, Order order) {
        this.context = context;
        this.discounts = discounts;
        this.order = order;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setCallback(DialogCallbacks.ItemResultCallback<Order> callback) {
        this.callback = callback;
    }

    public void show() {
        String[] labels = new String[discounts.size()];
        for (int i = 0; i < labels.length; i++) {
            Discount d = discounts.get(i);
            // A discount without a reason shows as the no-discount label. A percentage gets a "%"
            // after its amount, while a fixed amount shows the bare number.
            labels[i] = d.getReason() == null ? context.getString(R.string.lbNoDiscount)
                    : d.getReason() + "  " + (d.isPercentage() ? d.getAmount() + "%" : String.valueOf(d.getAmount()));
        }
        new AlertDialog.Builder(context).setTitle(titleRes).setItems(labels, (dialog, which) -> {
            Discount d = discounts.get(which);
            // Exactly one of percentage and amount is set and the other is zeroed, so an earlier
            // discount of the other kind does not linger.
            order.setDiscountPercentage(d.isPercentage() ? d.getAmount() : 0);
            order.setDiscountAmt(d.isPercentage() ? 0 : d.getAmount());
            // The reason is copied as is, so picking the no-reason entry sets it to null.
            order.setDiscountReason(d.getReason());
            callback.onResult(order);
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
