/*
 * Writes the event and the view id name, separated by a space, at debug level under the tag
 * ViewLogger.
 */
package tools;

import android.util.Log;

/** Leaves a trail of the user's actions in the log. */
public class ViewLogger {

    public static void log(String event, String viewIdName) {
        Log.d("ViewLogger", event + " " + viewIdName);
    }
}
