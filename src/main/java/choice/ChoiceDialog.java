package choice;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Picks one of the given labels; the listener gets its index. */
public class ChoiceDialog extends ChoiceBaseDialog<Integer> {

    private final String[] labels;

    public ChoiceDialog(Context context, String[] labels) {
        super(context);
        this.labels = labels;
    }

    @Override
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(labels, (d, which) -> listener.onChoiceSelected(which));
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.show();
    }
}
