/*
 * Builds an AlertDialog around the view createView returns and, on OK, passes getValue() to the
 * listener; Cancel only closes. createView runs inside show(), before any button can be pressed,
 * so getValue can read the views it made. A title appears only when setTitle was given a nonzero
 * resource.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Base of the dialogs that pick one value; OK hands it to the listener. */
public abstract class PickerBaseDialog<T> {

    public interface OnValueSetListener<T> {
        void onValueSet(T value);
    }

    protected final Context context;
    private int titleRes;
    private OnValueSetListener<T> listener;

    protected PickerBaseDialog(Context context) {
        this.context = context;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setOnValueSetListener(OnValueSetListener<T> listener) {
        this.listener = listener;
    }

    /** The picker's view, set to the current value. */
    protected abstract View createView(LayoutInflater inflater);

    /** The value the picker shows. */
    protected abstract T getValue();

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(createView(LayoutInflater.from(context)))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Without a listener, OK only closes and getValue() is never called, so a
                    // FolderPickerDialog, for example, makes no folder.
                    if (listener != null) {
                        listener.onValueSet(getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }
}
