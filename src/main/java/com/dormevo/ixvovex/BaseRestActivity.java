package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.View;

import com.dormevo.pos.bean.Company;

import app.settings.SettingsStore;
import tools.ViewLogger;

/**
 * Base of the cash, expense and report screens: besides the presenter it holds the application
 * (appConfig), the company (appSettings), the settings (runtimeConfig) and the user's date and
 * time formats, all set before the subclass's onCreate body runs.
 */
public abstract class BaseRestActivity<V, P> extends BaseActivity<V, P> implements View.OnClickListener {

    protected POSApp appConfig;
    protected Company appSettings;
    protected SettingsStore runtimeConfig;
    protected String dateFormat;
    protected String timeFormat;
    protected int mDecimalPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appConfig = POSApp.getInstance();
        appSettings = appConfig.getCompany();
        runtimeConfig = new SettingsStore(this);
        dateFormat = runtimeConfig.getDateFormat();
        timeFormat = runtimeConfig.getShortTimeFormat();
        mDecimalPlace = appSettings.getDecimalPlace();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        ViewLogger.log("onClick", v.getId() == View.NO_ID ? "" : getResources().getResourceEntryName(v.getId()));
    }
}
