/*
 * An input filter that checks the whole field as it would read after each edit and vetoes edits
 * whose result is not a whole number within the bounds given as strings to the constructor.
 */
package common;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses typing that would leave a whole number outside [min, max]; an empty field is allowed. */
public class NumberRangeFilter implements InputFilter {

    private final int min;
    private final int max;

    public NumberRangeFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        // Clearing the field is always accepted, whatever min is.
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            // With min 1 and max 99, typing "5" after "2" gives 25 and is accepted, while typing
            // "5" after "99" gives 995 and is refused.
            return value >= min && value <= max ? null : "";
        } catch (NumberFormatException e) {
            // Text that does not parse as an int is refused, for example a lone "-", a point, or a
            // number beyond the int range.
            return "";
        }
    }
}
