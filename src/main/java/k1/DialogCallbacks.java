/*
 * Groups the listener interfaces that edit dialogs call back: one for a saved entity, one for a
 * delete choice, and one for a typed result.
 */
package k1;

/** Callbacks of the edit dialogs. */
public class DialogCallbacks {

    /** Gets the entity that the dialog saved. */
    public interface ItemSelectListener {
        void onItemSelected(Object entity);
    }

    /** Runs when Delete is chosen in the dialog. */
    public interface ConfirmDeleteCallback {
        void onDelete();
    }

    /** Gets what the dialog produced. */
    public interface ItemResultCallback<T> {
        void onResult(T result);
    }
}
