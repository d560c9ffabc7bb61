/*
 * Narrows NumberPickerDialog's range by overriding getMin and getMax, which createView reads when
 * it sets the picker limits.
 */
package app.ixvovex.dialog;

import android.content.Context;

/** Picks a text size from 8 to 40. */
public class FontSizePickerDialog extends NumberPickerDialog {

    public FontSizePickerDialog(Context context, int currentSize) {
        super(context, currentSize);
    }

    @Override
    protected int getMin() {
        return 8;
    }

    @Override
    protected int getMax() {
        return 40;
    }
}
