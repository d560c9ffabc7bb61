/*
 * Formats the current moment into the fixed strings the app stores, in the default time zone.
 * Every method uses Locale.US so the output stays in ASCII digits. Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls.
 */
package datetime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current date and time in the form the app stores them. */
public class DateUtil {

    /** Today, as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The time now, as "HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        // This is the date-time form DateFormatter reads back, parsing the time with seconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The time now, as "HH:mm". */
    public static String currentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}
