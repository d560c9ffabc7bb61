/*
 * Asks for a card number and searches the given list for it. The listener receives the stored card
 * with true, or a new card holding the typed number with false.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.GiftCard;

import java.util.List;

/** Asks for a gift card number and tells whether a card of that number is stored. */
public class GiftCardListDialog {

    public interface OnGiftCardSelectedListener {
        void onGiftCardSelected(boolean isFound, GiftCard giftCard);
    }

    private final Context context;
    private final List<GiftCard> cards;
    private int titleRes;
    private OnGiftCardSelectedListener listener;

    public GiftCardListDialog(Context context, List<GiftCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setSelectListener(OnGiftCardSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // This is a text field rather than a numeric one, so card numbers may contain letters.
        EditText input = AmountInput.create(context, "", false);
        new AlertDialog.Builder(context).setTitle(titleRes).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Surrounding spaces are trimmed before an exact, case-sensitive comparison.
                    String number = input.getText().toString().trim();
                    for (GiftCard card : cards) {
                        // The first match wins. Every listed card needs a number, because equals
                        // is called on it.
                        if (card.getCardNumber().equals(number)) {
                            listener.onGiftCardSelected(true, card);
                            return;
                        }
                    }
                    // When nothing matches, the new card carries only the typed number, which is
                    // empty if nothing was typed.
                    GiftCard card = new GiftCard();
                    card.setCardNumber(number);
                    listener.onGiftCardSelected(false, card);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
