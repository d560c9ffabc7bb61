package app.ixvovex.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** Lists the orders (by number) an answer named. */
public class OptionDialog {

    private final Context context;
    private final List<String> orderNumbers;

    public OptionDialog(Context context, List<String> orderNumbers, List<String> orderIds) {
        this.context = context;
        this.orderNumbers = orderNumbers;
    }

    public void show() {
        new AlertDialog.Builder(context).setItems(orderNumbers.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
