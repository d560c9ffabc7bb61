/*
 * Groups two generic callbacks that dialogs use to hand one value or one picked item back to their
 * caller.
 */
package dialog;

/** Callbacks of the picking dialogs. */
public class ItemPickListener {

    /** Gets the value the calculator worked out. */
    public interface CalculatorCallback<T> {
        void onCalculatorValue(T value);
    }

    /**
     * Receives the item the user picked.
     */
    public interface PickCallback<T> {
        void onPick(T item);
    }
}
