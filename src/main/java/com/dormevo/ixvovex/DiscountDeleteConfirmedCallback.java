/*
 * Runs the second delete step: on confirmation it asks the activity's presenter to delete the
 * discount held by the first-step callback.
 */
package com.dormevo.ixvovex;

import dialog.ConfirmDialog;

class DiscountDeleteConfirmedCallback implements ConfirmDialog.ConfirmCallback {
    final DiscountDeleteCallback outer;

    DiscountDeleteConfirmedCallback(DiscountDeleteCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        outer.activity.presenter.deleteDiscount(outer.discount);
    }

}
