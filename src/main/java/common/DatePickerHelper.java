/*
 * Opens a platform date picker preset from a "yyyy-MM-dd" string and reports the chosen date back
 * in the same zero-padded format.
 */
package common;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Locale;

/** A date picker opened on a stored date; the listener gets the date as "yyyy-MM-dd". */
public class DatePickerHelper {

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    public static void show(Context context, String currentDate, DateSelectListener listener) {
        // A null date, or one shorter than ten characters, falls back to today, so the fixed
        // substring positions below never run past the end.
        String date = currentDate == null || currentDate.length() < 10 ? datetime.DateUtil.getCurrentDate() : currentDate;
        // DatePickerDialog counts months from 0, hence the "- 1" on the way in and the "m + 1" on
        // the way out: a stored month "03" opens on index 2, and picking index 2 reports "03".
        new DatePickerDialog(context, (v, y, m, d) -> listener.onDateSelected(
                String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d)),
                Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8, 10))).show();
    }
}
