package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Shows a message with an OK button. */
public class MessageDialog {

    protected final Context context;
    private CharSequence title;
    private CharSequence message;

    public MessageDialog(Context context) {
        this.context = context;
    }

    protected void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(int resId) {
        this.message = context.getString(resId);
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
