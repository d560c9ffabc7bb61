/*
 * Shows the vendor fragment declared in the layout and forwards filter maps to it.
 */
package com.dormevo.ixvovex;

import presenter.InventoryVendorPresenter;

import android.os.Bundle;

import com.dormevo.ixvovex.fragment.InventoryVendorFragment;
import com.dormevo.ixvovex.server.R;

import java.util.Map;

public class InventoryVendorActivity extends BaseActivity<InventoryVendorActivity, InventoryVendorPresenter> {
	
	private InventoryVendorFragment vendorFragment;

	@Override
	protected InventoryVendorPresenter createPresenter() {
		return new InventoryVendorPresenter(this);
	}

	/**
	 * Passes the map on unchanged to the fragment found in onCreate.
	 */
	public void applyFilter(Map<String, Object> filter) {
		vendorFragment.applyFilter(filter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_inventory_vendor);
		// This lookup must come after setContentView, which inflates the fragment with id
		// fragment_inventory_vendor.
		vendorFragment = (InventoryVendorFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_inventory_vendor);
	}

}
