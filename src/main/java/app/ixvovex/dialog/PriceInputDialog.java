/*
 * Shows a number field filled with the line's current price and fully selected, so typing replaces
 * it. On OK the text is parsed to a double and narrowed to float for the callback. The line itself
 * is not changed; the callback decides what to do with the price.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.OrderItem;

import util.NumberParser;

/** Asks a line's new unit price; OK hands it back. */
public class PriceInputDialog {

    private final Context context;
    private final OrderItem item;
    private BaseItemDialog.ItemResultCallback<Float> callback;

    public PriceInputDialog(Context context, OrderItem item) {
        this.context = context;
        this.item = item;
    }

    public void setCallback(BaseItemDialog.ItemResultCallback<Float> callback) {
        this.callback = callback;
    }

    public void show() {
        EditText input = new EditText(context);
        // Number input with the decimal flag allows a decimal point but no minus sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(String.valueOf(item.getPrice()));
        input.selectAll();
        // setCallback must be called before OK is pressed, because the callback is called
        // directly.
        new AlertDialog.Builder(context).setTitle(item.getItemName()).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        callback.onResult((float) NumberParser.parseDouble(input.getText().toString())))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
