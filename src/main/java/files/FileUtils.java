/*
 * Small static helpers: an existence check for a path, a readable form of a stored folder that may
 * be a content URI, and reading a whole file into memory.
 */
package files;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Files and folders on the device. */
public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** A stored folder as the user reads it: a chosen document tree shows as e.g. "primary:POS". */
    public static String getDisplayPath(String folder) {
        if (folder != null && folder.startsWith("content:")) {
            // Only the last path segment is kept, so the rest of the URI is not shown.
            return Uri.parse(folder).getLastPathSegment();
        }
        return folder;
    }

    /** The bytes of a file; null for no path. */
    public static byte[] readBytes(String path) throws IOException {
        // Reads the whole file at once, so a large file takes that much memory.
        return path == null ? null : Files.readAllBytes(new File(path).toPath());
    }
}
