/*
 * Holds what a subclass needs before showDialog: the context, a title resource and the listener.
 * The subclass builds the dialog and decides what T the listener receives.
 */
package ui;

import android.content.Context;

/** Base of the dialogs where the user ticks several entries; the listener gets the ticks. */
public abstract class AbstractMultiChoiceDialog<T> {

    public interface MultiChoiceSelected<T> {
        void onSelected(T checked);
    }

    protected final Context context;
    protected int titleRes;
    protected MultiChoiceSelected<T> listener;

    protected AbstractMultiChoiceDialog(Context context) {
        this.context = context;
    }

    public void setDialogTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setOnSelectedListener(MultiChoiceSelected<T> listener) {
        this.listener = listener;
    }

    public abstract void showDialog();
}
