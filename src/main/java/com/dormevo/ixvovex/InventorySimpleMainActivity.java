/*
 * Serves as the inventory menu hub. On each resume the presenter reloads inventory data and hands
 * it to setInventoryData, which shows the left menu fragment and stores locations, vendors and
 * categories. Menu picks arrive in onMenuSelected, which maps positions 1 to 9 to other inventory
 * activities. Before starting most of them the stored lists are checked, and a toast is shown
 * instead when a required list is null or empty. Back finishes the activity rather than popping
 * fragments.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleMainPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.InventoryDTO;
import com.dormevo.pos.bean.InventoryVendor;
import com.dormevo.ixvovex.fragment.InventoryLeftFragment;
import com.dormevo.ixvovex.fragment.InventoryMainFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

public class InventorySimpleMainActivity extends BaseActivity<InventorySimpleMainActivity, InventorySimpleMainPresenter> {

    private FragmentManager fragmentManager;

    /**
     * Records the last position passed to onMenuSelected, including values that match no case.
     */
    private int menuIndex;

    private InventorySimpleMainPresenter presenter;

    private List<InventoryVendor> vendors;
    private List<Field> locations;
    private List<Field> categories;

    /**
     * Each call replaces the left container with a new fragment and adds another back-stack entry,
     * because showLeftFragment uses addToBackStack. The lists are stored after the transaction is
     * issued.
     */
    public void setInventoryData(InventoryDTO dto) {
        InventoryLeftFragment leftFragment = new InventoryLeftFragment();
        showLeftFragment(leftFragment);
        this.locations = dto.getLocations();
        this.vendors = dto.getVendors();
        this.categories = dto.getCategorys();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so the back-stack entries added by showLeftFragment are never popped
        // one by one.
        finish();
    }


    /**
     * Tags both the fragment and its back-stack entry with the fragment's simple class name, and a
     * null fragment does nothing. commitAllowingStateLoss lets the commit go through even after
     * state has been saved, but then the change can be lost on restore.
     */
    private void showLeftFragment(InventoryMainFragment leftFragment) {
        if (leftFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.inventoryLeft, leftFragment, leftFragment.getClass()
                    .getSimpleName()).addToBackStack(leftFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    public void onMenuSelected(int position) {

        this.menuIndex = position;

        // Positions 1 to 9 each start one screen, and 0 or any other value does nothing. For
        // example, position 6 opens the check screen, but only if both locations and categories
        // are non-empty.
        switch (position) {
            case 1:
                navigateToLocation();
                break;
            case 2:
                navigateToVendor();
                break;
            case 3:
                navigateToPurchase();
                break;
            case 4:
                navigateToReturn();
                break;
            case 5:
                navigateToAdjustQty();
                break;
            case 6:
                navigateToCheck();
                break;
            case 7:
                navigateToAnalysis();
                break;
            case 8:
                navigateToAdjustCost();
                break;
            case 9:
                navigateToRecord();
                break;
            default:
                break;
        }
    }

    /**
     * The location, vendor and record screens open without any data check.
     */
    private void navigateToLocation() {
        Intent intent = new Intent();
        intent.setClass(this, InventorySimpleLocationActivity.class);
        startActivity(intent);

    }

    private void navigateToVendor() {
        Intent intent = new Intent();
        intent.setClass(this, InventorySimpleVendorActivity.class);
        startActivity(intent);

    }

    /**
     * Vendors are checked first, so when vendors and categories are both empty only the vendor
     * message appears. This method is public, unlike the other navigate methods, so code outside
     * this class can call it.
     */
    public void navigateToPurchase() {
        if (vendors == null || vendors.size() == 0) {
            Toast.makeText(this, R.string.checkVendorsIsNull, Toast.LENGTH_LONG).show();
        } else if (categories == null || categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, InventorySimplePurchaseActivity.class);
            startActivity(intent);
        }
    }

    private void navigateToReturn() {
        if (vendors == null || vendors.size() == 0) {
            Toast.makeText(this, R.string.checkVendorsIsNull, Toast.LENGTH_LONG).show();
        } else if (categories == null || categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, InventorySimpleReturnActivity.class);
            startActivity(intent);
        }


    }

    /**
     * Adjust-qty, check, analysis and adjust-cost all require both locations and categories, with
     * locations checked first.
     */
    private void navigateToAdjustQty() {
        if (locations == null || locations.size() == 0) {
            Toast.makeText(this, R.string.checkLocationsIsNull, Toast.LENGTH_LONG).show();
        } else if (categories == null || categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();

        } else {
            Intent intent = new Intent();
            intent.setClass(this, InventorySimpleAdjustQtyActivity.class);
            startActivity(intent);
        }

    }

    private void navigateToCheck() {
        if (locations == null || locations.size() == 0) {
            Toast.makeText(this, R.string.checkLocationsIsNull, Toast.LENGTH_LONG).show();
        } else if (categories == null || categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, InventorySimpleCheckActivity.class);
            startActivity(intent);
        }
    }

    private void navigateToAnalysis() {
        if (locations == null || locations.size() == 0) {
            Toast.makeText(this, R.string.checkLocationsIsNull, Toast.LENGTH_LONG).show();
        } else if (categories == null || categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();

        } else {
            Intent intent = new Intent();
            intent.setClass(this, InventorySimpleAnalysisActivity.class);
            startActivity(intent);
        }

    }

    private void navigateToAdjustCost() {
        if (locations == null || locations.size() == 0) {
            Toast.makeText(this, R.string.checkLocationsIsNull, Toast.LENGTH_LONG).show();
        } else if (categories == null || categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, InventorySimpleAdjustCostActivity.class);
            startActivity(intent);
        }
    }


    private void navigateToRecord() {
        Intent intent = new Intent();
        intent.setClass(this, InventorySimpleRecordActivity.class);
        startActivity(intent);
    }


    @Override
    protected InventorySimpleMainPresenter createPresenter() {
        return new InventorySimpleMainPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory);
        // Assigned here, and onCreate runs before onResume starts any load, so showLeftFragment
        // always finds it set.
        fragmentManager = getSupportFragmentManager();
        presenter = getPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so data is requested again each time this screen returns to the
        // foreground, not only when it is first created.
        presenter.loadData();
    }


}
