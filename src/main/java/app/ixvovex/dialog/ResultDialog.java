/*
 * Builds an alert once, in the constructor, holding an editable multi-line text field filled with
 * the given content, and shows it on request. OK has no listener and just closes the dialog, so
 * nothing typed there is read back.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

/** Shows the text of a scanned QR code; with no scan, the code is typed in. */
public class ResultDialog {

    private final AlertDialog dialog;

    public ResultDialog(Context context, String content) {
        EditText text = new EditText(context);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        text.setText(content);
        dialog = new AlertDialog.Builder(context).setTitle(R.string.titleQrCode).setView(text)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public void show() {
        dialog.show();
    }
}
