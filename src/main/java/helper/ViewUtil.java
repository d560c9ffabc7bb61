/*
 * Asks a flexbox to measure and lay out its children again on the next layout pass.
 */
package helper;

import com.google.android.flexbox.FlexboxLayout;

/** Lays out a row of columns again after its content changed. */
public class ViewUtil {

    public static void refreshLayout(FlexboxLayout layout) {
        layout.requestLayout();
    }
}
