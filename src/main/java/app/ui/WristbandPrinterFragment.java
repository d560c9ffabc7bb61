/*
 * Presents two wristband printer entries on a preference screen and opens the printer setup screen
 * for whichever is tapped. The host SettingDeviceActivity, stored in onAttach, supplies the screen
 * title and the PrinterSettingService, through which printers are reloaded on every resume.
 * showPrinterNames fills the two entries' summaries from a list, the first entry for printer 1.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.SettingDeviceActivity;
import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.server.R;

import app.service.PrinterSettingService;

import java.util.List;

public class WristbandPrinterFragment extends DialogBaseFragment implements Preference.OnPreferenceClickListener {

    private Preference wristbandPrinter1Pref;
    private Preference wristbandPrinter2Pref;

    private PrinterSettingService deviceService;
    private SettingDeviceActivity settingActivity;



    private void initPrinterPreferences() {
        // Needs the preference resource loaded first, or findPreference returns null and setting
        // the listener throws.
        wristbandPrinter1Pref = findPreference("prefPrinterKitchen1");
        wristbandPrinter1Pref.setOnPreferenceClickListener(this);
        wristbandPrinter2Pref = findPreference("prefPrinterKitchen2");
        wristbandPrinter2Pref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Both entries open SettingPrinterActivity with printerType 9 and differ only in
        // printerId, 201 or 202; returning true marks the click as handled.
        if (preference == wristbandPrinter1Pref) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("printerType", 9);
            b.putInt("printerId", 201);
            intent.putExtras(b);
            intent.setClass(settingActivity, SettingPrinterActivity.class);
            startActivity(intent);
        } else if (preference == wristbandPrinter2Pref) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("printerType", 9);
            b.putInt("printerId", 202);
            intent.putExtras(b);
            intent.setClass(settingActivity, SettingPrinterActivity.class);
            startActivity(intent);
        }

        return true;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceService = settingActivity.getDeviceService();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SettingDeviceActivity, otherwise the cast throws.
        settingActivity = (SettingDeviceActivity) activity;

    }

    @Override
    public void onResume() {
        super.onResume();
        deviceService.loadPrinters();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        settingActivity.setTitle(R.string.prefPrinterWristbandTitle);
        // Loaded before initPrinterPreferences looks the entries up by key.
        addPreferencesFromResource(R.xml.preference_printer_wristband);
        super.onCreatePreferences(savedInstanceState,rootKey);
        initPrinterPreferences();

    }

    /**
     * The list must hold at least two entries, used in order for the two wristband printers. Fewer
     * entries throw IndexOutOfBoundsException.
     */
    public void showPrinterNames(List<POSPrinterSetting> list) {
        wristbandPrinter1Pref.setSummary(list.get(0).getPrinterName());
        wristbandPrinter2Pref.setSummary(list.get(1).getPrinterName());
    }


}
