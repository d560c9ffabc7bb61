/*
 * Sends a recovered error to the Android log under the tag "POS". String.valueOf makes a null
 * message log as the text "null".
 */
package common;

import android.util.Log;

/** Writes an error that the app recovers from to the log. */
public class ErrorLogger {

    public static final String TAG = "POS";

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
