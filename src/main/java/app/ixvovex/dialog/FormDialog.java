/*
 * Inflates the given layout, which must contain btnDelete, btnSave and btnCancel, at full width
 * and content height, and sends all three clicks to onClick. Delete tells the listener and closes
 * the dialog; Cancel only closes it.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.dormevo.ixvovex.server.R;

/**
 * A dialog with a form and Save, Delete and Cancel buttons. Subclasses check and save on Save;
 * Delete hands the entity's removal to the listener, Cancel closes.
 */
public class FormDialog extends AppCompatDialog implements View.OnClickListener {

    public interface Listener {
        void onSave(Object entity);

        void onDelete();
    }

    protected Context context;
    protected View deleteButton;
    protected Listener listener;

    public FormDialog(Context context, int layoutResId) {
        super(context);
        this.context = context;
        setContentView(layoutResId);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Save matches neither branch, so it does nothing here and the dialog stays open; subclasses
     * that handle Save override this method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDelete) {
            if (listener != null) {
                listener.onDelete();
            }
            // Closes the dialog even when no listener is set.
            dismiss();
        } else if (v.getId() == R.id.btnCancel) {
            dismiss();
        }
    }
}
