package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Asks a yes/no question; the callback runs only on OK. */
public class ConfirmDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    private final Context context;
    private CharSequence message;
    private ConfirmCallback callback;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessage(int resId) {
        this.message = context.getString(resId);
    }

    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
