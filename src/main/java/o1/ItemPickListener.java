package o1;

/** Callbacks of the pickers. */
public class ItemPickListener {

    /** Gets the value picked in a dialog. */
    public interface CalculatorCallback<T> {
        void onSelect(T value);
    }
}
