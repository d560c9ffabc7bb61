/*
 * Builds an entry form from a list of operation items, with one inflated row per item that shows
 * its stock or cost and has an input field, and hands the filled rows to the host activity's
 * presenter on Save. The presenter drives it: it supplies vendors and categories, and it answers
 * loadItems by calling setOperationItems, which rebuilds the rows. The items and inputs lists are
 * kept index for index, so input i always belongs to item i. categoryId remembers the category
 * last loaded, so spinner callbacks and reloadData ask for the same one.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.BaseActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;

import java.util.ArrayList;
import java.util.List;

import presenter.InventoryEntryPresenter;
import service.InventoryService;
import util.NumberFormatter;
import util.NumberParser;

/**
 * The items of a chosen category, each with its stock (or cost) and a field for the value to
 * save; a vendor is chosen too where the screen has vendors. Save hands the filled lines to the
 * screen's presenter.
 */
public class InventoryEntryFragment extends Fragment {

    private Spinner vendorSpinner;
    private Spinner categorySpinner;
    private LinearLayout itemsLayout;
    private TextView emptyView;
    /**
     * Replaced as a whole by setOperationItems; save writes the entered quantities into these same
     * objects.
     */
    private List<InventorySIOperationItem> items = new ArrayList<>();
    /**
     * One field per row, in the order of items; cleared and refilled together with the rows.
     */
    private final List<EditText> inputs = new ArrayList<>();
    private long categoryId = -1;

    /**
     * The presenter belongs to the host activity. The host must be a BaseActivity whose presenter
     * is an InventoryEntryPresenter, or these casts throw ClassCastException.
     */
    private InventoryEntryPresenter presenter() {
        return (InventoryEntryPresenter) ((BaseActivity<?, ?>) requireActivity()).getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory_entry, container, false);
        vendorSpinner = view.findViewById(R.id.spVendor);
        categorySpinner = view.findViewById(R.id.spCategory);
        itemsLayout = view.findViewById(R.id.itemsLayout);
        emptyView = view.findViewById(R.id.emptyView);
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                long selected = ((Category) parent.getItemAtPosition(position)).getId();
                // Skips a reload when the chosen category is already loaded. refreshCategories
                // sets categoryId to the first category and loads it, and then the spinner reports
                // position 0 with that same id, so the items load once, not twice.
                if (selected != categoryId) {
                    categoryId = selected;
                    presenter().loadItems(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<InventoryVendor> vendors = presenter().getVendors();
        // A null vendor list means the screen works without vendors: the spinner is hidden and
        // save passes a null vendor.
        vendorSpinner.setVisibility(vendors == null ? View.GONE : View.VISIBLE);
        if (vendors != null) {
            vendorSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                    vendors));
        }
        refreshCategories();
    }

    /** Shows the screen's categories and the items of the first one. */
    public void refreshCategories() {
        // Does nothing before the view exists or while the presenter has no categories; a later
        // call fills the spinner once both are present.
        if (getView() == null || presenter().getCategories() == null) {
            return;
        }
        List<Category> categories = presenter().getCategories();
        categorySpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item,
                categories));
        if (!categories.isEmpty()) {
            categoryId = categories.get(0).getId();
            presenter().loadItems(categoryId);
        }
    }

    /**
     * Rebuilds every row from scratch, so values typed into the old fields are lost. In
     * adjust-cost mode each row shows the item's cost, otherwise its stock quantity, both with two
     * decimals.
     */
    public void setOperationItems(List<InventorySIOperationItem> items) {
        this.items = items;
        inputs.clear();
        itemsLayout.removeAllViews();
        boolean cost = presenter().getType() == InventoryService.ADJUST_COST;
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (InventorySIOperationItem item : items) {
            View row = inflater.inflate(R.layout.adapter_inventory_entry, itemsLayout, false);
            ((TextView) row.findViewById(R.id.name)).setText(item.getItemName());
            ((TextView) row.findViewById(R.id.amount)).setText(getString(cost ? R.string.lbCostM : R.string.inventoryStockM,
                    NumberFormatter.format(cost ? item.getCost() : item.getStockQty(), 2)));
            EditText input = row.findViewById(R.id.etQuantity);
            // Only quantity adjustment accepts signed decimals, so a correction such as -2.5 can
            // be typed; the other types keep the layout's input type.
            if (presenter().getType() == InventoryService.ADJUST_QTY) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            // Added in the same loop as the row, so inputs.get(i) matches items.get(i).
            inputs.add(input);
            itemsLayout.addView(row);
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Loads the chosen category's items again, with empty fields. */
    public void reloadData() {
        presenter().loadItems(categoryId);
    }

    /**
     * Clears the fields but keeps the rows and items, unlike reloadData, which asks the presenter
     * for the items again.
     */
    public void resetData() {
        for (EditText input : inputs) {
            input.setText("");
        }
    }

    /**
     * Fields holding only whitespace count as empty, matching the trim in save.
     */
    public boolean isDataEmpty() {
        for (EditText input : inputs) {
            if (input.getText().toString().trim().length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * With three rows holding "5", "" and " 2 ", items 0 and 2 are sent with quantities 5 and 2;
     * item 1 is left out and its quantity is untouched.
     */
    private void save() {
        List<InventorySIOperationItem> entered = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            String text = inputs.get(i).getText().toString().trim();
            if (text.length() > 0) {
                // Index i is valid because inputs and items were built together in
                // setOperationItems.
                InventorySIOperationItem item = items.get(i);
                item.setQuantity(NumberParser.parseDouble(text));
                entered.add(item);
            }
        }
        // When nothing is entered, a message is shown and the presenter is not called.
        if (entered.isEmpty()) {
            Toast.makeText(requireContext(), R.string.empty, Toast.LENGTH_LONG).show();
            return;
        }
        // The vendor is read from the spinner only when the screen has vendors; otherwise it is
        // null.
        InventoryVendor vendor = presenter().getVendors() == null ? null
                : (InventoryVendor) vendorSpinner.getSelectedItem();
        presenter().save(vendor, entered);
    }
}
