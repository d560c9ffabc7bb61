/*
 * Splits a number of minutes, given as text, into the picker's hour and minute, and joins them
 * back into minutes as text.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.dormevo.ixvovex.server.R;

import util.NumberParser;

/** Picks a duration as hours and minutes; the value is the duration in minutes, as text. */
public class TimePickerDialog extends PickerBaseDialog<String> {

    private final int minutes;
    private final boolean is24HourView;
    private TimePicker picker;

    public TimePickerDialog(Context context, String minutes, boolean is24HourView) {
        super(context);
        this.minutes = NumberParser.parseInt(minutes);
        this.is24HourView = is24HourView;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_picker_time, null);
        picker = view.findViewById(R.id.timePicker);
        picker.setIs24HourView(is24HourView);
        // "135" gives hour 2 and minute 15, and getValue turns that back into 2 * 60 + 15 = "135".
        picker.setCurrentHour(minutes / 60);
        picker.setCurrentMinute(minutes % 60);
        return view;
    }

    @Override
    protected String getValue() {
        // The hour runs from 0 to 23 in the 12-hour view too, so the result ranges from "0" to
        // "1439".
        return (picker.getCurrentHour() * 60 + picker.getCurrentMinute()) + "";
    }
}
