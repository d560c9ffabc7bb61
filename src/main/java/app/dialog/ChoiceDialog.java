package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import o1.ItemPickListener;

/** A list of names of which one is picked; the callback gets the picked index. */
public class ChoiceDialog {

    private final Context context;
    private final String[] items;
    private final int selectedIndex;
    private int titleId;
    private ItemPickListener.CalculatorCallback<Integer> callback;

    public ChoiceDialog(Context context, String[] items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
    }

    public void setCallback(ItemPickListener.CalculatorCallback<Integer> callback) {
        this.callback = callback;
    }

    public void show() {
        new AlertDialog.Builder(context).setTitle(titleId)
                .setSingleChoiceItems(items, selectedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onSelect(which);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
