package com.dormevo.ixvovex;

import presenter.InventorySimpleAdjustQtyPresenter;

import android.os.Bundle;

import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.ixvovex.fragment.InventoryEntryFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

/** Hosts the item entry form of the quantity adjustment. */
public class InventorySimpleAdjustQtyActivity extends BaseActivity<InventorySimpleAdjustQtyActivity, InventorySimpleAdjustQtyPresenter> {

    private InventoryEntryFragment entryFragment;

    @Override
    protected InventorySimpleAdjustQtyPresenter createPresenter() {
        return new InventorySimpleAdjustQtyPresenter(this);
    }

    public void showEntryFragment() {
        entryFragment = new InventoryEntryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, entryFragment).commitAllowingStateLoss();
    }

    public void setOperationItems(List<InventorySIOperationItem> items) {
        entryFragment.setOperationItems(items);
    }

    public void reloadData() {
        entryFragment.reloadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_adjust);
        setTitle(R.string.inventoryAdjustQtyTitle);
        presenter.loadData();
    }
}
