/*
 * Builds a multi-choice dialog of the modifiers allowed for one order line's item, read straight
 * from the database when the dialog is created. OK turns every checked modifier into an
 * OrderModifier on the line and then calls the optional callback; Cancel changes nothing.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Modifier;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;

import java.util.ArrayList;
import java.util.List;

import util.NumberFormatter;

/**
 * Picks the modifiers of an order line ("bundleOrderItem") from the modifier groups of its item;
 * OK adds them to the line and calls back.
 */
public class ModifierDialog extends BaseDialogFragment {

    /**
     * Optional; when it is not set, OK still adds the modifiers.
     */
    private ModifierDialogCallback callback;

    public void setCallback(ModifierDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OrderItem orderItem = requireArguments().getParcelable("bundleOrderItem");
        List<Modifier> modifiers = new ArrayList<>();
        // The item's group ids are stored as comma-separated text. Wrapping both sides in commas
        // matches whole ids only, so "3,12" becomes ",3,12," and matches group 12 but not group 1.
        // Rows come ordered by group, then id, and the try block closes the cursor.
        try (Cursor c = PosDatabase.getInstance(requireContext()).getReadableDatabase().rawQuery(
                "SELECT m.id, m.group_id, m.name, m.price FROM modifier m, item i WHERE i.id = ?"
                        + " AND (',' || i.modifier_group_ids || ',') LIKE ('%,' || m.group_id || ',%') ORDER BY m.group_id, m.id",
                new String[] {String.valueOf(orderItem.getItemId())})) {
            while (c.moveToNext()) {
                Modifier modifier = new Modifier();
                modifier.setId(c.getLong(0));
                modifier.setGroupId(c.getLong(1));
                modifier.setName(c.getString(2));
                modifier.setPrice(c.getDouble(3));
                modifiers.add(modifier);
            }
        }
        // These arrays share the index of modifiers: label i and checked[i] describe
        // modifiers.get(i). Each tick updates the flag that OK later reads.
        String[] labels = new String[modifiers.size()];
        boolean[] checked = new boolean[modifiers.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = modifiers.get(i).getName() + "  " + NumberFormatter.format(modifiers.get(i).getPrice(), 2);
        }
        return new AlertDialog.Builder(requireContext()).setTitle(orderItem.getItemName())
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            OrderModifier modifier = new OrderModifier();
                            modifier.setModifierName(modifiers.get(i).getName());
                            modifier.setPrice(modifiers.get(i).getPrice());
                            // A modifier takes the line's quantity, so ticking one on a line of 3
                            // gives it quantity 3.
                            modifier.setQty(orderItem.getQty());
                            // The modifiers are added to the line's own list, the same OrderItem
                            // read from the arguments.
                            orderItem.getOrderModifiers().add(modifier);
                        }
                    }
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
