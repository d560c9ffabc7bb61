/*
 * Builds a keypad whose buttons add characters to a display, and works out the display when OK is
 * pressed. createView must run first, since getValue reads the display it creates;
 * PickerBaseDialog.show calls them in that order. There is no operator precedence: each operator
 * applies to the running result in the order typed.
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dialog.ItemPickListener;

/** A calculator keypad; OK hands the result of the sum typed (worked left to right) back. */
public class CalculatorDialog extends PickerBaseDialog<Double> {

    /**
     * Sixteen keys, placed row by row into a four-column grid: digits, decimal point, C and the
     * four operators.
     */
    private static final String KEYS = "789/456*123-0.C+";

    private TextView display;

    public CalculatorDialog(Context context) {
        super(context);
    }

    public void setCallback(ItemPickListener.CalculatorCallback<Double> callback) {
        setOnValueSetListener(callback::onCalculatorValue);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 16, 24, 0);
        display = new TextView(context);
        display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        display.setGravity(Gravity.END);
        layout.addView(display);
        GridLayout keys = new GridLayout(context);
        keys.setColumnCount(4);
        for (char key : KEYS.toCharArray()) {
            Button button = new Button(context);
            button.setText(String.valueOf(key));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // C empties the display. Every other key, operators included, is appended as typed.
            button.setOnClickListener(v -> display.setText(key == 'C' ? "" : display.getText() + String.valueOf(key)));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // Width 0 together with weight 1 makes the four columns share the grid width equally.
            params.width = 0;
            keys.addView(button, params);
        }
        layout.addView(keys, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * For 2+3*4 the result goes 2, then 5, then 20, because op holds the operator that came before
     * each number.
     */
    @Override
    protected Double getValue() {
        double result = 0;
        char op = '+';
        StringBuilder number = new StringBuilder();
        // The trailing = works as a final operator, so the last number typed is still applied.
        String text = display.getText() + "=";
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c) || c == '.') {
                number.append(c);
                continue;
            }
            // An empty number, from a leading operator or two operators in a row, counts as 0.
            double value = number.length() == 0 ? 0 : util.NumberParser.parseDouble(number.toString());
            if (op == '+') {
                result += value;
            } else if (op == '-') {
                result -= value;
            } else if (op == '*') {
                result *= value;
            } else if (op == '/' && value != 0) {
                result /= value;
            }
            op = c;
            number.setLength(0);
        }
        return result;
    }
}
