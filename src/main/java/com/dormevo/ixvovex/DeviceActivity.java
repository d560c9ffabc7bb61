/*
 * Hosts one device-settings screen, picked by the integer extra "printerType", and forwards data
 * from its DevicePresenter to that screen's fragment. onCreate creates the single matching
 * fragment and places it in the content area. The presenter calls the show and set methods, and
 * each one passes its data to one fragment field. Only showPosPrinters and showKitchenPrinters
 * check for null; the other forwarding methods need the activity to have been started with the
 * matching type. When the user leaves, a boolean result extra tells the caller whether the
 * settings changed.
 */
package com.dormevo.ixvovex;

import a2.DevicePresenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;

import com.dormevo.pos.bean.KitchenDisplay;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import z1.KitchenDisplayFragment;
import z1.KitchenPrinterFragment;
import z1.PosPrinterFragment;
import z1.PrinterSettingFragment;
import z1.PrinterTypeFragment;

public class DeviceActivity extends BaseActivity<DeviceActivity, DevicePresenter> {

    /**
     * Each instance assigns only one of these fragment fields in onCreate, and the rest stay null.
     */
    private PosPrinterFragment posPrinterFragment;
    private KitchenPrinterFragment kitchenPrinterFragment;
    private KitchenDisplayFragment kitchenDisplayFragment;
    private PrinterSettingFragment printerSettingFragment;
    private PrinterTypeFragment printerTypeFragment;
    /**
     * Returned to the caller on exit; it stays false unless setSettingUpdated(true) is called.
     */
    private boolean settingUpdated;

    @Override
    protected DevicePresenter createPresenter() {
        return new DevicePresenter(this);
    }

    /**
     * Needs printerType 1, 7 or 8; with any other type printerSettingFragment is null.
     */
    public void setPrinterType(int printerType) {
        printerSettingFragment.setPrinterType(printerType);
    }

    /**
     * Needs printerType 4, the only case that creates kitchenDisplayFragment.
     */
    public void showKitchenDisplays(List<KitchenDisplay> li) {
        kitchenDisplayFragment.showKitchenDisplays(li);
    }

    /**
     * The null check lets the presenter call this while another fragment is showing; the list is
     * then dropped.
     */
    public void showPosPrinters(List<POSPrinterSetting> printerSettings) {
        if (posPrinterFragment != null) {
            posPrinterFragment.showPrinters(printerSettings);
        }
    }

    /**
     * Like setPrinterType, this needs printerType 1, 7 or 8.
     */
    public void showPrinterSettings(List<POSPrinterSetting> printerSettings) {
        printerSettingFragment.showPrinters(printerSettings);
    }

    /**
     * Only printerType 9 creates kitchenPrinterFragment; for any other type the list is ignored.
     */
    public void showKitchenPrinters(List<POSPrinterSetting> printerList) {
        if (this.kitchenPrinterFragment != null) {
            kitchenPrinterFragment.showPrinters(printerList);
        }
    }

    public void setSettingUpdated(boolean v) {
        this.settingUpdated = v;
    }

    /**
     * Bind preference.
     */
    public void bindKitchenDisplayPreference(Preference pref, KitchenDisplay kd) {
        // Needs printerType 4, like showKitchenDisplays.
        kitchenDisplayFragment.bindPreference(pref, kd);
    }

    /**
     * Always sets RESULT_OK, so the caller must read the "bundleSettingUpdate" boolean to learn
     * whether anything changed.
     */
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundleSettingUpdate", settingUpdated);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, the type is 1, which takes the first branch.
        int printerType = getIntent().getIntExtra("printerType", 1);

        // Types 1, 7 and 8 share one fragment, which gets the type through its arguments bundle;
        // any value not handled below adds no fragment and leaves the screen empty.
        if (printerType == 1
                || printerType == 7
                || printerType == 8) {
            printerSettingFragment = new PrinterSettingFragment();
            Bundle args = new Bundle();
            args.putInt("printerType", printerType);
            printerSettingFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, printerSettingFragment).commit();
        } else if (printerType == 2) {
            posPrinterFragment = new PosPrinterFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, posPrinterFragment).commit();
        } else if (printerType == 9) {
            kitchenPrinterFragment = new KitchenPrinterFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, kitchenPrinterFragment).commit();
        } else if (printerType == 4) {
            kitchenDisplayFragment = new KitchenDisplayFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, kitchenDisplayFragment).commit();
        } else if (printerType == 5) {
            printerTypeFragment = new PrinterTypeFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, printerTypeFragment).commit();
        }

    }

    /**
     * The home button goes through onBackPressed, so it returns the same result extra as the back
     * key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
