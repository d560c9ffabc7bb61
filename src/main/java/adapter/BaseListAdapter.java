/*
 * Gives list adapters shared setup: an inflater, plus date, time and money formatting read when
 * the adapter is built.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;

import app.settings.SettingsStore;
import common.PriceFormatter;

/** Base of the list adapters: an inflater and the user's date, time and money formats. */
public abstract class BaseListAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected String dateFormat;
    protected String timeFormat;
    protected PriceFormatter priceFormatter;

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        SettingsStore settings = new SettingsStore(context);
        dateFormat = settings.getDateFormat();
        timeFormat = settings.getShortTimeFormat();
        // The company comes from the POSApp singleton, so it must be loaded before any subclass is
        // constructed; its currency sign, position and decimal places shape every formatted price.
        Company company = POSApp.getInstance().getCompany();
        priceFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
    }
}
