/*
 * Base for presenter-driven screens. onCreate fills the shared fields (price formatter, login
 * user, PaymentPermissions, SettingsStore, company and resources) from the POSApp session and only
 * then calls createPresenter. The up arrow finishes the screen. handleMenuItem lets a subclass
 * skip that and use the framework's handling.
 */
package com.dormevo.ixvovex;

import android.content.res.Resources;
import android.os.Bundle;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.User;

import app.settings.PaymentPermissions;
import app.settings.SettingsStore;

import common.PriceFormatter;

/**
 * Base of the screens that work through a presenter: the presenter is made in onCreate, so a
 * subclass can use it right after super.onCreate.
 */
public abstract class BaseActivity<V, P> extends AppCompatActivity implements View.OnClickListener {

    protected P presenter;

    protected PriceFormatter currencyFormatter;

    /** The login user. */
    protected User loginUser;
    /** The user's role rights, the printers and the payment methods and surcharges. */
    protected PaymentPermissions permissionManager;
    protected SettingsStore systemConfig;
    /** The company: its name, taxes and gratuity. */
    protected Company company;
    protected PriceFormatter numberFormatter;
    protected Resources resources;

    /**
     * Called at the end of onCreate, after every other field is set, so it may use them.
     */
    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    /** The user logged in. */
    public User getLoginUser() {
        // Asks POSApp on each call, unlike loginUser, which is read once in onCreate.
        return POSApp.getInstance().getCurrentUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Company company = POSApp.getInstance().getCompany();
        // Prices use the company's currency sign, sign position and decimal places as they stand
        // when the screen is created.
        currencyFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        loginUser = POSApp.getInstance().getCurrentUser();
        permissionManager = new PaymentPermissions(this);
        systemConfig = new SettingsStore(this);
        this.company = company;
        // The same formatter object as currencyFormatter.
        numberFormatter = currencyFormatter;
        resources = getResources();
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

    /** The framework's handling of a menu item (up to a parent screen the manifest names); the screen's own items follow. */
    protected boolean handleMenuItem(MenuItem item) {
        // Calls AppCompatActivity's handling directly, skipping the override above, so the home
        // item is not finished here.
        return super.onOptionsItemSelected(item);
    }

    /** Where the item prices come from. */
    public POSApp getPriceSource() {
        return POSApp.getInstance();
    }
}
