/*
 * Subclasses supply each entry's name by position, the starting ticks and how ticks become a
 * result. show builds an AlertDialog from them, records each tick in the array getChecked
 * returned, and on OK hands getResult's value to the listener.
 */
package ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** Base of the dialogs that tick entries of a list of records; OK gives the ticked ones. */
public abstract class AbstractListDialog<T> {

    public interface OnSelectListener<T> {
        void onSelect(T selected);
    }

    protected final Context context;
    protected final List<?> list;
    private String title;
    private OnSelectListener<T> listener;

    protected AbstractListDialog(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnSelectListener(OnSelectListener<T> listener) {
        this.listener = listener;
    }

    protected abstract String getName(int position);

    protected abstract boolean[] getChecked();

    /** The result for the ticks the user left on OK. */
    protected abstract T getResult(boolean[] checked);

    public void show() {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getName(i);
        }
        // The dialog ticks into this very array, so it needs one flag per entry, and a subclass
        // that returns its own field sees it change even when the user cancels.
        final boolean[] checked = getChecked();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Without a listener, OK only closes the dialog.
                    if (listener != null) {
                        listener.onSelect(getResult(checked));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
