/*
 * Shows the device kinds from an XML preference screen. A row that carries an intent is launched
 * for a result instead of taking the default handling, and a flagged result marks the host
 * DeviceActivity's settings updated.
 */
package z1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dormevo.ixvovex.DeviceActivity;
import com.dormevo.ixvovex.server.R;

/**
 * The kinds of device to set up; each opens its device screen, whose "bundleSettingUpdate" result
 * is passed on to this screen's caller.
 */
public class PrinterTypeFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_device_type);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getIntent() != null) {
            // Launching here, rather than through the default handling, is what brings the result
            // back to onActivityResult.
            startActivityForResult(preference.getIntent(), 1);
            return true;
        }
        // Rows without an intent take the default preference handling.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. An OK result with no data, or with the flag false,
        // leaves the setting untouched.
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("bundleSettingUpdate", false)) {
            ((DeviceActivity) requireActivity()).setSettingUpdated(true);
        }
    }
}
