/*
 * Runs the first step of deleting a discount: onDelete opens a confirmation dialog that names the
 * discount's reason. Only the confirmed callback passes the discount on for deletion.
 */
package com.dormevo.ixvovex;

import com.dormevo.pos.bean.Discount;
import com.dormevo.ixvovex.server.R;

import dialog.ConfirmDialog;
import k1.DialogCallbacks;

class DiscountDeleteCallback implements DialogCallbacks.ConfirmDeleteCallback {
    final DiscountActivity activity;
    final Discount discount;

    DiscountDeleteCallback(DiscountActivity activity, Discount discount) {
        this.activity = activity;
        this.discount = discount;
    }

    @Override
    public void onDelete() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // The resource string is a format pattern, and the reason fills its placeholder.
        dialog.setMessage(String.format(activity.getString(R.string.dlgTitleConfirmDelete), discount.getReason()));
        dialog.setCallback(new DiscountDeleteConfirmedCallback(this));
        dialog.show();
    }

}
