/*
 * Works on dates and times held as fixed-format strings. Because every field is zero-padded and
 * ordered from largest to smallest, plain string comparison follows time order. Parsing and
 * formatting go through a fresh SimpleDateFormat per call.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Periods on the stored dates ("yyyy-MM-dd") and date-times ("yyyy-MM-dd HH:mm[:ss]"). */
public class TimeRangeUtil {

    /**
     * A new instance each call means no SimpleDateFormat, which is not thread-safe, is shared.
     */
    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /** {start, end} date of a preset period: 0 today, 1 this week, 2 this month. */
    public static String[] getDateRange(int preset) {
        Calendar c = Calendar.getInstance();
        String end = dateFormat().format(c.getTime());
        if (preset == 1) {
            // Sets the day back to the first day of the current week under the default locale's
            // rule, while today stays the end. Preset 0, or any unknown preset, leaves start equal
            // to end.
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        } else if (preset == 2) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return new String[] {dateFormat().format(c.getTime()), end};
    }

    /** Whether business hours run past midnight: the closing time is not after the opening. */
    public static boolean isOvernight(String timeIn, String timeOut) {
        // "HH:mm" strings compare in time order. Equal times count as overnight, and 22:00 to
        // 02:00 is overnight.
        return timeOut.compareTo(timeIn) <= 0;
    }

    public static String nextDay(String date) {
        try {
            Calendar c = Calendar.getInstance();
            // Only the first ten characters are parsed, and any time part is appended unchanged.
            // Calendar.add rolls the last day of a month or year into the next.
            c.setTime(dateFormat().parse(date.substring(0, 10)));
            c.add(Calendar.DAY_OF_MONTH, 1);
            return dateFormat().format(c.getTime()) + date.substring(10);
        } catch (ParseException e) {
            // Unparsable text comes back unchanged.
            return date;
        }
    }

    public static String nextDayTime(String dateTime) {
        return nextDay(dateTime);
    }

    public static boolean isOnOrBefore(String d1, String d2) {
        // Plain string comparison, valid for the zero-padded formats. Equal strings count as on or
        // before.
        return d1.compareTo(d2) <= 0;
    }

    /** Whether a date-time lies in [start, end]; a bound without seconds covers its whole minute. */
    public static boolean isBetween(String start, String end, String value) {
        if (value == null) {
            return false;
        }
        // A 16-character bound lacks seconds. Padding start with ":00" and end with ":59" keeps a
        // value with seconds inside the end bound's minute.
        String from = start.length() == 16 ? start + ":00" : start;
        String to = end.length() == 16 ? end + ":59" : end;
        return value.compareTo(from) >= 0 && value.compareTo(to) <= 0;
    }

    /** Whole days from the start date to the end date. */
    public static int daysBetween(String start, String end) throws ParseException {
        long from = dateFormat().parse(start.substring(0, 10)).getTime();
        long to = dateFormat().parse(end.substring(0, 10)).getTime();
        // Rounding absorbs a 23- or 25-hour day at a daylight-saving change, which truncating
        // division would miscount. The result is negative when end is earlier.
        return (int) Math.round((to - from) / 86400000.0);
    }

    /** Whether the date ("yyyy-MM-dd") at the time ("HH:mm") is earlier than now. */
    public static boolean isBefore(String date, String time) {
        // Compared as text against DateUtil's current date and time, so equal values are not
        // before.
        return (date + " " + time).compareTo(datetime.DateUtil.getCurrentDate() + " " + datetime.DateUtil.currentTime()) < 0;
    }
}
