/*
 * Opens a 24-hour TimePickerDialog preset from a time string and hands the chosen time back
 * zero-padded.
 */
package util;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Locale;

/** Lets the user pick a time of day; times are given and returned as "HH:mm". */
public class TimePickerHelper {

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public static void showTimePicker(Context context, String time, final OnTimeSelectedListener listener) {
        // The hour is the first part and the minute the last. Text without a colon gives the same
        // number for both, and unparsable parts start at 0.
        String[] parts = time.split(":");
        new TimePickerDialog(context, (view, hour, minute) -> listener.onTimeSelected(
                String.format(Locale.US, "%02d:%02d", hour, minute)),
                NumberParser.parseInt(parts[0]), NumberParser.parseInt(parts[parts.length - 1]), true).show();
    }
}
