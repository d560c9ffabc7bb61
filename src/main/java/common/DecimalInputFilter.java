/*
 * An input filter that checks the whole field as it would read after each edit and vetoes the edit
 * when there are too many digits after the point.
 */
package common;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses typing that would leave more than the given number of decimals. */
public class DecimalInputFilter implements InputFilter {

    private final int decimals;

    public DecimalInputFilter(int decimals) {
        this.decimals = decimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the prospective text: the kept text before dstart, the typed part, then the
        // kept text after dend.
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point < 0) {
            return null;
        }
        // Returning "" drops the edit and returning null accepts it. With 2 decimals, "12.34" is
        // accepted but "12.345" (3 digits after the point) is refused. With 0 decimals, any point
        // is refused.
        return result.length() - point - 1 > decimals || (decimals == 0) ? "" : null;
    }
}
