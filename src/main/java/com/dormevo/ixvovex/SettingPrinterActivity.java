package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.fragment.LanPrinterFragment;
import com.dormevo.ixvovex.fragment.UsbPrinterFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;

import app.settings.SettingsStore;
import app.ui.PrinterFieldFragment;
import app.ui.PrinterLabelFragment;
import app.ui.PrinterLayoutBasicFragment;
import app.ui.PrinterLayoutFragment;
import helper.OrderHelper;
import service.PrinterService;

/**
 * One printer's settings: started with the extras "printerType" (its role) and "printerId" (its
 * slot). It shows the connection screen for the printer's connection type above the layout
 * screen for its role; both edit the same setting, passed to them as "bundlePrinter". The preview
 * below them shows the printout once asked for, and follows the edits from then on.
 */
public class SettingPrinterActivity extends AppCompatActivity {

    private PrinterService printerService;
    private POSPrinterSetting setting;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_printer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        printerService = new PrinterService(this) {
            @Override
            public void savePrinter(POSPrinterSetting s) {
                super.savePrinter(s);
                setResult(RESULT_OK);
            }
        };
        int printType = getIntent().getIntExtra("printerType", 1);
        setting = printerService.getPrinter(getIntent().getIntExtra("printerId", printType), printType);
        preview = findViewById(R.id.ivPreview);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.connectionFragment, withSetting(connectionFragment()))
                    .replace(R.id.layoutFragment, withSetting(layoutFragment()))
                    .commit();
        }
    }

    private Fragment withSetting(Fragment fragment) {
        Bundle args = new Bundle();
        args.putParcelable("bundlePrinter", setting);
        fragment.setArguments(args);
        return fragment;
    }

    private Fragment connectionFragment() {
        int type = setting.getPrinterType();
        if (type == 11 || type == 21 || type == 51) {
            return new UsbPrinterFragment();
        }
        return new LanPrinterFragment();
    }

    private Fragment layoutFragment() {
        switch (setting.getPrintType()) {
            case 1:
                return new PrinterFieldFragment();
            case 2:
                return new PrinterLabelFragment();
            case 4:
            case 7:
            case 8:
                return new PrinterLayoutFragment();
            default:
                return new PrinterLayoutBasicFragment();
        }
    }

    public PrinterService getPrinterService() {
        return printerService;
    }

    /** The connection type changed: show the connection screen for the new type. */
    public void refreshAfterChange() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.connectionFragment, withSetting(connectionFragment())).commit();
    }

    public boolean isPreviewNeeded() {
        return preview.getVisibility() == View.VISIBLE;
    }

    /** Renders the printout of the current order with the setting as it is now. */
    public void showPreview() {
        Order order = OrderHelper.getCurrentOrder(this);
        preview.setImageBitmap(PrinterService.render(this, setting, order, order.getOrderItems()));
        preview.setVisibility(View.VISIBLE);
    }

    /** The layout screen took its inputs: the preview shows them. */
    public void finishSettings() {
        showPreview();
    }

    /** While the preview shows, a layout screen takes its inputs as soon as they are loaded. */
    public boolean isAutoSave() {
        return isPreviewNeeded();
    }

    public void onSettingSaved() {
        showPreview();
    }

    public boolean isSeparateItemEnabled() {
        return new SettingsStore(this).isSeparateItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
