/*
 * Hosts the inventory count screen. onCreate asks the presenter to load data, and the presenter's
 * call to showCategories creates the check fragment in the frame. Later calls (resetCheck,
 * loadOperationItems, setCategories) are forwarded to that fragment, so they need showCategories
 * to have run first. The home button leaves at once when the fragment holds no data, and otherwise
 * only after the user confirms in a dialog.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleCheckPresenter;

import android.os.Bundle;
import android.view.MenuItem;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.ixvovex.fragment.InventorySimpleCheckFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import dialog.ConfirmDialog;

public class InventorySimpleCheckActivity extends BaseActivity<InventorySimpleCheckActivity, InventorySimpleCheckPresenter> {

    private List<Category> categories;
    private List<Field> fields;

    private InventorySimpleCheckFragment checkFragment;

    @Override
    protected InventorySimpleCheckPresenter createPresenter() {
        return new InventorySimpleCheckPresenter(this);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Needs checkFragment, which is created only in showCategories.
     */
    public void resetCheck() {
        checkFragment.resetCheck();
    }

    public void loadOperationItems(List<InventorySIOperationItem> items) {
        checkFragment.loadOperationItems(items);
    }

    /**
     * Stores the list before refreshing, so getCategories already returns the new list during the
     * refresh.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        checkFragment.refreshCategories();
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void showCategories(List<Category> categories) {
        // Unlike setCategories, this does not refresh the existing fragment; it replaces it with a
        // new one.
        this.categories = categories;

        // setup fragments
        checkFragment = new InventorySimpleCheckFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, checkFragment)
                .commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_check);
        setTitle(R.string.inventoryCountTitle);
        presenter.loadData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An empty fragment finishes the screen right away. Otherwise finish runs only
                // from the dialog's onConfirm callback.
                if (checkFragment.isDataEmpty()) {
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
