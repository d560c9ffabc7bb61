/*
 * Comparing the text works only because every field is zero-padded, fixed width and most
 * significant first: 09:30 sorts before 10:00, but 9:30 would sort after it.
 */
package util;

/**
 * Checks on stored dates ("yyyy-MM-dd"), times ("HH:mm") and date-times ("yyyy-MM-dd HH:mm"), which
 * compare in text order.
 */
public class DateTimeUtil {

    /** The start is on or before the end. */
    public static boolean isValidDateRange(String start, String end) {
        return start.compareTo(end) <= 0;
    }

    /** The start time is after the end time. */
    public static boolean isInvalidTimeRange(String startTime, String endTime) {
        return startTime.compareTo(endTime) > 0;
    }

    /** The date-time lies within the span, ends included. */
    public static boolean isInDateTimeRange(String start, String end, String dateTime) {
        return start.compareTo(dateTime) <= 0 && dateTime.compareTo(end) <= 0;
    }

    /** The time of day lies within the span, ends included. */
    public static boolean isInTimeRange(String start, String end, String time) {
        // A span across midnight, such as 22:00 to 02:00, contains no time, since no value is both
        // at least 22:00 and at most 02:00.
        return start.compareTo(time) <= 0 && time.compareTo(end) <= 0;
    }
}
