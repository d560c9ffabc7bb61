package com.dormevo.ixvovex;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.User;

import app.settings.SettingsStore;
import helper.FeatureFlags;
import util.NumberParser;

/**
 * The application: the database, the company as the settings describe it, and the session of the
 * user who logged in with that user's permissions.
 */
public class POSApp extends Application {

    private static POSApp instance;

    private PosDatabase database;
    private User user;

    public static POSApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized PosDatabase getDatabase() {
        if (database == null) {
            database = new PosDatabase(this);
        }
        return database;
    }

    /** The company from the company settings, read afresh so that edits show at once. */
    public Company getCompany() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Company company = new Company();
        company.setName(prefs.getString("prefCompanyName", ""));
        company.setCurrencySign(prefs.getString("prefCurrencySign", "$"));
        company.setCurrencyPosition(Integer.parseInt(prefs.getString("prefCurrencyPosition", "0")));
        company.setDecimalPlace(Integer.parseInt(prefs.getString("prefDecimalPlace", "2")));
        company.setTaxEnable(prefs.getBoolean("prefTaxEnable", false));
        company.setGratuityEnable(prefs.getBoolean("prefGratuityEnable", false));
        company.setItemPriceIncludeTax(prefs.getBoolean("prefItemPriceIncludeTax", false));
        company.setGratuityPercentage1(NumberParser.parseDouble(prefs.getString("prefGratuityPercentage1", "15")));
        company.setGratuityPercentage2(NumberParser.parseDouble(prefs.getString("prefGratuityPercentage2", "18")));
        company.setGratuityPercentage3(NumberParser.parseDouble(prefs.getString("prefGratuityPercentage3", "20")));
        company.setTaxNumber(prefs.getString("prefTaxNumber", ""));
        company.setTax1Name(prefs.getString("prefTax1Name", ""));
        company.setTax2Name(prefs.getString("prefTax2Name", ""));
        company.setTax3Name(prefs.getString("prefTax3Name", ""));
        company.setTimeIn(prefs.getString("prefTimeIn", "00:00"));
        company.setTimeOut(prefs.getString("prefTimeOut", "23:59"));
        return company;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setCurrentUser(User user) {
        this.user = user;
    }

    /**
     * Whether the user may use a module's function (bit). The owner may use all of them; no
     * other role has permissions stored yet.
     */
    public boolean hasPermission(int module, int bit) {
        return user != null && user.getRole() == 0;
    }

    /** Whether a function code is closed to this installation (see FeatureFlags). */
    public boolean isRestricted(int code) {
        return FeatureFlags.isDisabled(code);
    }

    /**
     * Whether a function of a licence module (a bit of its function code) is open; licence
     * functions stay closed as FeatureFlags says.
     */
    public boolean isFunctionEnabled(int function, int bit) {
        return !FeatureFlags.isDisabled(function);
    }

    private final Handler sessionHandler = new Handler(Looper.getMainLooper());

    private final Runnable sessionExpiry = () -> {
        user = null;
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    };

    /**
     * Starts the auto-logout period of the settings afresh; when it runs out, the session ends and
     * the login screen shows. Period 0 is never.
     */
    public void restartSessionTimer() {
        sessionHandler.removeCallbacks(sessionExpiry);
        int minutes = new SettingsStore(this).getSessionPeriod();
        if (minutes > 0) {
            sessionHandler.postDelayed(sessionExpiry, minutes * 60000L);
        }
    }
}
