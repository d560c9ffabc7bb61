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

/** Base of the payment screen's fragments: the company, settings, role rights and formats. */
public class BaseOpOrderPaymentFragment extends Fragment implements View.OnClickListener {

    protected PriceFormatter currencyFormatter;
    protected Company appConfig;
    protected SettingsStore appSettings;
    protected PaymentPermissions permissions;
    protected Resources resourceUtil;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appConfig = POSApp.getInstance().getCompany();
        currencyFormatter = new PriceFormatter(appConfig.getCurrencySign(), appConfig.getCurrencyPosition(),
                appConfig.getDecimalPlace());
        appSettings = new SettingsStore(context);
        permissions = new PaymentPermissions(context);
        resourceUtil = context.getResources();
    }

    @Override
    public void onClick(View v) {
    }
}
