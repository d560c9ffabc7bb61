/*
 * Shows names as radio buttons with selectedIndex checked. Tapping one closes the dialog and
 * passes its index to the listener, if one is set.
 */
package choice;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Chooses one name of a list; the listener gets its index. */
public class SingleChoiceDialog2 extends ChoiceBaseDialog<Integer> {

    private final String[] names;
    private final int selectedIndex;

    public SingleChoiceDialog2(Context context, String[] names, int selectedIndex) {
        super(context);
        this.names = names;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // With -1, nothing starts checked.
        builder.setSingleChoiceItems(names, selectedIndex, (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onChoiceSelected(which);
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
