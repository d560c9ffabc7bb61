/*
 * Each method builds an intent and starts it from the given context; openFolder needs that context
 * to be an Activity, because it casts it to start for a result.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.dormevo.ixvovex.server.R;

/** E-mail to support through the user's mail app, and the folder chooser. */
public class EmailHelper {

    public static void sendEmail(Context context) {
        sendEmail(context, context.getString(R.string.dormevo_app_name));
    }

    public static void sendEmail(Context context, String subject) {
        // The mailto: URI carries no address, so the mail app opens with only the subject filled
        // in; the chooser uses the subject as its title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /** Lets the user choose a folder; the activity receives it with request code 202. */
    public static void openFolder(Context context, String folder) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Only a content: URI can serve as the picker's starting folder; any other value opens it
        // at its default.
        if (folder != null && folder.startsWith("content:")) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(folder));
        }
        ((Activity) context).startActivityForResult(intent, 202);
    }

    /** The store page of the barcode scanner app. */
    public static void openBarcodeScannerPage(Activity activity) {
        helper.ActivityNavigator.promptInstall(activity, "com.google.zxing.client.android");
    }

    /** Opens a web page in the browser. */
    public static void openWebsite(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
