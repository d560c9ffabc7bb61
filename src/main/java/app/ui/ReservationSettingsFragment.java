/*
 * Shows one reservation time preference, whose summary is filled from posSettings in
 * onActivityCreated and rewritten each time a new time is picked in its dialog.
 */
package app.ui;

import android.os.Bundle;

import androidx.preference.Preference;

import app.ixvovex.dialog.PickerBaseDialog;
import app.ixvovex.dialog.TimePickerDialog;
import util.NumberParser;

import com.dormevo.ixvovex.server.R;

public class ReservationSettingsFragment extends BasePreferenceFragment {

    private Preference reservationTimePref;
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Returns true whatever the base class returns.
        super.onPreferenceTreeClick(preference);
        if (preference == reservationTimePref) {
            // The stored int is passed to the dialog as text, and the picked value comes back as a
            // string.
            TimePickerDialog reservationTimeSelectDialog = new TimePickerDialog(context, posSettings.getReservationTime() + "", true);
            reservationTimeSelectDialog.setTitle(R.string.prefReservationTimeTitle);
            reservationTimeSelectDialog.setOnValueSetListener(new PickerBaseDialog.OnValueSetListener<String>() {
                @Override
                public void onValueSet(String selectedNumber) {
                    // The string is parsed to an int for storage, but the summary is formatted
                    // from the picked string as received.
                    posSettings.putInt("prefReservationTime", NumberParser.parseInt(selectedNumber));
                    String mSummary = String.format(getString(R.string.prefReservationTimeSummary), selectedNumber);
                    reservationTimePref.setSummary(mSummary);
                }

            });
            reservationTimeSelectDialog.show();
        }
        return true;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial summary formats the stored int as a string, matching the string argument
        // used in the picker callback.
        String mSummary = String.format(getString(R.string.prefReservationTimeSummary), posSettings.getReservationTime() + "");
        reservationTimePref.setSummary(mSummary);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML is inflated before the super call and the findPreference lookup that depend on it.
        addPreferencesFromResource(R.xml.preference_setting_reservation);
        super.onCreatePreferences(savedInstanceState, rootKey);
        // This key must match the one the picker callback writes, so the preference and the stored
        // value refer to the same setting.
        reservationTimePref=findPreference("prefReservationTime");
        reservationTimePref.setOnPreferenceClickListener(this);
    }
}
