/*
 * Turns a typed or scanned barcode into a trimmed string, giving "" for null.
 */
package app.util;

/** Barcodes as typed or scanned. */
public class BarCodeUtil {

    /** The code without the spaces and line ends a scanner or the keyboard may add. */
    public static String normalize(String barcode) {
        return barcode == null ? "" : barcode.trim();
    }
}
