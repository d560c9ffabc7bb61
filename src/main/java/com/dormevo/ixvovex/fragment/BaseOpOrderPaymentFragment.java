/*
 * Base fragment that, on attach, loads the company from POSApp and builds the money formatter,
 * settings store, payment permissions, resources and the date and short time formats that
 * subclasses read. All these fields are null until onAttach has run, so subclasses must use them
 * only after attach.
 */
package com.dormevo.ixvovex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;

import app.settings.PaymentPermissions;
import app.settings.SettingsStore;
import common.PriceFormatter;

/**
 * Base of the fragments showing an order's lines, totals and payments: the company, settings, role
 * rights, money format and the user's date and time formats.
 */
public abstract class BaseOpOrderPaymentFragment extends Fragment implements View.OnClickListener {

    protected PriceFormatter currencyFormatter;
    protected Company appConfig;
    protected SettingsStore appSettings;
    /** The user's role rights, payment methods and printers. */
    protected PaymentPermissions permissions;
    /** The user's role rights. */
    protected POSApp permissionChecker;
    protected Resources resourceUtil;
    protected String dateFormat;
    protected String timeFormat;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        permissionChecker = POSApp.getInstance();
        appConfig = permissionChecker.getCompany();
        // The formatter takes the company's currency sign, its position and the number of decimal
        // places.
        currencyFormatter = new PriceFormatter(appConfig.getCurrencySign(), appConfig.getCurrencyPosition(),
                appConfig.getDecimalPlace());
        appSettings = new SettingsStore(context);
        permissions = new PaymentPermissions(context);
        resourceUtil = context.getResources();
        dateFormat = appSettings.getDateFormat();
        // The short time format is used here, unlike DialogBaseFragment which reads the long one.
        timeFormat = appSettings.getShortTimeFormat();
    }

    /**
     * Does nothing, so subclasses override onClick only when they register click listeners.
     */
    @Override
    public void onClick(View v) {
    }
}
