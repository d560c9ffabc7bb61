package com.dormevo.ixvovex.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;

import app.settings.SettingsStore;
import common.PriceFormatter;

/** Base of the fragments showing an order's lines and totals: settings, company, money format, rights. */
public abstract class BaseOpOrderPaymentFragment extends Fragment implements View.OnClickListener {

    protected SettingsStore appSettings;
    protected Company appConfig;
    protected PriceFormatter currencyFormatter;
    protected Resources resources;
    /** The user's role rights. */
    protected POSApp permissionChecker;
    /** The kitchen printers. */
    protected POSApp permissions;
    /** The user's date and time formats. */
    protected String dateFormat;
    protected String timeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = POSApp.getInstance();
        permissions = permissionChecker;
        appSettings = new SettingsStore(requireContext());
        appConfig = permissionChecker.getCompany();
        currencyFormatter = new PriceFormatter(appConfig.getCurrencySign(), appConfig.getCurrencyPosition(),
                appConfig.getDecimalPlace());
        resources = getResources();
        dateFormat = appSettings.getDateFormat();
        timeFormat = appSettings.getShortTimeFormat();
    }

    @Override
    public void onClick(View v) {
    }
}
