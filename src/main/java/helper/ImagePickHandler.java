package helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.settings.SettingsStore;

/** Takes the results of the pickers started for the settings. */
public class ImagePickHandler {

    /** Keeps access to the folder chosen in the folder chooser and stores it as the export folder. */
    public static void handleFolderResult(Context context, Intent data, SettingsStore settings) {
        Uri uri = data.getData();
        context.getContentResolver().takePersistableUriPermission(uri,
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        settings.setExportFolder(uri.toString());
    }
}
