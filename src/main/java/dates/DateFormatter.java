/*
 * Parses stored date and time strings strictly, using US-locale patterns, then reformats them with
 * caller-given patterns in the default locale. Every public method goes through the private parse,
 * which yields null unless the whole input matches. On that null each method returns its input
 * unchanged, or an empty string for null input.
 */
package dates;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the app's stored dates and times ("yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd HH:mm:ss") in the
 * user's formats.
 */
public class DateFormatter {

    /**
     * The ten-character length of this pattern is what splits the date part from the rest of a
     * stored value.
     */
    private static final String DATE = "yyyy-MM-dd";

    /**
     * A stored date-time in the given date and time formats. The date and the time may also be
     * joined with no space between them, and the time may lack its seconds; a date alone gives the
     * date only. Text that holds no such date comes back unchanged.
     */
    public static String format(String dateTime, String dateFormat, String timeFormat) {
        // Text shorter than ten characters cannot hold a date, so it is returned as is, and null
        // becomes empty.
        if (dateTime == null || dateTime.length() < DATE.length()) {
            return dateTime == null ? "" : dateTime;
        }
        String date = dateTime.substring(0, DATE.length());
        // Whatever follows the first ten characters is the time, trimmed, so a separating space is
        // optional.
        String time = dateTime.substring(DATE.length()).trim();
        Date parsed = time.isEmpty() ? parse(date, DATE)
                : parse(date + " " + time, time.length() <= 5 ? DATE + " HH:mm" : DATE + " HH:mm:ss");
        if (parsed == null) {
            return dateTime;
        }
        // When no time was stored, only the date format is applied.
        String pattern = time.isEmpty() ? dateFormat : dateFormat + " " + timeFormat;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    /**
     * A stored date, date-time or time ("HH:mm:ss" or "HH:mm") in one pattern, e.g. "yyyy_MM_dd" for
     * a file name. Text that holds no such value comes back unchanged.
     */
    public static String format(String value, String pattern) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        // Length decides the kind of value. Up to 8 characters is a time: exactly 5 means HH:mm,
        // anything else HH:mm:ss. Exactly 10 is a date. Anything longer is a date-time whose tail
        // is rejoined to the date with one space; up to 16 characters it is read without seconds.
        Date parsed = text.length() <= 8 ? parse(text, text.length() == 5 ? "HH:mm" : "HH:mm:ss")
                : text.length() == DATE.length() ? parse(text, DATE)
                : parse(text.substring(0, DATE.length()) + " " + text.substring(DATE.length()).trim(),
                        text.length() <= 16 ? DATE + " HH:mm" : DATE + " HH:mm:ss");
        // A value that fails to parse comes back untrimmed.
        return parsed == null ? value : new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    /** The weekday of a stored date, e.g. "Friday"; empty when there is no date. */
    public static String formatWeekday(String date) {
        // Only the first ten characters are parsed, so any time part is ignored. The weekday name
        // follows the default locale.
        Date parsed = date == null || date.length() < DATE.length() ? null : parse(date.substring(0, DATE.length()), DATE);
        return parsed == null ? "" : new SimpleDateFormat("EEEE", Locale.getDefault()).format(parsed);
    }

    /** A stored time ("HH:mm") in the given time format; other text comes back unchanged. */
    public static String formatTime(String time, String timeFormat) {
        // Only an exact HH:mm parses; a value with seconds fails the full-length check and is
        // returned unchanged.
        Date parsed = time == null ? null : parse(time, "HH:mm");
        return parsed == null ? (time == null ? "" : time) : new SimpleDateFormat(timeFormat, Locale.getDefault()).format(parsed);
    }

    private static Date parse(String text, String pattern) {
        // Locale.US keeps the digits and separators the stored strings use, whatever the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient parsing rejects out-of-range fields, such as minute 61, instead of rolling
        // them over.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(text, position);
        // Parsing stops at the first character it cannot use, so comparing the end index with the
        // length rejects trailing text.
        return position.getIndex() == text.length() ? parsed : null;
    }
}
