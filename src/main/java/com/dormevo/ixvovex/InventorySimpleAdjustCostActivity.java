package com.dormevo.ixvovex;

import presenter.InventorySimpleAdjustCostPresenter;

import android.os.Bundle;

import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.ixvovex.fragment.InventoryEntryFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

/** Hosts the item entry form of the cost adjustment. */
public class InventorySimpleAdjustCostActivity extends BaseActivity<InventorySimpleAdjustCostActivity, InventorySimpleAdjustCostPresenter> {

    private InventoryEntryFragment entryFragment;

    @Override
    protected InventorySimpleAdjustCostPresenter createPresenter() {
        return new InventorySimpleAdjustCostPresenter(this);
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
        setTitle(R.string.inventoryAdjustCostTitle);
        presenter.loadData();
    }
}
