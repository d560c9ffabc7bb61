/*
 * Opens one of two fixed help pages, chosen by the restaurant flag, in whatever app handles a view
 * Intent for its URI.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the online help in the browser. */
public class HelpLauncher {

    /** The help of the restaurant edition, or of the retail edition. */
    public static void launch(Activity activity, boolean restaurant) {
        String url = restaurant ? "https://help.example/pos-restaurant/" : "https://support.example/pos-retail/";
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
