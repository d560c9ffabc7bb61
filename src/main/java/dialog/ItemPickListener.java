package dialog;

/** Callbacks of the pickers. */
public class ItemPickListener {

    public interface PickCallback<T> {
        void onPick(T item);
    }
}
