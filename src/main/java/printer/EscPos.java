/*
 * Builds one byte array for a whole print job in a ByteArrayOutputStream: settings commands are
 * parsed from hex text by hex, the bitmap is read once into an ARGB pixel array, and raster or
 * columns turns it into dot bytes, asking dark about each dot. The output order is fixed as init,
 * code table, image, optional beep, cut, optional drawer, so the drawer command always follows the
 * cut.
 */
package printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dormevo.pos.bean.POSPrinterSetting;

import java.io.ByteArrayOutputStream;

import util.NumberParser;

/**
 * The ESC/POS bytes of a printout: the printer's init command and character language, the image
 * (GS v 0 raster, or ESC * 24-dot columns when raster image is off), then its beep, cut and drawer
 * commands where they are enabled.
 */
public class EscPos {

    /** Bytes of a command written as comma-separated hex ("1d,56,42,00"); blank gives none. */
    public static byte[] hex(String command) {
        if (command == null || command.trim().isEmpty()) {
            return new byte[0];
        }
        String[] parts = command.split(",");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part is parsed as base 16 and cast to byte, so "ff" gives -1; a part that is
            // not hex throws NumberFormatException, and so does an empty part such as the middle
            // of "1b,,40".
            bytes[i] = (byte) Integer.parseInt(parts[i].trim(), 16);
        }
        return bytes;
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    public static byte[] encode(POSPrinterSetting setting, Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, hex(setting.getCommInitial()));
        // ESC t n selects the character code table, with n parsed from the setting's lang text.
        write(out, new byte[] {0x1b, 0x74, (byte) NumberParser.parseInt(setting.getLang())});
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are read row by row with a stride of width, so pixel (x, y) sits at index y *
        // width + x.
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (setting.isRasterImage()) {
            raster(pixels, width, height, out);
        } else {
            columns(pixels, width, height, out);
        }
        if (setting.isEnableBeep()) {
            write(out, hex(setting.getCommBeep()));
        }
        write(out, hex(setting.getCommCut()));
        if (setting.isEnableDrawer()) {
            write(out, hex(setting.getCommDrawer()));
        }
        return out.toByteArray();
    }

    private static boolean dark(int[] pixels, int width, int height, int x, int y) {
        // Coordinates past the image, reached when the width is padded to whole bytes or a band
        // runs below the last row, print as white.
        if (x >= width || y >= height) {
            return false;
        }
        int c = pixels[y * width + x];
        // Weighted luminance from 0 to 255; e.g. pure red (255, 0, 0) gives 76 and is dark, pure
        // green (0, 255, 0) gives 149 and is light, and any pixel with alpha 127 or less prints
        // white.
        int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        return Color.alpha(c) > 127 && luminance < 128;
    }

    /** GS v 0: the whole image, 8 dots a byte along each row. */
    private static void raster(int[] pixels, int width, int height, ByteArrayOutputStream out) {
        // Rounds the width up to whole bytes, e.g. 380 dots gives 48 bytes with the last 4 bits
        // blank.
        int widthBytes = (width + 7) / 8;
        // Mode 0, then width in bytes and height in dots, each as low byte then high byte; e.g.
        // height 600 gives 88, 2.
        write(out, new byte[] {0x1d, 0x76, 0x30, 0, (byte) widthBytes, (byte) (widthBytes >> 8),
                (byte) height, (byte) (height >> 8)});
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < widthBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    if (dark(pixels, width, height, xb * 8 + bit, y)) {
                        // The leftmost dot of each group of 8 goes into the high bit.
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
    }

    /** ESC * 33: bands of 24 rows, 3 bytes a column, each band ended by a line feed of 24 dots. */
    private static void columns(int[] pixels, int width, int height, ByteArrayOutputStream out) {
        // Line spacing is set once, before all bands.
        write(out, new byte[] {0x1b, 0x33, 24});
        for (int top = 0; top < height; top += 24) {
            // Mode 33 with the column count as low then high byte, e.g. 576 columns gives 64, 2.
            write(out, new byte[] {0x1b, 0x2a, 33, (byte) width, (byte) (width >> 8)});
            for (int x = 0; x < width; x++) {
                for (int k = 0; k < 3; k++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        // The last band is padded with white rows when the height is not a
                        // multiple of 24.
                        if (dark(pixels, width, height, x, top + k * 8 + bit)) {
                            b |= 0x80 >> bit;
                        }
                    }
                    out.write(b);
                }
            }
            out.write(0x0a);
        }
    }
}
