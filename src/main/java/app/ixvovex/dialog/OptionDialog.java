/*
 * Pairs keys and values by index into one line each and shows them as a plain list with an OK
 * button; tapping a line does nothing. values must be at least as long as keys.
 */
package app.ixvovex.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** Lists reported problems, one "key: value" line each. */
public class OptionDialog {

    private final Context context;
    private final List<?> keys;
    private final List<?> values;

    public OptionDialog(Context context, List<?> keys, List<?> values) {
        this.context = context;
        this.keys = keys;
        this.values = values;
    }

    public void show() {
        String[] lines = new String[keys.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = keys.get(i) + ": " + values.get(i);
        }
        new AlertDialog.Builder(context).setItems(lines, null).setPositiveButton(android.R.string.ok, null).show();
    }
}
