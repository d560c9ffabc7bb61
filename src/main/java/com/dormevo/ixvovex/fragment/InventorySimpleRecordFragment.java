/*
 * Lists saved inventory operations for the vendor chosen in a spinner, and below them the items of
 * a tapped operation. The host activity's presenter does the loading: this fragment asks for
 * records or items, and the presenter answers through setOperationRecords and setOperationItems.
 * Spinner position 0 is the all-vendors entry and position k is the host's vendor k-1. The records
 * list is kept in the order of the rows, so a tapped position finds its record.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.InventorySimpleRecordActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.InventorySIOP;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;

import java.util.ArrayList;
import java.util.List;

import dates.DateFormatter;
import util.NumberFormatter;

/**
 * The saved operations, newest first, of the chosen vendor ("all" first); tapping one lists its
 * items with the stock before and the entered value.
 */
public class InventorySimpleRecordFragment extends Fragment {

    /**
     * The host, cast once when the view is built; it must be an InventorySimpleRecordActivity.
     */
    private InventorySimpleRecordActivity activity;
    private Spinner vendorSpinner;
    private ListView recordList;
    private ListView itemList;
    /**
     * Kept in the same order as the rows of recordList.
     */
    private List<InventorySIOP> records = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (InventorySimpleRecordActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_inventory_record, container, false);
        vendorSpinner = view.findViewById(R.id.spVendor);
        recordList = view.findViewById(R.id.listView);
        recordList.setEmptyView(view.findViewById(R.id.emptyView));
        itemList = view.findViewById(R.id.itemList);
        vendorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Every vendor choice, including the one a newly set adapter reports, loads the
                // records again.
                loadRecords();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        recordList.setOnItemClickListener((parent, row, position, id) ->
                activity.getPresenter().loadItems(records.get(position)));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment restored after a recreate is replaced by the screen's new one, which loads.
        if (savedInstanceState == null) {
            activity.getPresenter().loadData();
        }
    }

    /**
     * Rebuilds the spinner with the all-vendors label first, then each vendor's company name in
     * the host's order.
     */
    public void refreshVendors() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.inventoryAllVendors));
        for (InventoryVendor vendor : activity.getVendors()) {
            names.add(vendor.getCompanyName());
        }
        vendorSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        loadRecords();
    }

    private void loadRecords() {
        int position = vendorSpinner.getSelectedItemPosition();
        // Position 0 (all vendors) and -1 (nothing selected) both ask for vendor 0. Any other
        // position p asks for the host's vendor at p-1, so position 2 loads the records of the
        // second vendor.
        activity.getPresenter().loadRecords(position <= 0 ? 0 : activity.getVendors().get(position - 1).getId());
    }

    public void setOperationRecords(List<InventorySIOP> records) {
        this.records = records;
        String[] types = getResources().getStringArray(R.array.inventoryOperationTypes);
        List<String> rows = new ArrayList<>();
        for (InventorySIOP record : records) {
            // The type is 1-based, so type 1 takes the first entry of inventoryOperationTypes and
            // a type must lie between 1 and the array's length. The vendor name is appended only
            // when the record has one.
            rows.add(DateFormatter.format(record.getOpDate(), "yyyy-MM-dd", "HH:mm") + "  " + types[record.getType() - 1]
                    + (record.getVendorName() == null ? "" : "  " + record.getVendorName()));
        }
        recordList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Clears the items of a previously tapped record, since they no longer match the new
        // records.
        setOperationItems(new ArrayList<>());
    }

    public void setOperationItems(List<InventorySIOperationItem> items) {
        List<String> rows = new ArrayList<>();
        for (InventorySIOperationItem item : items) {
            // Each row holds the item name, the stock before the operation and the entered
            // quantity, both numbers with two decimals.
            rows.add(getString(R.string.inventoryRecordItem, item.getItemName(),
                    NumberFormatter.format(item.getStockQty(), 2), NumberFormatter.format(item.getQuantity(), 2)));
        }
        itemList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
    }
}
