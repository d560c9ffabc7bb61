/*
 * Builds report periods as "yyyy-MM-dd HH:mm:ss" strings and checks that an end does not come
 * before its start. It also lets the user pick a date and then a time in two chained dialogs.
 * Ranges are compared as plain text, so every value must keep that fixed layout. The business-day
 * range reads the store's opening and closing times from the application's company. parseDateTime
 * turns either the minute form or the seconds form back into a Date.
 */
package helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Toast;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.fragment.DateTimePickerFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;

import java.util.Locale;

import datetime.DateUtil;
import util.TimeRangeUtil;

/** Report periods: the default range, the business day, picking a date-time and checking an end. */
public class DateRangeUtil {

    /**
     * checkEndDate calls exactly one of these per check, telling the caller which way the
     * comparison went.
     */
    public interface RangeCallback {
        void onValidRange();

        void onInvalidRange();
    }

    /** Today from midnight to the last second. */
    public static String[] getDefaultRange() {
        String today = DateUtil.getCurrentDate();
        return new String[] {today + " 00:00:00", today + " 23:59:59"};
    }

    /** {start, end} of the business day that opens on a date, by the store's operating hours. */
    public static String[] getDayRange(String date) {
        Company company = POSApp.getInstance().getCompany();
        // When TimeRangeUtil judges the opening and closing times to be an overnight span, the end
        // moves to the next calendar date. Otherwise start and end share the given date.
        String end = TimeRangeUtil.isOvernight(company.getTimeIn(), company.getTimeOut())
                ? TimeRangeUtil.nextDay(date) : date;
        return new String[] {date + " " + company.getTimeIn(), end + " " + company.getTimeOut()};
    }

    /** A date picker, then a time picker; the listener gets "yyyy-MM-dd" and "HH:mm:ss". */
    public static void pickDateTime(String current, Activity activity,
            DateTimePickerFragment.OnDateTimeSetListener listener) {
        // The minutes sit at characters 14 and 15, so a shorter or null value cannot be read. In
        // that case today at midnight is used as the starting point instead.
        String value = current == null || current.length() < 16 ? getDefaultRange()[0] : current;
        int year = Integer.parseInt(value.substring(0, 4));
        // DatePickerDialog counts months from 0, so "03" becomes 2 here. The callback adds 1 back
        // when it formats the date.
        int month = Integer.parseInt(value.substring(5, 7)) - 1;
        int day = Integer.parseInt(value.substring(8, 10));
        int hour = Integer.parseInt(value.substring(11, 13));
        int minute = Integer.parseInt(value.substring(14, 16));
        // The time picker opens only after a date is set and runs in 24-hour mode. It always
        // reports seconds as 00, since only the hour and minute from the starting value are used.
        // Cancelling either dialog leaves the listener uncalled.
        new DatePickerDialog(activity, (v, y, m, d) -> {
            String date = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
            new TimePickerDialog(activity, (t, h, min) -> listener.onDateTimeSet(date,
                    String.format(Locale.US, "%02d:%02d:00", h, min)), hour, minute, true).show();
        }, year, month, day).show();
    }

    /** The end must not lie before the start; otherwise a message, and the callback may ask again. */
    public static void checkEndDate(String end, String start, Context context, RangeCallback callback) {
        // Equal strings count as a valid range. The comparison is on text, so both values need the
        // same layout for it to mean time order.
        if (end.compareTo(start) >= 0) {
            callback.onValidRange();
        } else {
            Toast.makeText(context, R.string.msgEndBeforeStart, Toast.LENGTH_LONG).show();
            callback.onInvalidRange();
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" (or "... HH:mm") date and time; null when it is none. */
    public static java.util.Date parseDateTime(String value) {
        try {
            // The length picks the pattern: 16 characters or fewer use the minute form, anything
            // longer uses the seconds form. A null value fails at length() before any parsing
            // happens.
            return new java.text.SimpleDateFormat(value.length() <= 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss",
                    Locale.US).parse(value);
        } catch (java.text.ParseException e) {
            // Only ParseException is turned into null. Text that cannot be read reaches the caller
            // as a null Date.
            return null;
        }
    }
}
