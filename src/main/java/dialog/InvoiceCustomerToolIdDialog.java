/*
 * A picker dialog whose view is a single text field prefilled with a given value. createView and
 * getValue override the base dialog, and the value it reads is passed to the listener given to
 * setCallback.
 */
package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.ixvovex.dialog.PickerBaseDialog;

/** Asks for the e-invoice carrier id. */
public class InvoiceCustomerToolIdDialog extends PickerBaseDialog<String> {

    private final String value;
    /**
     * Created in createView, so getValue depends on the view having been built first.
     */
    private EditText input;

    public InvoiceCustomerToolIdDialog(Context context, String value, boolean number) {
        super(context);
        this.value = value;
    }

    public void setCallback(OnValueSetListener<String> callback) {
        setOnValueSetListener(callback);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        input = AmountInput.create(context, value, false);
        return input;
    }

    @Override
    protected String getValue() {
        // Trimmed, so leading and trailing spaces never reach the listener.
        return input.getText().toString().trim();
    }
}
