/*
 * The constructor copies the given ticks into an array of its own. showDialog shows a copy trimmed
 * to the names, writes every tick back into the full array, and on OK passes that array itself to
 * the listener.
 */
package ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Ticks names of a list; OK gives the ticks, one per name. */
public class MultiChoiceDialog extends AbstractMultiChoiceDialog<boolean[]> {

    private final String[] items;
    private final boolean[] checked;

    public MultiChoiceDialog(Context context, String[] items, boolean[] checked) {
        super(context);
        this.items = items;
        // As many ticks as names, taken from the given ones, and never fewer than the three tax slots.
        this.checked = new boolean[Math.max(items.length, 3)];
        // A null array starts with nothing ticked; a longer one is cut to this array's length.
        if (checked != null) {
            System.arraycopy(checked, 0, this.checked, 0, Math.min(checked.length, this.checked.length));
        }
    }

    @Override
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // The dialog needs exactly one flag per name, so the display copy is cut to the names;
        // with two names the third stored tick is kept but never shown.
        boolean[] shown = new boolean[items.length];
        System.arraycopy(checked, 0, shown, 0, items.length);
        builder.setMultiChoiceItems(items, shown, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelected(checked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
