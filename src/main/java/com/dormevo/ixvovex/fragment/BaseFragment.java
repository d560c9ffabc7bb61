/*
 * Loads shared company and settings state into protected fields for subclasses to use: resources,
 * company, decimal places, a price formatter built from the company's currency settings, the
 * settings store, and date and time formats. onAttach stores the context, and onCreate then reads
 * from it, so the lifecycle order attach-then-create is required. onActivityCreated notifies an
 * optional attach listener. Clicks are only logged, by the resource entry name of the clicked
 * view.
 */
package com.dormevo.ixvovex.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dormevo.pos.bean.Company;
import com.dormevo.ixvovex.POSApp;

import base.AppBaseFragment;
import common.PriceFormatter;
import app.settings.SettingsStore;
import app.ui.FragmentAttachListener;
import res.ResourceNameHelper;
import tools.ViewLogger;

public abstract class BaseFragment extends AppBaseFragment implements View.OnClickListener {

    protected Resources resources;

    protected Company company;

    protected SettingsStore posSettings;

    protected int decimalPlaces;

    protected PriceFormatter priceFormatter;
    /**
     * dateFormat holds the configured date format and timeFormat the time format. displayName is
     * derived from the date format.
     */
    String dateFormat;
    String displayName;
    String timeFormat;
    protected POSApp app;
    Context context;
    private FragmentAttachListener attachListener;

    public void setAttachListener(FragmentAttachListener listener) {
        this.attachListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is optional and is only told if it was set before the activity is created.
        if (attachListener != null) {
            attachListener.onAttachFragment(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Clicked views must carry a resource id, because getResourceEntryName throws
        // Resources.NotFoundException for an unknown id.
        ViewLogger.log("onClick", resources.getResourceEntryName(view.getId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context comes from onAttach, which runs before onCreate.
        resources = context.getResources();
        app = POSApp.getInstance();
        company = app.getCompany();
        decimalPlaces = company.getDecimalPlace();
        priceFormatter = new PriceFormatter(company.getCurrencySign()
                , company.getCurrencyPosition()
                , company.getDecimalPlace());
        posSettings = new SettingsStore(context);
        dateFormat = posSettings.getDateFormat();
        // This depends on dateFormat, so it must stay after the line that loads it.
        displayName = ResourceNameHelper.getName(resources, dateFormat);
        timeFormat = posSettings.getShortTimeFormat();
    }
}
