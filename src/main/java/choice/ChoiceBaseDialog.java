/*
 * Base for list-choice dialogs. It holds the context, an optional title resource and the listener.
 * A subclass's show builds the dialog and reports the chosen item to the listener.
 */
package choice;

import android.content.Context;

/** Base of the dialogs that let the user choose from a list; the listener gets the choice. */
public abstract class ChoiceBaseDialog<T> {

    public interface OnChoiceSelectedListener<T> {
        void onChoiceSelected(T choice);
    }

    protected final Context context;
    /**
     * 0 means no title is set.
     */
    protected int titleRes;
    protected OnChoiceSelectedListener<T> listener;

    protected ChoiceBaseDialog(Context context) {
        this.context = context;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setOnChoiceSelectedListener(OnChoiceSelectedListener<T> listener) {
        this.listener = listener;
    }

    public abstract void show();
}
