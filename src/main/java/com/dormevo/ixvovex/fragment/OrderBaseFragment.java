/*
 * Gives the item picking fragments the base's settings and resources under the field names they
 * use.
 */
package com.dormevo.ixvovex.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import app.settings.SettingsStore;

/** Base of the item picking fragments: the settings and resources they read under their names. */
public abstract class OrderBaseFragment extends BaseFragment {

    protected SettingsStore appSettings;
    protected SettingsStore categorySelector;
    protected Resources resourceUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both settings fields point to the same posSettings object, and all three fields stay
        // null until onCreate has run.
        appSettings = posSettings;
        categorySelector = posSettings;
        resourceUtil = resources;
    }
}
