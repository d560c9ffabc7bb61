package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.SettingActivity;

import app.settings.SettingsStore;

/**
 * Base of the preference screens of the settings activity. A preference that has this fragment as
 * its click listener is handled in onPreferenceTreeClick.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener {

    protected SettingActivity context;

    protected Resources resources;

    protected SettingsStore posSettings;

    protected POSApp posApp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (SettingActivity) context;
        resources = context.getResources();
        posSettings = new SettingsStore(context);
        posApp = POSApp.getInstance();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
