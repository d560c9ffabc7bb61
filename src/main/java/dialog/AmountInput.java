/*
 * Builds the EditText that the input dialogs use as their view, preset with a given value.
 */
package dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/** The text field of the dialogs that ask for a number or a line of text. */
class AmountInput {

    static EditText create(Context context, String value, boolean number) {
        EditText input = new EditText(context);
        // Numeric mode allows a decimal point but has no signed flag, so a minus sign cannot be
        // typed.
        input.setInputType(number ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_TEXT);
        input.setText(value);
        // Selecting all on focus lets typing replace the preset value.
        input.setSelectAllOnFocus(true);
        return input;
    }
}
