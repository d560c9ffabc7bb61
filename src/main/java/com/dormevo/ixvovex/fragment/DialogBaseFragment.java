/*
 * Dialog base that, in onCreate, reads the date format and the long time format from SettingsStore
 * and keeps the fragment's resources for subclasses. These fields are null until onCreate has run,
 * and the long time format differs from the short one BaseOpOrderPaymentFragment uses.
 */
package com.dormevo.ixvovex.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.settings.SettingsStore;

/** Base of the dialog fragments: resources and the date and time formats of the settings. */
public class DialogBaseFragment extends DialogFragment {

    protected Resources resources;
    /** Date format. */
    protected String dateFormat;
    /** Time format. */
    protected String timeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsStore settings = new SettingsStore(requireContext());
        resources = getResources();
        dateFormat = settings.getDateFormat();
        timeFormat = settings.getLongTimeFormat();
    }
}
