package com.dormevo.ixvovex;

import android.os.Bundle;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.User;

import app.settings.SettingsStore;

import common.PriceFormatter;

/**
 * Base of the screens that work through a presenter: the presenter is made in onCreate, so a
 * subclass can use it right after super.onCreate.
 */
public abstract class BaseActivity<V, P> extends AppCompatActivity implements View.OnClickListener {

    protected P presenter;

    protected PriceFormatter currencyFormatter;

    /** Settings, the app (user rights, printers, tables), the company (tax) and the current user. */
    protected SettingsStore systemConfig;
    protected POSApp permissionManager;
    protected Company taxConfig;
    protected User featureFlags;
    protected Resources discountItem;

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Company company = POSApp.getInstance().getCompany();
        currencyFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        systemConfig = new SettingsStore(this);
        permissionManager = POSApp.getInstance();
        taxConfig = company;
        featureFlags = permissionManager.getCurrentUser();
        discountItem = getResources();
        presenter = createPresenter();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /** The up arrow closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
