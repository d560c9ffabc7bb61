/*
 * Holds the pixel sizes that the receipt tests predict heights from, plus one measure of an image:
 * the longest run of identical rows that contain pure black. A barcode's vertical bars produce
 * such a run, and lines of text do not.
 */
package app.print.receipt;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

/** What the tests read off a receipt image. */
final class ReceiptImages {

    /** The step between printed lines at the default 24 px font. */
    static final int LINE = 36;
    /** The height of a line of wrapped text at that font. */
    static final int WRAPPED_LINE = 30;
    /** The page width of the default 72 mm paper at 8 dots per mm. */
    static final int PAGE_WIDTH = 576;

    private ReceiptImages() {
    }

    /** The most rows in a row that are inked and alike, as the bars of a barcode are. */
    static int longestBarRun(Bitmap image) {
        int width = image.getWidth();
        // The array starts all zero. A zero row has no black pixel, so the first inked row always
        // starts a run at 1.
        int[] previous = new int[width];
        int run = 0;
        int longest = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            int[] row = new int[width];
            image.getPixels(row, 0, width, 0, y, width, 1);
            // Only an exact Color.BLACK pixel counts; grey edge pixels do not mark a row as inked.
            boolean inked = Arrays.stream(row).anyMatch(pixel -> pixel == Color.BLACK);
            // A blank row resets the run to 0, a repeated inked row extends it, and a changed
            // inked row restarts it at 1. For example, 72 equal bar rows give 72.
            run = !inked ? 0 : Arrays.equals(row, previous) ? run + 1 : 1;
            longest = Math.max(longest, run);
            previous = row;
        }
        return longest;
    }
}
