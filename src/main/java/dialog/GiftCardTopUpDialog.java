/*
 * Asks for a top-up amount for one gift card and reports it as a log whose balance is the card's
 * balance plus that amount. The type given at construction becomes the log's transaction type, and
 * the title resource is set before show. Nothing is saved here; only the callback receives the
 * log.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.CashInOut;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;

import app.settings.AmountCalculator;
import k1.DialogCallbacks;
import util.NumberParser;

/** Asks for the amount a gift card is topped up by; the log holds the new balance. */
public class GiftCardTopUpDialog {

    private final Context context;
    private final GiftCard card;
    /**
     * Copied unchanged into the log's transaction type, so the caller chooses it.
     */
    private final int type;
    private int titleRes;
    private DialogCallbacks.ItemResultCallback<GiftCardLog> callback;

    public GiftCardTopUpDialog(Context context, GiftCard card, CashInOut cashInOut, int type) {
        this.context = context;
        this.card = card;
        this.type = type;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setCallback(DialogCallbacks.ItemResultCallback<GiftCardLog> callback) {
        this.callback = callback;
    }

    public void show() {
        // The field starts empty, so no amount is suggested.
        EditText input = AmountInput.create(context, "", true);
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(card.getCardNumber()).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    double amount = NumberParser.parseDouble(input.getText().toString());
                    GiftCardLog log = new GiftCardLog();
                    log.setTransactionType(type);
                    log.setAmount(amount);
                    // The new balance is worked out from the card's current balance, e.g. 15 plus
                    // a top-up of 10 gives 25; the card object is left as it is.
                    log.setBalance(AmountCalculator.add(card.getBalance(), amount));
                    callback.onResult(log);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
