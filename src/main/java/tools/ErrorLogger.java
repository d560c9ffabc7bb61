package tools;

import android.util.Log;

/** Writes caught exceptions to the log. */
public class ErrorLogger {

    public static void logError(Exception e) {
        Log.e("ErrorLogger", e.toString(), e);
    }
}
