/*
 * Builds an AlertDialog for one record from hooks a subclass supplies: a title resource, a view,
 * and on Save the getResult() value passed to the save listener. createView runs while show()
 * builds the dialog, before any button can be pressed, so getResult() and isStored() can read the
 * views it set up. Delete appears only when isStored() is true and a delete listener was set
 * before show().
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

/**
 * Base of the dialogs that edit one record: Save hands the edited record to the save listener;
 * Delete, shown only for a stored record, runs the delete listener.
 */
public abstract class BaseEditDialog<T> {

    public interface SaveListener<T> {
        void onSave(T item);
    }

    public interface DeleteListener {
        void onDelete();
    }

    protected final Context context;
    private SaveListener<T> saveListener;
    private DeleteListener deleteListener;

    protected BaseEditDialog(Context context) {
        this.context = context;
    }

    public void setSaveListener(SaveListener<T> saveListener) {
        this.saveListener = saveListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    protected abstract int getTitle();

    protected abstract View createView(LayoutInflater inflater);

    /** The record as edited. */
    protected abstract T getResult();

    /** Whether the record is stored, so that it can be deleted. */
    protected abstract boolean isStored();

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setView(createView(LayoutInflater.from(context)))
                .setPositiveButton(R.string.btnSave, (d, which) -> {
                    // With no save listener, Save only closes the dialog and getResult() is never
                    // called.
                    if (saveListener != null) {
                        saveListener.onSave(getResult());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (isStored() && deleteListener != null) {
            builder.setNeutralButton(R.string.btnDelete, (d, which) -> deleteListener.onDelete());
        }
        builder.show();
    }
}
