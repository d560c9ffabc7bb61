/*
 * Opens a 24-hour platform time picker preset from an "HH:mm" or longer string and reports the
 * choice as "HH:mm:ss".
 */
package common;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Locale;

/** A time picker opened on a stored time; the listener gets the time as "HH:mm:ss". */
public class TimePickerHelper {

    public interface TimeSelectListener {
        void onTimeSelected(String time);
    }

    public static void showTimePicker(Context context, String currentTime, TimeSelectListener listener) {
        // A null time, or one shorter than five characters, falls back to the current time so the
        // substrings below stay in range.
        String time = currentTime == null || currentTime.length() < 5 ? datetime.DateUtil.getCurrentTime() : currentTime;
        // The picker offers only hours and minutes, so the seconds are always written as "00" and
        // any seconds in the stored time are not carried back.
        new TimePickerDialog(context, (v, h, m) -> listener.onTimeSelected(
                String.format(Locale.US, "%02d:%02d:00", h, m)),
                Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3, 5)), true).show();
    }
}
