/*
 * Hosts the return screen. onCreate asks the presenter to load data, and showReturnFragment then
 * keeps the vendor list and places a new return fragment in the frame. reloadData,
 * setOperationItems and resetData pass straight to that fragment, so the fragment must exist
 * first. The home button finishes at once when the fragment reports no data, and otherwise only
 * after confirmation.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleReturnPresenter;

import android.os.Bundle;
import android.view.MenuItem;

import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.ixvovex.fragment.InventorySimpleReturnFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import dialog.ConfirmDialog;

public class InventorySimpleReturnActivity extends BaseActivity<InventorySimpleReturnActivity, InventorySimpleReturnPresenter> {

    private List<InventoryVendor> vendors;

    private InventorySimpleReturnFragment returnFragment;

    @Override
    protected InventorySimpleReturnPresenter createPresenter() {
        return new InventorySimpleReturnPresenter(this);
    }

    public List<InventoryVendor> getVendors() {
        return vendors;
    }

    public void reloadData() {
        returnFragment.reloadData();
    }

    public void setOperationItems(List<InventorySIOperationItem> items) {
        returnFragment.setOperationItems(items);
    }

    /**
     * Like the other forwarders, this needs returnFragment, which only showReturnFragment creates.
     */
    public void resetData() {
        returnFragment.resetData();
    }

    /**
     * Each call creates a new fragment, so nothing held by the previous fragment carries over.
     */
    public void showReturnFragment(List<InventoryVendor> vendors) {
        this.vendors = vendors;

        // setup fragments
        returnFragment = new InventorySimpleReturnFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, returnFragment,
                returnFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_return);
        setTitle(R.string.inventoryReturnTitle);
        presenter.loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An empty fragment finishes the screen right away. Otherwise finish runs only
                // from the dialog's onConfirm callback.
                if (returnFragment.isDataEmpty()) {
                    finish();
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setMessage(R.string.exitWithData);
                    confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                    confirmDialog.show();
                }
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
