/*
 * Holds only the result callback type that several item dialogs share.
 */
package app.ixvovex.dialog;

/** Base of the dialogs that edit items and hand back the result. */
public abstract class BaseItemDialog {

    public interface ItemResultCallback<T> {
        void onResult(T result);
    }
}
