package app.ixvovex.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/** Lists reported problems, one "key: value" line each. */
public class OptionDialog {

    private final Activity activity;
    private final ArrayList<?> keys;
    private final ArrayList<?> values;

    public OptionDialog(Activity activity, ArrayList<?> keys, ArrayList<?> values) {
        this.activity = activity;
        this.keys = keys;
        this.values = values;
    }

    public void show() {
        String[] lines = new String[keys.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = keys.get(i) + ": " + values.get(i);
        }
        new AlertDialog.Builder(activity).setItems(lines, null).setPositiveButton(android.R.string.ok, null).show();
    }
}
