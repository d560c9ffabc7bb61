/*
 * Lets a subclass react to edits by implementing a single method. The before and during callbacks
 * do nothing, and afterTextChanged forwards its Editable to afterChanged.
 */
package helper;

import android.text.Editable;
import android.text.TextWatcher;

/** A text watcher that only cares about the text after a change. */
public abstract class SimpleTextWatcher implements TextWatcher {

    public abstract void afterChanged(Editable s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        afterChanged(s);
    }
}
