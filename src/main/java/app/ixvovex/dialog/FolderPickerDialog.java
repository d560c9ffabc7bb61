/*
 * Shows an editable path filled with the given one. On OK, getValue trims the path and, when
 * createFolder is set, calls File.mkdirs on it before returning. The path is returned whether or
 * not the folder exists.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dormevo.ixvovex.server.R;

import java.io.File;

/** Picks a folder by its path; with createFolder a missing folder is made. */
public class FolderPickerDialog extends PickerBaseDialog<String> {

    private final String path;
    private final boolean createFolder;
    private EditText pathEdit;

    public FolderPickerDialog(Context context, String path, boolean createFolder) {
        super(context);
        this.path = path;
        this.createFolder = createFolder;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_picker_folder, null);
        pathEdit = view.findViewById(R.id.etFolder);
        pathEdit.setText(path);
        return view;
    }

    @Override
    protected String getValue() {
        String folder = pathEdit.getText().toString().trim();
        if (createFolder) {
            // mkdirs also makes any missing parent folders.
            new File(folder).mkdirs();
        }
        return folder;
    }
}
