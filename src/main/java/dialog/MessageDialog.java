/*
 * Builds an alert from the title, message and cancelable flag set beforehand, and on OK runs the
 * optional positive listener. Setters take effect only on the next show.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Shows a message with an OK button. */
public class MessageDialog {

    protected final Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * True by default, so back or an outside tap closes the dialog unless it is turned off.
     */
    private boolean cancelable = true;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    private Runnable positiveListener;

    /**
     * Protected, so only subclasses or classes in this package attach an OK action.
     */
    protected void setPositiveListener(Runnable listener) {
        this.positiveListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessage(int resId) {
        // The string is read from the context when set, not when shown.
        this.message = context.getString(resId);
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // Without a listener, OK just closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.run();
                    }
                }).show();
    }
}
