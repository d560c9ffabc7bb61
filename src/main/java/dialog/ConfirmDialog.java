/*
 * Collects a message and optional confirm and cancel callbacks; show then builds a new AlertDialog
 * from them on each call. The message is read when show runs. The callbacks are read only when a
 * button is pressed, so they may be set after show.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Asks a yes/no question; the callback runs only on OK. */
public class ConfirmDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    public interface CancelCallback {
        void onCancel();
    }

    private final Context context;
    private CharSequence message;
    private ConfirmCallback callback;
    private CancelCallback cancelCallback;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * The resource is resolved right away, through the context given to the constructor.
     */
    public void setMessage(int resId) {
        this.message = context.getString(resId);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    /**
     * This sets the same field as setCallback, so whichever is called last wins.
     */
    public void setConfirmCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The null checks let the dialog run with no callbacks at all. Dismissing with
                    // back or an outside tap runs neither callback.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                })
                .show();
    }
}
