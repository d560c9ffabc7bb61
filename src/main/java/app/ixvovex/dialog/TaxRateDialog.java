/*
 * Shows a decimal number field seeded with the current rate and hands back the field's text,
 * unparsed, through the value listener. setResultCallback routes that text to a
 * BaseDialog.ItemResultCallback.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import dialog.BaseDialog;

/** Asks for the rate in percent that the tax report's amounts are shown at. */
public class TaxRateDialog extends PickerBaseDialog<String> {

    private final float rate;
    private EditText input;

    public TaxRateDialog(Context context, float rate) {
        super(context);
        this.rate = rate;
    }

    public void setResultCallback(BaseDialog.ItemResultCallback<String> callback) {
        setOnValueSetListener(callback::onResult);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The float rate is widened to double for the formatter, and the field is built from the
        // base class's context instead of being inflated.
        input.setText(util.NumberFormatter.formatInput((double) rate));
        return input;
    }

    @Override
    protected String getValue() {
        return input.getText().toString();
    }
}
