/*
 * Shows two number pickers seeded from a "left:right" text and gives back their values joined the
 * same way, such as "3:2".
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.dormevo.ixvovex.server.R;

import util.NumberParser;

/** Picks the widths of two panes as a ratio "left:right", each part from 1 to 9. */
public class RatioPickerDialog extends PickerBaseDialog<String> {

    private final String ratio;
    private NumberPicker leftPicker;
    private NumberPicker rightPicker;

    public RatioPickerDialog(Context context, String ratio) {
        super(context);
        this.ratio = ratio;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_picker_ratio, null);
        // "2:1" splits into "2" and "1"; with no colon, as in "2", only the left part is present
        // and the right picker starts at 1.
        String[] parts = ratio.split(":");
        leftPicker = view.findViewById(R.id.leftPicker);
        rightPicker = view.findViewById(R.id.rightPicker);
        // The range is set before the starting values, so those values are checked against 1 to 9
        // rather than against the picker's default range.
        for (NumberPicker picker : new NumberPicker[] {leftPicker, rightPicker}) {
            picker.setMinValue(1);
            picker.setMaxValue(9);
        }
        leftPicker.setValue(NumberParser.parseInt(parts[0]));
        rightPicker.setValue(parts.length > 1 ? NumberParser.parseInt(parts[1]) : 1);
        return view;
    }

    @Override
    protected String getValue() {
        // Both pickers are held to 1 to 9, so the result is always one digit, a colon and one
        // digit.
        return leftPicker.getValue() + ":" + rightPicker.getValue();
    }
}
