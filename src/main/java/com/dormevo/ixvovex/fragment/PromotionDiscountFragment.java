/*
 * Edits a discount promotion schedule on top of the shared discount edit form, with promotionType
 * set to 1 before the views are bound. The schedule being edited and the copy it was loaded from
 * survive a recreate through the saved state. isModified compares the two, and canSave also
 * rejects a schedule that clashes with another one.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Item;

import java.util.List;

/** Edits a promotion discount schedule: a discount on chosen items at set dates, times and days. */
public class PromotionDiscountFragment extends PromotionDiscountEditFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion_discount_edit, container, false);
        promotionType = 1;
        bindViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the form goes on with the schedule as it was entered (type, items, days).
        if (savedInstanceState != null) {
            promotionDiscount = savedInstanceState.getParcelable("bundlePromotionDiscount");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the form from the schedule held, which after a recreate is the one restored in
        // onCreate.
        loadDiscount(promotionDiscount);
        if (savedInstanceState != null) {
            // The restored baseline is set after loadDiscount, so isModified compares against the
            // schedule as it was before the recreate.
            originalDiscount = savedInstanceState.getParcelable("originalDiscount");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field values are copied into promotionDiscount first, so the saved state holds what
        // is on screen.
        saveInputs();
        outState.putParcelable("bundlePromotionDiscount", promotionDiscount);
        outState.putParcelable("originalDiscount", originalDiscount);
    }

    @Override
    protected void onDataLoaded() {
        updateViews();
    }

    @Override
    public boolean isModified() {
        saveInputs();
        // Any change in the form, once copied in, makes the two schedules unequal.
        return !originalDiscount.equals(promotionDiscount);
    }

    /** The form is valid and no other enabled schedule gives a discount on one of its items at the same time. */
    @Override
    protected boolean canSave() {
        if (!validateInput()) {
            return false;
        }
        // The conflict check runs on the values on screen, copied in after validation has passed.
        saveInputs();
        String conflict = getConflictMessage(activity, activity.getPromotionDiscountManager().getAll(),
                promotionDiscount, activity.getItemMap());
        // An empty message means no conflict; otherwise the message is shown and the save is
        // refused.
        if (!conflict.isEmpty()) {
            new AlertDialog.Builder(activity).setMessage(conflict)
                    .setPositiveButton(android.R.string.ok, null).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 with OK is the item picker's answer; a cancelled pick leaves the items as they
        // were.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            List<Item> items = data.getParcelableArrayListExtra("bundleItemPicker");
            StringBuilder names = new StringBuilder();
            long[] ids = new long[items.size()];
            buildItemNames(items, names, ids);
            // The picked items replace the old ones, so picking two items on a schedule of five
            // leaves two.
            promotionDiscount.getItemIds().clear();
            for (long id : ids) {
                promotionDiscount.getItemIds().add(id);
            }
            // The item error is cleared and the field shows the names built by buildItemNames.
            chooseItemInput.setError(null);
            chooseItemInput.setText(names);
        }
    }
}
