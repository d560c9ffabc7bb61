/*
 * Lists expenses for a chosen date range and category, and lets the user add, edit, delete,
 * bulk-delete and email them as CSV. The activity gathers input and draws results, while every
 * query and change is sent to the OpExpensePresenter. Results come back through the public methods
 * such as showExpenses, updateExpenses, onExpenseAdded, onExpenseUpdated, setCategories,
 * setExpenseItems and setCashCloseOut. Shared state is the date range, the category spinner whose
 * position 0 is an "all" entry, and the expenses list bound to the adapter. After an add, or an
 * edit that changes the amount, a CashDrawerOpener job and an optional receipt print run on the
 * thread pool.
 */
package com.dormevo.ixvovex;

import a2.ExpenseListAdapter;
import a2.RecyclerViewEvents;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ixvovex.dialog.BaseEditDialog;
import app.ixvovex.dialog.ExpenseEditDialog;

import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.Expense;
import com.dormevo.pos.bean.ExpenseCategory;
import com.dormevo.pos.bean.ExpenseItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.fragment.DateTimePickerFragment;
import com.dormevo.ixvovex.server.R;
import com.google.android.flexbox.FlexboxLayout;

import e2.OpExpensePresenter;

import app.print.receipt.ErrorCodeParser;
import app.print.receipt.PrintHelper;

import helper.ActivityNavigator;
import helper.DateRangeUtil;
import helper.RecyclerViewUtil;
import helper.ViewUtil;

import dialog.ConfirmDialog;
import dialog.ErrorDialog;

import util.CsvWriter;

import w1.AsyncCallback;
import w1.AsyncJob;

import dates.DateFormatter;
import common.ErrorLogger;

