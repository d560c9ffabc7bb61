package util;

import android.widget.EditText;

/** The plus and minus buttons beside a whole-number field. */
public class QuantityStepper {

    public static void increment(EditText field) {
        field.setText(String.valueOf(NumberParser.parseInt(field.getText().toString()) + 1));
    }

    /** Goes down by one, not below zero. */
    public static void decrement(EditText field) {
        field.setText(String.valueOf(Math.max(0, NumberParser.parseInt(field.getText().toString()) - 1)));
    }
}
