/*
 * Prompts for a receipt note in one text field prefilled with the current value. OK sends the
 * trimmed text to the callback and Cancel sends nothing. setTitle and setCallback come before
 * show.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import k1.DialogCallbacks;

/** Asks for the note printed on the receipt. */
public class ReceiptNoteDialog {

    private final Context context;
    /**
     * The starting text of the field, kept as given.
     */
    private final String value;
    private int titleRes;
    private DialogCallbacks.ItemResultCallback<String> callback;

    public ReceiptNoteDialog(Context context, String value, boolean number) {
        this.context = context;
        this.value = value;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setCallback(DialogCallbacks.ItemResultCallback<String> callback) {
        this.callback = callback;
    }

    public void show() {
        EditText input = AmountInput.create(context, value, false);
        // Trimming means a note of only spaces comes back as an empty string.
        new AlertDialog.Builder(context).setTitle(titleRes).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> callback.onResult(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