import z1.CashDrawerOpener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OpExpenseListActivity extends BaseRestActivity<OpExpenseListActivity, OpExpensePresenter>
        implements AdapterView.OnItemClickListener {

    private LinearLayout headerLayout;
    private FlexboxLayout flexboxLayout;
    private RecyclerView recyclerView;
    private List<Expense> expenses;
    private ExpenseListAdapter expenseListAdapter;
    private LinearLayout totalLayout;
    /**
     * Each holds a "date time" string built as date + " " + time. Both go into every presenter
     * query and are saved across recreation.
     */
    private String startDate;
    private String endDate;
    private TextView emptyView;

    /**
     * Set by setCashCloseOut. An id of 0 blocks adding pay-in/out expenses in showExpenseEditor.
     */
    private CashCloseOut cashCloseOut;
    private List<ExpenseCategory> categories;
    private List<ExpenseItem> expenseItems;
    /**
     * Spinner labels: the "all" label at index 0, then category names in order, so spinner
     * position p maps to categories index p - 1.
     */
    private List<String> categoryNames;
    private EditText startDateTimeView;
    private EditText endDateTimeView;
    private Spinner categorySpinner;
    private Button searchButton;
    private TextView countView;
    private TextView amountView;
    private POSPrinterSetting printerSetting;
    private PrintHelper expenseHelper;
    private String account;
    /**
     * Amount of the expense last opened from the list. onExpenseUpdated compares against it to
     * decide whether to run the drawer job and print again.
     */
    private double lastAmount;

    /**
     * Prints one expense receipt in the background. resultCode stays 0 on success and holds the
     * ErrorCodeParser code on failure.
     */
    private class SaveExpenseTask implements AsyncCallback {

        private final Expense expense;
        private int resultCode;

        SaveExpenseTask(Expense expense) {
            this.expense = expense;
        }

        @Override
        public void runInBackground() {
            try {
                expenseHelper.printExpense(printerSetting, expense, account);
                resultCode = 0;
            } catch (Exception e) {
                resultCode = ErrorCodeParser.parse(e);
                ErrorLogger.log(e);
            }
        }

        @Override
        public void showResult() {
            // Nothing is shown on success. A non-zero code goes through the resource-id overload
            // of Toast.makeText, so it is shown as a string resource.
            if (resultCode != 0) {
                Toast.makeText(OpExpenseListActivity.this, resultCode, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a header row plus one row per loaded expense, writes them to a CSV in the cache
     * directory, then opens an email to the configured address with the file and a subject of name
     * plus file name.
     */
    private void exportCsv() {
        if (!expenses.isEmpty()) {
            List<String[]> data = new ArrayList<>();
            data.add(new String[]{getString(R.string.lbDate), getString(R.string.lbExpenseItem),
                    getString(R.string.lbExpenseCategory),
                    getString(R.string.amount)
            });
            for (Expense item : expenses) {
                // The amount uses Java's default string conversion, not currencyFormatter, so 12.5
                // is written as "12.5".
                data.add(new String[]{
                        item.getTime(),
                        item.getItemName(),
                        item.getCategoryName(),
                        item.getAmount() + "",
                });
            }
            try {
                // The name uses only the start date, as Expense_ followed by that date in
                // yyyy_MM_dd form. Exports with the same start date therefore write to the same
                // path.
                String time = DateFormatter.format(startDate, "yyyy_MM_dd");
                String fileName = "Expense_" + time;
                String reportFilePath = getCacheDir().getPath() + "/" + fileName + ".csv";
                CsvWriter.write(reportFilePath, null, data);
                String email = appSettings.getEmail();
                String name = appSettings.getName();
                //send CSV via email
                ActivityNavigator.sendEmail(this, reportFilePath, new String[]{email},name + " - " + fileName);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        } else {
            // With no loaded expenses, only a toast is shown and no file is written.
            Toast.makeText(OpExpenseListActivity.this, R.string.empty, Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {

        headerLayout = findViewById(R.id.layoutHeader);
        totalLayout = findViewById(R.id.totalLayout);

        recyclerView = findViewById(R.id.recyclerView);
        RecyclerViewUtil.setup(recyclerView, this);

        emptyView = findViewById(R.id.emptyView);

        startDateTimeView = findViewById(R.id.startDateTime);
        endDateTimeView = findViewById(R.id.endDateTime);
        categorySpinner = findViewById(R.id.spCategory);
        searchButton = findViewById(R.id.btnSearch);
        countView = findViewById(R.id.tvCount);
        amountView = findViewById(R.id.tvAmount);

        // These clicks are dispatched by view id in this activity's onClick.
        startDateTimeView.setOnClickListener(this);
        endDateTimeView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void openExpenseSettings() {
        Intent intent = new Intent(this, SettingExpenseActivity.class);
        startActivity(intent);
    }

    /**
     * Runs a CashDrawerOpener job with the current printer setting on the thread pool, and only
     * when that setting is enabled.
     */
    private void syncPrinterSetting() {
        if (printerSetting.isEnable()) {
            AsyncJob task = new AsyncJob(new CashDrawerOpener(this, printerSetting), this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    /**
     * Reopens itself after an invalid choice, so endDate changes only once
     * DateRangeUtil.checkEndDate accepts the new end against startDate.
     */
    private void showEndDatePicker() {
        DateRangeUtil.pickDateTime(endDate, this, new DateTimePickerFragment.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(final String date, final String time) {
                DateRangeUtil.checkEndDate(date + " " + time, startDate,
                        OpExpenseListActivity.this, new DateRangeUtil.RangeCallback() {
                            @Override
                            public void onInvalidRange() {
                                showEndDatePicker();
                            }

                            @Override
                            public void onValidRange() {
                                endDate = date + " " + time;
                                endDateTimeView.setText(DateFormatter.format(
                                        endDate, dateFormat, timeFormat));
                            }
                        });

            }
        });
    }

    /**
     * Inflates the adapter_op_expense_list layout as a column header with its note column hidden.
     * removeAllViews keeps repeated calls from stacking headers. refreshList shows or hides the
     * flexbox taken from it.
     */
    private void initHeader() {
        headerLayout.removeAllViews();
        View header = LayoutInflater.from(this).inflate(R.layout.adapter_op_expense_list,
                headerLayout, false);
        View note = header.findViewById(R.id.tvNote);
        note.setVisibility(View.GONE);
        flexboxLayout = header.findViewById(R.id.flexboxLayout);
        headerLayout.addView(header);
    }

    private void syncExpense(Expense expense) {
        AsyncJob task = new AsyncJob(new SaveExpenseTask(expense), this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Position 0 is the "all" entry and sends an empty category. Any other position p maps to
     * categories.get(p - 1), so position 2 gives the second category. The null check covers a
     * search that runs before setCategories has supplied the list.
     */
    private void search() {
        String category = "";
        if (categories != null && categorySpinner.getSelectedItemPosition() != 0) {
            category = categories.get(categorySpinner.getSelectedItemPosition() - 1)
                    .getCategoryName();
        }
        presenter.queryExpenses(startDate, endDate, category);
    }

    @Override
    protected OpExpensePresenter createPresenter() {
        return new OpExpensePresenter(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.btnSearch) {
            search();

        } else if (i == R.id.endDateTime) {
            showEndDatePicker();

        } else if (i == R.id.startDateTime) {
            DateRangeUtil.pickDateTime(startDate, this, new DateTimePickerFragment.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(String date, String time) {
                    startDate = date + " " + time;
                    startDateTimeView.setText(DateFormatter.format(
                            startDate, dateFormat, timeFormat));
                }
            });
        }
    }

    private void loadData() {
        presenter.loadCategories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleExpense);

        setContentView(R.layout.activity_op_expense_list);

        // Printer setting, print helper and account are read once here and reused by every print
        // job started later.
        printerSetting = appConfig.getPrinterSetting();
        expenseHelper = new PrintHelper(this);
        account = appConfig.getCurrentUser().getAccount();
        categoryNames = new ArrayList<>();

        // Must run before initHeader and before any refreshList, because both use the views it
        // looks up.
        initViews();
        initHeader();

        // The default range (or the one shown before a recreate) is set before onResume, whose
        // first search depends on both dates.
        String[] dateRange = savedInstanceState == null ? DateRangeUtil.getDefaultRange()
                : savedInstanceState.getStringArray("dateRange");
        startDate = dateRange[0];
        endDate = dateRange[1];
        startDateTimeView.setText(DateFormatter.format(startDate, dateFormat, timeFormat));
        endDateTimeView.setText(DateFormatter.format(endDate, dateFormat, timeFormat));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "dateRange" key that onCreate reads back.
        outState.putStringArray("dateRange", new String[]{startDate, endDate});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expense, menu);
        // Each of these three menu actions is removed unless appConfig.hasPermission grants 1008
        // with the value given. Export is not checked here.
        if (!appConfig.hasPermission(1008, 2)) {
            menu.removeItem(R.id.menu_add_expense_item);
        }
        if (!appConfig.hasPermission(1008, 4)) {
            menu.removeItem(R.id.menu_add_expense);
        }
        if (!appConfig.hasPermission(1008, 16)) {
            menu.removeItem(R.id.menu_delete_all);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Position indexes the same expenses list the adapter shows. lastAmount is recorded before
        // the editor opens so a later update can be compared against it.
        Expense expense = expenses.get(pos);
        lastAmount = expense.getAmount();
        showExpenseEditor(expense);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_expense) {
            // A new expense needs at least one category and one expense item. Otherwise the error
            // dialog leads to the settings screen instead.
            if (categories.isEmpty() || expenseItems.isEmpty()) {
                ErrorDialog dialog = new ErrorDialog(this);
                dialog.setMessage(R.string.msgAddExpenseItem);
                dialog.setConfirmListener(new ErrorDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        openExpenseSettings();
                    }
                });
                dialog.show();
            } else {
                // The feature access check then decides between an empty editor and the upgrade
                // screen.
                if (ActivityNavigator.checkAccess("com.dormevo.ixvovex.report.expense",
                        this, "rest_expense")) {
                    showExpenseEditor(null);
                } else {
                    ActivityNavigator.navigateToUpgrade(this,
                            "com.dormevo.ixvovex.report.expense");
                }
            }
        } else if (item.getItemId() == R.id.menu_add_expense_item) {
            openExpenseSettings();

        } else if (item.getItemId() == R.id.menu_delete_all) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.msgTitleExpenseDeleteAll);
            dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    String category = "";
                    if (categorySpinner.getSelectedItemPosition() != 0) {
                        category = categories
                                .get(categorySpinner.getSelectedItemPosition() - 1)
                                .getCategoryName();
                    }
                    presenter.deleteAll(startDate, endDate, category);
                }
            });
            dialog.show();
        } else if (item.getItemId() == R.id.menu_export) {
            exportCsv();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, such as coming back from the settings opened by
        // openExpenseSettings, so new categories and items are picked up.
        super.onResume();
        loadData();
        refreshExpenses();
    }

    private void updateCategorySpinner() {
        categoryNames.clear();
        if (!categories.isEmpty()) {
            for (ExpenseCategory item : categories) {
                categoryNames.add(item.getCategoryName());
            }
        }
        // The "all" label is inserted at index 0 only when no category already has that exact
        // name.
        if (!categoryNames.contains(getString(R.string.all))) {
            ExpenseCategory category = new ExpenseCategory();
            category.setCategoryName(getString(R.string.all));
            categoryNames.add(0, getString(R.string.all));
        }
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, categoryNames);
        categorySpinner.setAdapter(spAdapter);
    }

    /**
     * Queries expenses for the current filter. It then asks the presenter for expense items for
     * the current printer setting's id, for categories and for expenses.
     */
    private void refreshExpenses() {
        search();
        presenter.loadExpenseItems(appConfig.getPrinterSetting().getId());
        presenter.loadCategories();
        presenter.loadExpenses();
    }

    /**
     * expense is null for a new entry. On save, an id of 0 means a new expense: a pay-in/out entry
     * is refused with a toast while cashCloseOut has id 0, and any other entry is added under that
     * close-out id. A non-zero id updates the existing expense. Both paths pass the current date
     * range and category.
     */
    private void showExpenseEditor(Expense expense) {
        ExpenseEditDialog dialog = new ExpenseEditDialog(this, expense, categories, expenseItems);
        dialog.setSaveListener(new BaseEditDialog.SaveListener<Expense>() {
            @Override
            public void onSave(Expense param) {
                if (param.getId() == 0) {
                    if (param.isPayInOut() && cashCloseOut.getId() == 0) {
                        Toast.makeText(OpExpenseListActivity.this,
                                R.string.msgExpenseStartCash, Toast.LENGTH_LONG).show();
                    } else {
                        String categoryName = "";
                        if (categorySpinner.getSelectedItemPosition() != 0) {
                            categoryName = categories
                                    .get(categorySpinner.getSelectedItemPosition() - 1).getCategoryName();
                        }
                        presenter.addExpense(param, cashCloseOut.getId(), startDate, endDate,
                                categoryName);
                    }
                } else {
                    String categoryName = "";
                    if (categorySpinner.getSelectedItemPosition() != 0) {
                        categoryName = categories
                                .get(categorySpinner.getSelectedItemPosition() - 1).getCategoryName();
                    }
                    presenter.updateExpense(param, startDate, endDate,
                            categoryName);
                }
            }
        });
        // The delete callback gets the same expense, which is null for a new entry.
        dialog.setDeleteListener(new DeleteExpenseCallback(this, expense));
        dialog.show();
    }

    // Deletes the expense and reloads the list with the current date range and category filter.
    void handleExpenseDeletion(Expense expense) {
        String category = "";
        if (categorySpinner.getSelectedItemPosition() != 0) {
            category = categories
                    .get(categorySpinner.getSelectedItemPosition() - 1)
                    .getCategoryName();
        }
        presenter.deleteExpense(expense, startDate, endDate, category);
    }

    /**
     * With entries, shows the count and the formatted total. For example, amounts 10, 5.5 and 4.5
     * give count "3" and a total of 20.0 through currencyFormatter. An empty list hides both and
     * shows the empty view.
     */
    private void refreshList() {
        if (expenses.size() > 0) {
            emptyView.setVisibility(View.GONE);

            int count = expenses.size();
            countView.setText(count + "");

            double total = 0;
            for (Expense expense : expenses) {
                total += expense.getAmount();
            }

            flexboxLayout.setVisibility(View.VISIBLE);
            ViewUtil.refreshLayout(flexboxLayout);

            totalLayout.setVisibility(View.VISIBLE);
            amountView.setText(currencyFormatter.format(total));
        } else {
            flexboxLayout.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // The adapter is created on the first call only. Later calls give it the new list and
        // redraw all rows.
        if (expenseListAdapter == null) {
            expenseListAdapter = new ExpenseListAdapter(this, expenses);
            recyclerView.setAdapter(expenseListAdapter);
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scrolling closes any item menus left open in the adapter.
                    expenseListAdapter.closeItemMenus();
                }
            });
            expenseListAdapter.setOnItemClickListener(new RecyclerViewEvents.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Forwarded with a null parent and the position as id, so onItemClick must
                    // rely on pos alone.
                    OpExpenseListActivity.this.onItemClick(null, view, position, position);
                }
            });
        } else {
            expenseListAdapter.setItems(expenses);
            expenseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the reloaded list and runs the drawer job. A receipt prints only when expense printing
     * is on in runtimeConfig and the printer setting is enabled.
     */
    public void onExpenseAdded(List<Expense> expenses, Expense newExpense) {
        this.expenses = expenses;
        refreshList();
        syncPrinterSetting();
        if (runtimeConfig.isUseExpensePrint() && printerSetting.isEnable()) {
            syncExpense(newExpense);
        }
    }

    public void onExpenseUpdated(List<Expense> expenses, Expense expense) {
        this.expenses = expenses;
        refreshList();
        // Drawer and print run only when the amount differs from the one recorded in onItemClick.
        // An edit from 12.5 to 15 prints again; an edit that keeps the amount does not.
        if (expense.getAmount() != lastAmount) {
            syncPrinterSetting();
            if (runtimeConfig.isUseExpensePrint() && printerSetting.isEnable()) {
                syncExpense(expense);
            }
        }
    }

    public void clearExpenses() {
        // Clears the current list in place rather than replacing it, then redraws through
        // refreshList.
        expenses.clear();
        refreshList();
    }

    public void showExpenses(List<Expense> expenses) {
        this.expenses = expenses;
        refreshList();
    }

    public void setCashCloseOut(CashCloseOut cashCloseOut) {
        this.cashCloseOut = cashCloseOut;
    }

    public void setCategories(List<ExpenseCategory> categories) {
        this.categories = categories;
        updateCategorySpinner();
    }

    /**
     * Only stored here. The next ExpenseEditDialog opened by showExpenseEditor receives it.
     */
    public void setExpenseItems(List<ExpenseItem> expenseItems) {
        this.expenseItems = expenseItems;
    }

    public void updateExpenses(List<Expense> expenses) {
        this.expenses = expenses;
        refreshList();
    }
}
