package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.User;

import common.PriceFormatter;

/**
 * Base of the screens that work through a presenter: the presenter is made in onCreate, so a
 * subclass can use it right after super.onCreate.
 */
public abstract class BaseActivity<V, P> extends AppCompatActivity {

    protected P presenter;

    protected PriceFormatter currencyFormatter;

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    /** The user logged in. */
    public User getLoginUser() {
        return POSApp.getInstance().getCurrentUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Company company = POSApp.getInstance().getCompany();
        currencyFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        presenter = createPresenter();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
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
