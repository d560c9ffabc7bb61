/*
 * Asks for a gratuity percentage for one payment, prefilled with its current percentage. On OK it
 * writes the percentage, the amount derived from it, a label and a note into that same payment
 * before passing it to the callback.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.OrderPayment;

import app.settings.AmountCalculator;
import k1.DialogCallbacks;
import util.NumberParser;

/** Asks for the gratuity as a percentage of the payment's amount. */
public class GratuityDialog {

    private final Context context;
    private final OrderPayment payment;
    private DialogCallbacks.ItemResultCallback<OrderPayment> callback;

    public GratuityDialog(Context context, OrderPayment payment) {
        this.context = context;
        this.payment = payment;
    }

    public void setCallback(DialogCallbacks.ItemResultCallback<OrderPayment> callback) {
        this.callback = callback;
    }

    public void show() {
        EditText input = AmountInput.create(context, String.valueOf(payment.getGratuityPercentage()), true);
        new AlertDialog.Builder(context).setTitle(R.string.lbGratuityPercent).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The typed text is parsed as a number, and both the amount and the note come
                    // from that percentage.
                    double percent = NumberParser.parseDouble(input.getText().toString());
                    payment.setGratuityPercentage(percent);
                    // The gratuity amount is the percentage of the payment's amount, e.g. 10
                    // percent of 50 gives 5.
                    payment.setGratuityAmount(AmountCalculator.percentOf(payment.getAmount(), percent));
                    payment.setGratuityName(context.getString(R.string.lbGratuity));
                    // The note shows the percentage as a double, so an entry of 10 reads "10.0%".
                    payment.setGratuityNote(percent + "%");
                    // The same payment object is changed and handed back, so a caller holding it
                    // sees the new values even without using the result.
                    callback.onResult(payment);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
