/*
 * parse and toText convert between stored text and ARGB ints; getDefaultTextColor reads the theme.
 */
package util;

import android.graphics.Color;

/** Colours kept as text ("#ffffffff"). */
public class ColorParser {

    /** A colour that is missing or not valid gives light grey. */
    public static int parse(String color) {
        try {
            // Null, empty or unknown text falls back to light grey instead of throwing.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | IndexOutOfBoundsException | NullPointerException e) {
            return Color.LTGRAY;
        }
    }

    /** A colour as the item and the colour defaults keep it, e.g. "#ff336699". */
    public static String toText(int color) {
        // Always eight lower-case hex digits including alpha, so Color.RED gives #ffff0000, which
        // parse reads back.
        return String.format("#%08x", color);
    }

    /** The theme's primary text colour. */
    public static int getDefaultTextColor(android.content.Context context) {
        android.content.res.TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        // Opaque black when the theme lacks the attribute; recycle returns the array for reuse.
        int color = a.getColor(0, 0xFF000000);
        a.recycle();
        return color;
    }
}
