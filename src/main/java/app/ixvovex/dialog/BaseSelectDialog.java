/*
 * Lists the entries as labels from getLabel and hands the tapped entry to the listener. show()
 * builds the labels in list order, so the tapped position maps straight back into entries. The
 * built dialog is kept so that dismiss() can close it later.
 */
package app.ixvovex.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** Base of the dialogs that pick one entry of a list; the pick goes to the listener. */
public abstract class BaseSelectDialog<T> {

    public interface OnSelectListener<T> {
        void onSelect(T result);
    }

    protected final Context context;
    protected final List<T> entries;
    private String title;
    /**
     * Defaults to true, so back closes the list without a pick unless setCancelable(false) is
     * called before show().
     */
    private boolean cancelable = true;
    private OnSelectListener<T> listener;
    /**
     * Set by show(); until then it stays null, which dismiss() checks for.
     */
    private AlertDialog dialog;

    protected BaseSelectDialog(Context context, List<T> entries) {
        this.context = context;
        this.entries = entries;
    }

    /** The text of an entry in the list. */
    protected abstract String getLabel(T entry);

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Resolves the string at once; a later setTitle call of either form replaces it.
     */
    public void setTitle(int titleRes) {
        this.title = context.getString(titleRes);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnItemSelectListener(OnSelectListener<T> listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getLabel(entries.get(i));
        }
        dialog = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
                .setItems(labels, (d, which) -> {
                    if (listener != null) {
                        listener.onSelect(entries.get(which));
                    }
                }).show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
