package files;

import android.net.Uri;

/** File and folder helpers. */
public class FileUtils {

    /** A stored folder as the user reads it: a chosen document tree shows as e.g. "primary:POS". */
    public static String getDisplayPath(String folder) {
        if (folder != null && folder.startsWith("content:")) {
            return Uri.parse(folder).getLastPathSegment();
        }
        return folder;
    }
}
