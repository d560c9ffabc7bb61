/*
 * Shows an alert with a decimal number field seeded with the line's current quantity. OK parses
 * the text, writes the value onto the same OrderItem object and passes that object to the
 * callback; Cancel leaves the line untouched. setResultCallback must be called before the user
 * presses OK.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.OrderItem;

import util.NumberParser;

/** Asks a line's quantity (0 allowed); OK sets it on the line and hands the line back. */
public class QuantityInputDialog {

    private final Context context;
    private final OrderItem item;
    private BaseItemDialog.ItemResultCallback<OrderItem> callback;

    public QuantityInputDialog(Context context, OrderItem item) {
        this.context = context;
        this.item = item;
    }

    public void setResultCallback(BaseItemDialog.ItemResultCallback<OrderItem> callback) {
        this.callback = callback;
    }

    public void show() {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(util.NumberFormatter.formatInput(item.getQty()));
        // Selecting the whole text lets the first keystroke replace the old quantity.
        input.selectAll();
        new AlertDialog.Builder(context).setTitle(item.getItemName()).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The keyboard offers digits and a decimal point but no sign, so a negative
                    // quantity cannot be typed.
                    item.setQty(NumberParser.parseDouble(input.getText().toString()));
                    callback.onResult(item);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
