/*
 * Looks up an item by barcode in the list given to the constructor, run either as a button's click
 * listener or as the text input's key listener, and reports a match to an optional listener. The
 * list reference is final, so changes made to that same list later are searched too.
 */
package handler;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Item;

import java.util.ArrayList;

import app.util.BarCodeUtil;

/** Finds the item whose barcode is typed or scanned, on the search button or the Enter key. */
public class BarcodeSearchHandler implements View.OnClickListener, View.OnKeyListener {

    public interface OnItemFoundListener {
        void onItemFound(Item item);
    }

    private final Context context;
    private final EditText input;
    private final ArrayList<Item> items;
    private OnItemFoundListener listener;

    public BarcodeSearchHandler(Context context, EditText input, ArrayList<Item> items) {
        this.context = context;
        this.input = input;
        this.items = items;
    }

    public void setOnItemFoundListener(OnItemFoundListener listener) {
        this.listener = listener;
    }

    private void search() {
        // The typed text goes through BarCodeUtil.normalize first; an empty result does nothing
        // and shows no message.
        String code = BarCodeUtil.normalize(input.getText().toString());
        if (code.isEmpty()) {
            return;
        }
        for (Item item : items) {
            // An exact match on any of the three barcodes counts; the first item in list order
            // wins, and the input is cleared for the next scan.
            if (code.equals(item.getBarCode1()) || code.equals(item.getBarCode2()) || code.equals(item.getBarCode3())) {
                input.setText("");
                if (listener != null) {
                    listener.onItemFound(item);
                }
                return;
            }
        }
        // Reached only when no item matched.
        Toast.makeText(context, R.string.msgNotFindItem, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        search();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both key down and key up so the input receives no newline, but the
        // search runs only on down, so one press runs one search.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
            }
            return true;
        }
        return false;
    }
}
