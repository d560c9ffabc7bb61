/*
 * Base for device screens that list printers. Subclasses choose only what to load; the base builds
 * one row per printer, opens SettingPrinterActivity for a tapped row, and marks the host's
 * settings updated when that screen returns OK. Loading runs in onResume, so coming back from the
 * settings screen reloads the list with any changes. The host must be DeviceActivity, since the
 * activity is cast to it.
 */
package z1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dormevo.ixvovex.DeviceActivity;
import com.dormevo.ixvovex.SettingPrinterActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.List;

import a2.DevicePresenter;

/**
 * A device screen listing printer slots; a tap opens the printer's settings. The list is loaded
 * through the presenter whenever the screen shows.
 */
public abstract class PrinterListFragment extends PreferenceFragmentCompat {

    /**
     * Called on every resume with the activity's presenter, so the subclass decides which load to
     * start.
     */
    protected abstract void loadPrinters(DevicePresenter presenter);

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPrinters(((DeviceActivity) requireActivity()).getPresenter());
    }

    public void showPrinters(List<POSPrinterSetting> printers) {
        PreferenceScreen screen = getPreferenceScreen();
        // Clearing first makes each load replace the rows.
        screen.removeAll();
        for (POSPrinterSetting printer : printers) {
            Preference pref = new Preference(requireContext());
            pref.setKey("printer" + printer.getId());
            pref.setTitle(printer.getPrinterName());
            pref.setSummary(printer.isEnable() ? R.string.enable : R.string.disable);
            pref.setOnPreferenceClickListener(p -> {
                Intent intent = new Intent(requireContext(), SettingPrinterActivity.class);
                // The printer's type and id tell the settings screen which printer to open.
                intent.putExtra("printerType", printer.getPrintType());
                intent.putExtra("printerId", printer.getId());
                // Starting the activity from the fragment routes its result to this fragment's
                // onActivityResult.
                startActivityForResult(intent, 1);
                return true;
            });
            screen.addPreference(pref);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result marks the settings updated, whatever the request code. A cancel leaves the
        // flag as it was.
        if (resultCode == Activity.RESULT_OK) {
            ((DeviceActivity) requireActivity()).setSettingUpdated(true);
        }
    }
}
