/*
 * Base for the settings activity's preference screens. onAttach captures the hosting
 * SettingActivity, the resources, a SettingsStore and the POSApp singleton. Whenever a screen is
 * set, the whole preference tree is walked. Number fields and lists that are not persistent are
 * then linked by hand to the store, so they show the stored number and write edits back as int or
 * float.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.SettingActivity;

import app.settings.SettingsStore;
import util.NumberParser;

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
        // The cast fails if the fragment is attached to any activity other than SettingActivity.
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
        // Returning false leaves the click unhandled, so the default preference handling goes on.
        return false;
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen screen) {
        super.setPreferenceScreen(screen);
        // Binding runs after super, so every screen set by a subclass (including through XML
        // inflation) gets its number fields linked.
        bindNumbers(screen);
    }

    /**
     * A number field or list marked android:persistent="false" holds a number that the store reads
     * with getInt (the minimum charge with getFloat): it shows the stored number and stores what is
     * set as that number.
     */
    private void bindNumbers(PreferenceGroup group) {
        // Nested groups and categories are walked recursively, so number fields at any depth are
        // bound.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            String stored = posSettings.getRawValue(preference.getKey());
            if (preference instanceof PreferenceGroup) {
                bindNumbers((PreferenceGroup) preference);
            } else if (preference instanceof ListPreference && !preference.isPersistent()) {
                // When the store returns the text "null", the list keeps its XML default instead
                // of taking that text as a value.
                if (!"null".equals(stored)) {
                    ((ListPreference) preference).setValue(stored);
                }
                preference.setOnPreferenceChangeListener(this::storeNumber);
            } else if (preference instanceof EditTextPreference && !preference.isPersistent()) {
                if (!"null".equals(stored)) {
                    ((EditTextPreference) preference).setText(stored);
                }
                // Only the minimum charge accepts a decimal point; every other field gets plain
                // digits.
                int decimal = "prefMinimumCharge".equals(preference.getKey()) ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0;
                ((EditTextPreference) preference).setOnBindEditTextListener(
                        edit -> edit.setInputType(InputType.TYPE_CLASS_NUMBER | decimal));
                preference.setOnPreferenceChangeListener(this::storeNumber);
            }
        }
    }

    /**
     * Returning true lets the preference take the new value for its own display as well. The
     * minimum charge is parsed as a float and stored with setMinimumCharge; every other key is
     * parsed as an int under its own key.
     */
    private boolean storeNumber(Preference preference, Object value) {
        if ("prefMinimumCharge".equals(preference.getKey())) {
            posSettings.setMinimumCharge(NumberParser.parseFloat((String) value));
        } else {
            posSettings.putInt(preference.getKey(), NumberParser.parseInt((String) value));
        }
        return true;
    }
}
