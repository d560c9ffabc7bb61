package datetime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current date and time in the form the app stores them. */
public class DateUtil {

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
