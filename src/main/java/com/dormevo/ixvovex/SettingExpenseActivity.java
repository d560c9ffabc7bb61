package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.ExpenseCategory;
import com.dormevo.pos.bean.ExpenseItem;

import java.util.ArrayList;
import java.util.List;

import service.ExpenseService;

/**
 * The expense categories and their items: each category followed by its items. Tapping a row
 * renames or deletes it; the buttons add a category or an item.
 */
public class SettingExpenseActivity extends AppCompatActivity {

    private ExpenseService service;
    private ListView listView;
    private final List<Object> rows = new ArrayList<>();
    private List<ExpenseCategory> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_expense);
        setTitle(R.string.titleExpenseSetting);
        service = new ExpenseService(this);
        listView = findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object row = rows.get(position);
            if (row instanceof ExpenseCategory) {
                editCategory((ExpenseCategory) row);
            } else {
                editItem((ExpenseItem) row);
            }
        });
        findViewById(R.id.btnAddCategory).setOnClickListener(v -> editCategory(new ExpenseCategory()));
        findViewById(R.id.btnAddItem).setOnClickListener(v -> editItem(new ExpenseItem()));
        load();
    }

    private void load() {
        categories = service.getCategories();
        List<ExpenseItem> items = service.getItems();
        rows.clear();
        List<String> names = new ArrayList<>();
        for (ExpenseCategory category : categories) {
            rows.add(category);
            names.add(category.getCategoryName());
            for (ExpenseItem item : items) {
                if (item.getCategoryId() == category.getId()) {
                    rows.add(item);
                    names.add("      " + item.getItemName() + (item.isPayInOut() ? "  (" + getString(R.string.lbPayInOut) + ")" : ""));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.btnAddItem).setEnabled(!categories.isEmpty());
    }

    private void editCategory(ExpenseCategory category) {
        EditText name = new EditText(this);
        name.setId(R.id.etName);
        name.setHint(R.string.lbExpenseCategory);
        name.setText(category.getCategoryName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.lbExpenseCategory).setView(name)
                .setPositiveButton(R.string.btnSave, (d, w) -> {
                    if (name.getText().toString().trim().isEmpty()) {
                        return;
                    }
                    category.setCategoryName(name.getText().toString().trim());
                    service.saveCategory(category);
                    load();
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (category.getId() != 0) {
            builder.setNeutralButton(R.string.btnDelete, (d, w) -> {
                service.deleteCategory(category);
                load();
            });
        }
        builder.show();
    }

    private void editItem(ExpenseItem item) {
        View view = getLayoutInflater().inflate(R.layout.dialog_expense_item, null);
        Spinner categorySpinner = view.findViewById(R.id.spCategory);
        EditText name = view.findViewById(R.id.etName);
        CheckBox payInOut = view.findViewById(R.id.cbPayInOut);
        categorySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categories));
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == item.getCategoryId()) {
                categorySpinner.setSelection(i);
            }
        }
        name.setText(item.getItemName());
        payInOut.setChecked(item.isPayInOut());
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.lbExpenseItem).setView(view)
                .setPositiveButton(R.string.btnSave, (d, w) -> {
                    if (name.getText().toString().trim().isEmpty()) {
                        return;
                    }
                    item.setCategoryId(categories.get(categorySpinner.getSelectedItemPosition()).getId());
                    item.setItemName(name.getText().toString().trim());
                    item.setPayInOut(payInOut.isChecked());
                    service.saveItem(item);
                    load();
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (item.getId() != 0) {
            builder.setNeutralButton(R.string.btnDelete, (d, w) -> {
                service.deleteItem(item);
                load();
            });
        }
        builder.show();
    }
}
