package com.dormevo.ixvovex.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;

import app.settings.SettingsStore;
import common.PriceFormatter;

/**
 * Base of the order detail and payment fragments: the company (AppConfig), the settings
 * (AppSettings), the currency and the user's date and time formats, set once attached.
 */
public class BaseOpOrderPaymentFragment extends Fragment implements View.OnClickListener {

    protected Company AppConfig;
    protected SettingsStore AppSettings;
    protected PriceFormatter currencyFormat;
    protected String dateFormat;
    protected String timeFormat;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppConfig = POSApp.getInstance().getCompany();
        AppSettings = new SettingsStore(context);
        currencyFormat = new PriceFormatter(AppConfig.getCurrencySign(), AppConfig.getCurrencyPosition(), AppConfig.getDecimalPlace());
        dateFormat = AppSettings.getDateFormat();
        timeFormat = AppSettings.getShortTimeFormat();
    }

    @Override
    public void onClick(View v) {
    }
}
