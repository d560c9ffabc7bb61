/*
 * Shows the inventory record screen and creates its fragment directly in onCreate rather than
 * waiting for a presenter call. setOperationItems, setOperationRecords and setVendors forward data
 * into that fragment, and getVendors returns the list last passed to setVendors.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleRecordPresenter;

import android.os.Bundle;

import com.dormevo.pos.bean.InventorySIOP;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.ixvovex.fragment.InventorySimpleRecordFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

public class InventorySimpleRecordActivity extends BaseActivity<InventorySimpleRecordActivity, InventorySimpleRecordPresenter> {

    private List<InventoryVendor> vendors;

    private InventorySimpleRecordFragment recordFragment;

    @Override
    protected InventorySimpleRecordPresenter createPresenter() {
        return new InventorySimpleRecordPresenter(this);
    }

    public void setOperationItems(List<InventorySIOperationItem> items) {
        recordFragment.setOperationItems(items);
    }

    public void setOperationRecords(List<InventorySIOP> records) {
        recordFragment.setOperationRecords(records);
    }

    /**
     * Stores the list before refreshing, so getVendors already returns the new list while the
     * fragment refreshes.
     */
    public void setVendors(List<InventoryVendor> vendors) {
        this.vendors = vendors;
        recordFragment.refreshVendors();
    }

    public List<InventoryVendor> getVendors() {
        return vendors;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_recode);

        // setup fragments
        recordFragment = new InventorySimpleRecordFragment();
        // Because the fragment is created here, the forwarding setters can be used any time after
        // onCreate.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, recordFragment)
                .commit();
    }
}
