/*
 * Asks for an amount for the given card. On OK it sets the card's balance to that amount, builds a
 * log entry and a cash record tied to the close-out, and passes all three to the save listener.
 * The dialog itself only fills these objects; storing them is left to the listener.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.CashInOut;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;

import java.util.List;

import util.NumberParser;

/** Sells a new gift card: its first balance is paid in cash. */
public class GiftCardDialog {

    public interface OnSaveListener {
        void onSaved(GiftCard giftCard, GiftCardLog giftCardLog, CashInOut cashInOut);
    }

    private final Context context;
    private final GiftCard card;
    private final long closeOutId;
    private int titleRes;
    private OnSaveListener listener;

    /**
     * Of the constructor arguments, only the card and the close-out id are kept.
     */
    public GiftCardDialog(Context context, GiftCard card, List<GiftCard> cards, long closeOutId) {
        this.context = context;
        this.card = card;
        this.closeOutId = closeOutId;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The field starts empty and accepts decimals.
        EditText input = AmountInput.create(context, "", true);
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(card.getCardNumber()).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The entered amount becomes the whole balance, replacing any earlier value,
                    // and the log records it as both the change and the resulting balance.
                    double amount = NumberParser.parseDouble(input.getText().toString());
                    card.setBalance(amount);
                    GiftCardLog log = new GiftCardLog();
                    log.setTransactionType(1);
                    log.setAmount(amount);
                    log.setBalance(amount);
                    CashInOut cashInOut = new CashInOut();
                    // Only the close-out id is set on the cash record here.
                    cashInOut.setCloseOutId(closeOutId);
                    // The listener must be set before OK is pressed.
                    listener.onSaved(card, log, cashInOut);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
