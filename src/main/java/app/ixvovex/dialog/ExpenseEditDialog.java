/*
 * Edits an expense through the BaseEditDialog flow. createView fills a spinner with each expense
 * item as "name (category)" and, for an existing expense, selects its item and fills in the amount
 * and note. getResult builds a new Expense from the spinner position, which indexes items directly
 * because the names were added in the same order. An existing expense keeps its id and time, while
 * a new one gets the current time. A null expense means adding, which also hides Delete through
 * isStored().
 */
package app.ixvovex.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Expense;
import com.dormevo.pos.bean.ExpenseCategory;
import com.dormevo.pos.bean.ExpenseItem;

import java.util.ArrayList;
import java.util.List;

import datetime.DateUtil;
import util.NumberParser;

/** Adds or edits an expense: its item (with its category), amount and note. */
public class ExpenseEditDialog extends BaseEditDialog<Expense> {

    private final Expense expense;
    private final List<ExpenseItem> items;
    private Spinner itemSpinner;
    private EditText amountInput;
    private EditText noteInput;

    public ExpenseEditDialog(Context context, Expense expense, List<ExpenseCategory> categories,
            List<ExpenseItem> items) {
        super(context);
        this.expense = expense;
        this.items = items;
    }

    @Override
    protected int getTitle() {
        return R.string.titleExpense;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_expense_edit, null);
        itemSpinner = view.findViewById(R.id.spExpenseItem);
        amountInput = view.findViewById(R.id.etAmount);
        noteInput = view.findViewById(R.id.etNote);
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (ExpenseItem item : items) {
            // Both the item name and the category name must match. With no match, or when adding,
            // the first entry stays selected.
            if (expense != null && item.getItemName().equals(expense.getItemName())
                    && item.getCategoryName().equals(expense.getCategoryName())) {
                // names.size() before the add is the index this item is about to receive.
                selected = names.size();
            }
            names.add(item.getItemName() + " (" + item.getCategoryName() + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(adapter);
        itemSpinner.setSelection(selected);
        if (expense != null) {
            amountInput.setText(util.NumberFormatter.formatInput(expense.getAmount()));
            noteInput.setText(expense.getNote());
        }
        return view;
    }

    @Override
    protected Expense getResult() {
        // A fresh object, so the passed expense is never modified. Copying the id keeps the result
        // pointing at the stored record.
        Expense result = new Expense();
        ExpenseItem item = items.get(itemSpinner.getSelectedItemPosition());
        result.setItemName(item.getItemName());
        result.setCategoryName(item.getCategoryName());
        // The pay-in/out flag comes from the chosen item, not from the old expense.
        result.setPayInOut(item.isPayInOut());
        result.setAmount(NumberParser.parseDouble(amountInput.getText().toString()));
        result.setNote(noteInput.getText().toString());
        if (expense != null) {
            result.setId(expense.getId());
            result.setTime(expense.getTime());
        } else {
            result.setTime(DateUtil.now());
        }
        return result;
    }

    @Override
    protected boolean isStored() {
        return expense != null;
    }
}
