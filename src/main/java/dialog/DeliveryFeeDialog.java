/*
 * Shows an amount field preset with the current fee and, on OK, passes the entered value to the
 * listener as a float.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

import app.ixvovex.dialog.BaseDetailDialog;
import common.PriceFormatter;
import util.NumberParser;

/** Asks for the order's delivery fee. */
public class DeliveryFeeDialog {

    private final Context context;
    private final double fee;
    private BaseDetailDialog.OnResultListener<Float> callback;

    public DeliveryFeeDialog(Context context, double fee, PriceFormatter formatter) {
        this.context = context;
        this.fee = fee;
    }

    public void setCallback(BaseDetailDialog.OnResultListener<Float> callback) {
        this.callback = callback;
    }

    public void show() {
        // String.valueOf of a double shows 2.5 as "2.5" and 3 as "3.0".
        EditText input = AmountInput.create(context, String.valueOf(fee), true);
        new AlertDialog.Builder(context).setTitle(R.string.lbDeliveryFee).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        callback.onResult((float) NumberParser.parseDouble(input.getText().toString())))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
