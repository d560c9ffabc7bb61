/*
 * Holds only a generic callback through which a dialog hands back the value entered.
 */
package dialog;

/** Callbacks of the input dialogs. */
public class BaseDialog {

    /** Gets what the user entered. */
    public interface ItemResultCallback<T> {
        void onResult(T r);
    }
}
