package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormevo.pos.bean.Field;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;
import util.EmailHelper;

/** Takes the results of the pickers started for the settings. */
public class ImagePickHandler {

    /** Keeps access to the folder chosen in the folder chooser and stores it as the export folder. */
    public static void handleFolderResult(Context context, Intent data, SettingsStore settings) {
        Uri uri = data.getData();
        context.getContentResolver().takePersistableUriPermission(uri,
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        settings.setExportFolder(uri.toString());
    }

    /** Lets the user choose the export folder; the activity hands the result to handleFolderResult. */
    public static void showExportSetting(Activity activity) {
        EmailHelper.openFolder(activity, new SettingsStore(activity).getExportFolder());
    }

    /** The names of the fields, in their order, in a list that can be added to. */
    public static List<String> getFieldNames(List<Field> fields) {
        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            names.add(field.getName());
        }
        return names;
    }
}
