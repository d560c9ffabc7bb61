/*
 * A MessageDialog preset with the error title, whose confirm listener is adapted onto the parent's
 * positive button.
 */
package dialog;

import android.content.Context;

import com.dormevo.ixvovex.server.R;

/** A message dialog titled as an error. */
public class ErrorDialog extends MessageDialog {

    public ErrorDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.titleError));
    }

    public interface ConfirmDialogListener {
        void onConfirm();
    }

    /** OK then runs the listener. */
    public void setConfirmListener(ConfirmDialogListener listener) {
        // The method reference is bound at this call, so passing a null listener throws here
        // rather than on OK.
        setPositiveListener(listener::onConfirm);
    }
}
