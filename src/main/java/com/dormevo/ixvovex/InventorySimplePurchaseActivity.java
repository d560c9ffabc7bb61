/*
 * Hosts the purchase screen. onCreate asks the presenter to load data, and showPurchaseFragment
 * stores the vendors and places a new purchase fragment in the frame. reloadData,
 * setOperationItems and setCategories forward to that fragment, so they need showPurchaseFragment
 * to have run first. The home button asks for confirmation before leaving when the fragment holds
 * data.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimplePurchasePresenter;

import android.os.Bundle;
import android.view.MenuItem;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.ixvovex.fragment.InventorySimplePurchaseFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import dialog.ConfirmDialog;

public class InventorySimplePurchaseActivity extends
        BaseActivity<InventorySimplePurchaseActivity, InventorySimplePurchasePresenter> {

    private List<InventoryVendor> vendors;
    private List<Category> categories;

    private InventorySimplePurchaseFragment purchaseFragment;

    @Override
    protected InventorySimplePurchasePresenter createPresenter() {
        return new InventorySimplePurchasePresenter(this);
    }

    public List<InventoryVendor> getVendors() {
        return vendors;
    }

    public void reloadData() {
        purchaseFragment.reloadData();
    }

    public void setOperationItems(List<InventorySIOperationItem> items) {
        purchaseFragment.setOperationItems(items);
    }

    /**
     * Needs purchaseFragment, so it must come after showPurchaseFragment. The list is stored
     * before the fragment refreshes.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        purchaseFragment.refreshCategories();
    }

    public void showPurchaseFragment(List<InventoryVendor> vendors) {
        this.vendors = vendors;

        // setup fragments
        purchaseFragment = new InventorySimplePurchaseFragment();
        // commitAllowingStateLoss lets this run even after the activity state was saved, but then
        // the swap may not be restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, purchaseFragment,
                purchaseFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_purchase);
        setTitle(R.string.inventoryPurchaseTitle);
        presenter.loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An empty fragment finishes the screen at once. Otherwise finish runs only from
                // the dialog's onConfirm.
                if (purchaseFragment.isDataEmpty()) {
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
