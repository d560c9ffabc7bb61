/*
 * Lists each discount as its reason, its amount with two decimals, and a % sign for percentages.
 * Tapping one writes it into the given line and passes that line to the callback. A percentage
 * discount stores type 2, the rate, and an amount from AmountCalculator.calculateTax; a fixed
 * discount stores type 1, rate 0 and its amount as is. Cancel leaves the line untouched.
 */
package app.ixvovex.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.OrderItem;

import java.util.List;

import app.settings.AmountCalculator;
import util.NumberFormatter;

/**
 * Offers the discounts; the chosen one is applied to the line (a percentage of its price times
 * quantity, or an amount) and the line handed back.
 */
public class DiscountDialog {

    private final Context context;
    private final List<Discount> discounts;
    private final OrderItem item;
    private String title;
    private BaseItemDialog.ItemResultCallback<OrderItem> callback;

    public DiscountDialog(Context context, List<Discount> discounts, OrderItem item) {
        this.context = context;
        this.discounts = discounts;
        this.item = item;
    }

    public void setTitle(int titleRes) {
        title = context.getString(titleRes);
    }

    public void setCallback(BaseItemDialog.ItemResultCallback<OrderItem> callback) {
        this.callback = callback;
    }

    public void show() {
        String[] labels = new String[discounts.size()];
        for (int i = 0; i < labels.length; i++) {
            Discount discount = discounts.get(i);
            labels[i] = discount.getReason() + "  " + NumberFormatter.format(discount.getAmount(), 2)
                    + (discount.isPercentage() ? "%" : "");
        }
        new AlertDialog.Builder(context).setTitle(title).setItems(labels, (d, which) -> {
            Discount discount = discounts.get(which);
            if (discount.isPercentage()) {
                item.setDiscountType(2);
                item.setDiscountPercentage(discount.getAmount());
                // The base passed is unit price times quantity, so price 4 and quantity 3 give 12,
                // followed by the rate and false.
                item.setDiscountAmt(AmountCalculator.calculateTax(item.getPrice() * item.getQty(), discount.getAmount(), false));
            } else {
                item.setDiscountType(1);
                item.setDiscountPercentage(0);
                item.setDiscountAmt(discount.getAmount());
            }
            item.setDiscountName(discount.getReason());
            // setCallback must be called before an entry is tapped, because the callback is called
            // directly.
            callback.onResult(item);
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
