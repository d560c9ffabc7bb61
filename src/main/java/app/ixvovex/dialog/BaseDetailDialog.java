package app.ixvovex.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Company;

import app.settings.SettingsStore;
import common.PriceFormatter;

/**
 * Base of the dialogs that show one record from a layout: the user's rights (featureFlags), the
 * currency and the user's date and time formats.
 */
public class BaseDetailDialog extends AppCompatDialog implements View.OnClickListener {

    public interface OnResultListener<T> {
        void onResult(T value);
    }

    protected final Context context;
    protected final Resources resources;
    protected final POSApp featureFlags;
    protected final PriceFormatter currencyFormat;
    protected final String dateFormat;
    protected final String timeFormat;

    public BaseDetailDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        resources = context.getResources();
        featureFlags = POSApp.getInstance();
        Company company = featureFlags.getCompany();
        currencyFormat = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
        SettingsStore settings = new SettingsStore(context);
        dateFormat = settings.getDateFormat();
        timeFormat = settings.getShortTimeFormat();
        setContentView(layoutRes);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
    }
}
