package common;

import android.text.InputFilter;
import android.text.Spanned;

/** Refuses typing that would give more digits after the decimal point than allowed. */
public class DecimalInputFilter implements InputFilter {

    private final int decimalPlaces;

    public DecimalInputFilter(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && (decimalPlaces == 0 || result.length() - point - 1 > decimalPlaces)) {
            return "";
        }
        return null;
    }
}
