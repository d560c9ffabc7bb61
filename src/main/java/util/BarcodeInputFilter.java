/*
 * Keeps letters, digits, '*', '-' and '.' from each typed or pasted span, so typing 12*ab/ leaves
 * 12*ab.
 */
package util;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets through the characters of a barcode, with "*" before a quantity: letters, digits, "-" and ".". */
public class BarcodeInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '*' || c == '-' || c == '.') {
                kept.append(c);
            }
        }
        // Null tells the field to take the input unchanged, which happens only when nothing was
        // dropped.
        return kept.length() == end - start ? null : kept;
    }
}
