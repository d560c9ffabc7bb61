/*
 * A settings screen inflated from an XML resource id that is passed in the arguments. Its
 * non-persistent number fields are still linked to the store by the base class.
 */
package app.ui;

import android.os.Bundle;

/** A settings screen that is just its preference XML: the preferences store their own values. */
public class SimpleSettingsFragment extends BasePreferenceFragment {

    private static final String ARG_XML = "xml";

    public static SimpleSettingsFragment newInstance(int xmlRes) {
        SimpleSettingsFragment fragment = new SimpleSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_XML, xmlRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // addPreferencesFromResource sets the inflated screen through setPreferenceScreen, so the
        // base class's number binding runs on it.
        addPreferencesFromResource(requireArguments().getInt(ARG_XML));
    }
}
