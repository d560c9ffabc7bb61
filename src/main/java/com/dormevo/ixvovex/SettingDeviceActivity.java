package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import app.service.PrinterSettingService;
import app.ui.WristbandPrinterFragment;

/** Hosts the wristband printers' screen and hands it the printers its service loads. */
public class SettingDeviceActivity extends AppCompatActivity {

    private PrinterSettingService deviceService;
    private WristbandPrinterFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        deviceService = new PrinterSettingService(this);
        fragment = new WristbandPrinterFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public PrinterSettingService getDeviceService() {
        return deviceService;
    }

    public void showPrinters(List<POSPrinterSetting> printers) {
        fragment.showPrinterNames(printers);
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
