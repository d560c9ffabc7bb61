/*
 * Shows the vendor list. The presenter loads vendors and calls showVendorFragment, which keeps the
 * list and puts a new fragment in the frame. setVendors later stores a new list and asks that
 * fragment to refresh. getVendors returns whichever list was stored last.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleVendorPresenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import fragments.InventorySimpleVendorFragment;

public class InventorySimpleVendorActivity extends BaseActivity<InventorySimpleVendorActivity, InventorySimpleVendorPresenter> {

    private List<InventoryVendor> vendors;
    private FragmentManager fragmentManager;
    /**
     * Assigned from getPresenter in onCreate.
     */
    private InventorySimpleVendorPresenter presenter;

    private InventorySimpleVendorFragment vendorFragment;

    @Override
    protected InventorySimpleVendorPresenter createPresenter() {
        return new InventorySimpleVendorPresenter(this);
    }

    public List<InventoryVendor> getVendors() {
        return vendors;
    }

    public void setVendors(List<InventoryVendor> vendors) {
        this.vendors = vendors;
        // Needs vendorFragment from an earlier showVendorFragment call.
        vendorFragment.refreshVendors();
    }

    public void showVendorFragment(List<InventoryVendor> vendors) {
        this.vendors = vendors;
        vendorFragment = new InventorySimpleVendorFragment();
        // Relies on fragmentManager, which onCreate assigns.
        fragmentManager.beginTransaction()
                .replace(R.id.frameLayout, vendorFragment, vendorFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_vendor);
        presenter = getPresenter();
        presenter.loadData();
        fragmentManager = getSupportFragmentManager();
    }
}
