/*
 * Shows the labels either as a plain list or, after setSelectMode, as radio buttons. Either way,
 * tapping a label closes the dialog and passes its index to the listener.
 */
package choice;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Picks one of the given labels; the listener gets its index. */
public class ChoiceDialog extends ChoiceBaseDialog<Integer> {

    private final String[] labels;
    private boolean selectMode;

    public ChoiceDialog(Context context, String[] labels) {
        super(context);
        this.labels = labels;
    }

    /** The labels show as a single-choice list, a radio button each; a tap picks one. */
    public void setSelectMode() {
        selectMode = true;
    }

    @Override
    public void show() {
        DialogInterface.OnClickListener pick = (d, which) -> {
            d.dismiss();
            // Called with no null check, so a listener must be set before show.
            listener.onChoiceSelected(which);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (selectMode) {
            // -1 leaves no radio button checked at first.
            builder.setSingleChoiceItems(labels, -1, pick);
        } else {
            // Without select mode, the labels show as a plain tappable list.
            builder.setItems(labels, pick);
        }
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }
}
