/*
 * Sets a NumberPicker to the range from getMin() to getMax() and starts it at current; subclasses
 * narrow the range by overriding the two methods. OK returns the picker's value.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dormevo.ixvovex.server.R;

/** Picks a count from 0 to 20 (0 for the columns: as many as fit the screen width). */
public class NumberPickerDialog extends PickerBaseDialog<Integer> {

    protected final int current;
    protected NumberPicker picker;

    public NumberPickerDialog(Context context, int current) {
        super(context);
        this.current = current;
    }

    protected int getMin() {
        return 0;
    }

    protected int getMax() {
        return 20;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_picker_number, null);
        picker = view.findViewById(R.id.numberPicker);
        picker.setMinValue(getMin());
        picker.setMaxValue(getMax());
        picker.setValue(current);
        return view;
    }

    @Override
    protected Integer getValue() {
        return picker.getValue();
    }
}
