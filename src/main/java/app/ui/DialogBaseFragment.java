/*
 * Empty onCreatePreferences so a subclass can fill the screen from its own XML.
 */
package app.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/** Base of the preference screens that a subclass fills from its XML. */
public class DialogBaseFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
