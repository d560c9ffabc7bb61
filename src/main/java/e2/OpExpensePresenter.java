/*
 * Bridges the expense list activity and the expense and cash services. Adds, updates and deletes
 * take the list's current date range and category, so the refreshed list matches the filter. A new
 * expense is also linked to the drawer's open period and the current user.
 */
package e2;

import com.dormevo.ixvovex.OpExpenseListActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Expense;

import service.CashService;
import service.ExpenseService;

/** The expense list's data; every change ends with the list of the current filter shown again. */
public class OpExpensePresenter {

    private final OpExpenseListActivity view;
    private final ExpenseService expenseService;
    private final CashService cashService;

    public OpExpensePresenter(OpExpenseListActivity view) {
        this.view = view;
        expenseService = new ExpenseService(view);
        cashService = new CashService(view);
    }

    public void queryExpenses(String start, String end, String categoryName) {
        view.showExpenses(expenseService.getExpenses(start, end, categoryName));
    }

    public void loadCategories() {
        view.setCategories(expenseService.getCategories());
    }

    public void loadExpenseItems(int drawerId) {
        view.setExpenseItems(expenseService.getItems());
    }

    /** The drawer's open period (id 0 when none), which a new pay in/out expense is paid from. */
    public void loadExpenses() {
        view.setCashCloseOut(cashService.getCurrent(POSApp.getInstance().getPrinterSetting()));
    }

    public void addExpense(Expense expense, long closeOutId, String start, String end, String category) {
        // New expenses carry the period id and the current user's account.
        expenseService.saveExpense(expense, closeOutId, POSApp.getInstance().getCurrentUser().getAccount());
        view.onExpenseAdded(expenseService.getExpenses(start, end, category), expense);
    }

    public void updateExpense(Expense expense, String start, String end, String category) {
        // Updates pass period 0 and no account, unlike adds.
        expenseService.saveExpense(expense, 0, null);
        view.onExpenseUpdated(expenseService.getExpenses(start, end, category), expense);
    }

    public void deleteExpense(Expense expense, String start, String end, String category) {
        expenseService.deleteExpense(expense);
        // After the delete, the list is fetched again with the same filter.
        view.updateExpenses(expenseService.getExpenses(start, end, category));
    }

    public void deleteAll(String start, String end, String category) {
        // Deletes every expense matching the filter, then empties the shown list without querying
        // again.
        expenseService.deleteExpenses(start, end, category);
        view.clearExpenses();
    }
}
