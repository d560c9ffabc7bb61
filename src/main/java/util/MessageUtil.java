/*
 * Shows a long toast through the application instance, so callers need no Context of their own.
 */
package util;

import android.widget.Toast;

import com.dormevo.ixvovex.POSApp;

/** Short messages to the user. */
public class MessageUtil {

    public static void showToast(String message) {
        Toast.makeText(POSApp.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
