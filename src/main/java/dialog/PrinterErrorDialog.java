/*
 * An alert titled for printer errors whose message lists the given errors one per line, with an OK
 * button that only closes it.
 */
package dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

import java.util.List;

/** Lists the printers' error messages. */
public class PrinterErrorDialog extends AlertDialog {

    public PrinterErrorDialog(Activity activity, List<String> errors) {
        super(activity);
        setTitle(R.string.titlePrinterErrors);
        // Joined with newlines; an empty list gives an empty message.
        setMessage(android.text.TextUtils.join("\n", errors));
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (d, w) -> { });
    }
}
