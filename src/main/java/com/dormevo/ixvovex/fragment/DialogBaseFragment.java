package com.dormevo.ixvovex.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.settings.SettingsStore;

/** Base of the dialog fragments: resources and the date and time formats of the settings. */
public class DialogBaseFragment extends DialogFragment {

    protected Resources firstText;
    /** Date format. */
    protected String decimalPlaces;
    /** Time format. */
    protected String context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsStore settings = new SettingsStore(requireContext());
        firstText = getResources();
        decimalPlaces = settings.getDateFormat();
        context = settings.getLongTimeFormat();
    }
}
