/*
 * Asks for confirmation before deleting an expense: onDelete opens a ConfirmDialog, and only a
 * confirm passes the stored expense to the activity's handleExpenseDeletion.
 */
package com.dormevo.ixvovex;

import app.ixvovex.dialog.BaseEditDialog;

import com.dormevo.pos.bean.Expense;
import com.dormevo.ixvovex.server.R;

import dialog.ConfirmDialog;

class DeleteExpenseCallback implements BaseEditDialog.DeleteListener {
    final Expense expense;
    final OpExpenseListActivity activity;

    DeleteExpenseCallback(OpExpenseListActivity activity, Expense expense) {
        this.activity = activity;
        this.expense = expense;
    }

    @Override
    public void onDelete() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(R.string.msgTitleExpenseDelete);
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Uses the expense captured at construction, which is null when the editor was
                // opened for a new entry.
                activity.handleExpenseDeletion(expense);
            }
        });
        dialog.show();
    }
}
