/*
 * On each call to show, builds an alert with a reason field that suggests the names of the given
 * notes and, when a line is given, a decimal quantity field seeded with the line's full quantity.
 * OK parses the quantity and calls the callback only when that quantity is accepted; otherwise,
 * and on Cancel, the dialog simply closes. setTitle should be called before show, because the
 * title is read there, and setCallback before OK is pressed.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Note;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

import util.NumberFormatter;
import util.NumberParser;

/**
 * Asks the reason (the reasons used before are offered as it is typed) and the quantity to void
 * of a line, at most its quantity; OK hands them back. Without a line (the whole order is voided)
 * only the reason is asked.
 */
public class VoidItemDialog {

    public interface VoidCallback {
        void onVoid(String reason, double qty);
    }

    private final Context context;
    private final List<Note> reasons;
    private final OrderItem item;
    private String title;
    private VoidCallback callback;

    public VoidItemDialog(Context context, List<Note> reasons, OrderItem item) {
        this.context = context;
        this.reasons = reasons;
        this.item = item;
    }

    public void setTitle(int titleRes) {
        // For a line named Soup, the title is the resource text, a space and "Soup"; with no line,
        // it is the resource text alone.
        title = context.getString(titleRes) + (item == null ? "" : " " + item.getItemName());
    }

    public void setCallback(VoidCallback callback) {
        this.callback = callback;
    }

    public void show() {
        List<String> names = new ArrayList<>();
        for (Note note : reasons) {
            names.add(note.getName());
        }
        AutoCompleteTextView reason = new AutoCompleteTextView(context);
        reason.setHint(R.string.hintVoidReason);
        // Suggestions open after the first typed character.
        reason.setThreshold(1);
        reason.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, names));
        EditText qty = new EditText(context);
        qty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        qty.setHint(R.string.lbQty);
        // With no line the limit is 0; the quantity field is then not shown, but it still holds
        // the formatted 0, and its parsed value is passed on.
        double max = item == null ? 0 : item.getQty();
        qty.setText(NumberFormatter.formatInput(max));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(reason);
        if (item != null) {
            layout.addView(qty);
        }
        new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    double voided = NumberParser.parseDouble(qty.getText().toString());
                    // With no line, any quantity text is accepted. With a line of quantity 3,
                    // entering 2 voids 2, while 0 or 4 closes the dialog without a callback.
                    if (item == null || voided > 0 && voided <= max) {
                        callback.onVoid(reason.getText().toString(), voided);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
