/*
 * showDatePicker splits the date on '-' and needs three parts. The dialog's month counts from 0,
 * hence minus one going in and plus one coming out, so month 03 goes in as 2 and comes back as 03.
 * Locale.US keeps the digits ASCII.
 */
package util;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Locale;

/** Lets the user pick a date; dates are given and returned as "yyyy-MM-dd". */
public class DatePickerHelper {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public static void showDatePicker(Context context, String date, final OnDateSelectedListener listener) {
        String[] parts = date.split("-");
        new DatePickerDialog(context, (view, year, month, day) -> listener.onDateSelected(
                String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                NumberParser.parseInt(parts[0]), NumberParser.parseInt(parts[1]) - 1,
                NumberParser.parseInt(parts[2])).show();
    }
}
