/*
 * Holds app-wide state that is reached through a static instance set in onCreate: a lazily opened
 * PosDatabase, the logged-in user, the failed print jobs, and helpers that read the settings,
 * printers, table groups and payment gateways afresh on each call. The user's session is tied to
 * an inactivity timer. Setting a user restarts it, a lifecycle callback wraps each activity's
 * window so that every touch or key restarts it, and when it fires the user is cleared and the
 * login screen replaces the task. Permission checks go through the current user's role, so they
 * all fail once the session has ended.
 */
package com.dormevo.ixvovex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.WindowCallbackWrapper;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import app.settings.SettingsStore;
import helper.FeatureFlags;
import service.RoleService;
import service.PrinterService;
import util.NumberParser;

import java.util.Arrays;
import java.util.List;

/**
 * The application: the database, the company as the settings describe it, and the session of the
 * user who logged in with that user's permissions.
 */
public class POSApp extends Application {

    /**
     * Assigned in onCreate, which the platform runs before any activity is created.
     */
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
        AppCompatDelegate.setDefaultNightMode(new SettingsStore(this).getTheme());
        registerActivityLifecycleCallbacks(new UseWatcher());
    }

    /**
     * Synchronized so that two threads cannot both see null and open two PosDatabase instances.
     */
    public synchronized PosDatabase getDatabase() {
        if (database == null) {
            database = new PosDatabase(this);
        }
        return database;
    }

    /** The company from the company settings, read afresh so that edits show at once. */
    public Company getCompany() {
        // A new Company is built on each call, with the defaults used for keys never saved. The
        // currency position and decimal place go through Integer.parseInt, which throws
        // NumberFormatException if the stored text is not an integer.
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
        company.setEmail(prefs.getString("prefCompanyEmail", ""));
        company.setTax1Name(prefs.getString("prefTax1Name", ""));
        company.setTax2Name(prefs.getString("prefTax2Name", ""));
        company.setTax3Name(prefs.getString("prefTax3Name", ""));
        company.setTax1(NumberParser.parseDouble(prefs.getString("prefTax1", "0")));
        company.setTax2(NumberParser.parseDouble(prefs.getString("prefTax2", "0")));
        company.setTax3(NumberParser.parseDouble(prefs.getString("prefTax3", "0")));
        company.setTimeIn(prefs.getString("prefTimeIn", "00:00"));
        company.setTimeOut(prefs.getString("prefTimeOut", "23:59"));
        return company;
    }

    /** The kitchen printers that are on. */
    public List<POSPrinterSetting> getPrinters() {
        List<POSPrinterSetting> printers = new java.util.ArrayList<>();
        for (int slot = 21; slot <= 26; slot++) {
            // A PrinterService is made for each slot; the range 21 to 26 with type 4 is the one
            // OpOrderBaseActivity reads for its kitchen printers.
            POSPrinterSetting printer = new PrinterService(this).getPrinter(slot, 4);
            if (printer.isEnable()) {
                printers.add(printer);
            }
        }
        return printers;
    }

    /** This station's receipt printer, which the cash drawer hangs on. */
    public POSPrinterSetting getPrinterSetting() {
        return new PrinterService(this).getPrinter(1, 1);
    }

    /** The payment methods, by the names the payments of an order carry. */
    public List<String> getPaymentMethods() {
        return Arrays.asList(getResources().getStringArray(R.array.paymentMethods));
    }

    public User getCurrentUser() {
        return user;
    }

    public void setCurrentUser(User user) {
        // Because the restart comes after the assignment, a null user cancels any pending expiry
        // without scheduling a new one.
        this.user = user;
        restartSessionTimer();
    }

    /**
     * Whether the user's role holds the right to a module's function (bit), as the roles screen
     * stores it; the owner holds all of them.
     */
    public boolean hasPermission(int module, int bit) {
        // With no user logged in every permission is refused; otherwise RoleService decides from
        // the user's role, the module and the bit.
        return user != null && new RoleService(this).isGranted(user.getRole(), module, bit);
    }

    /** Prints that did not reach their printer, kept until sent again. */
    private final List<com.dormevo.pos.bean.PrintJob> failedPrintJobs = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The live list is returned, not a copy; being a CopyOnWriteArrayList, it can be iterated
     * while another thread adds to it.
     */
    public List<com.dormevo.pos.bean.PrintJob> getFailedPrintJobs() {
        return failedPrintJobs;
    }

    /** The groups of dining tables, in the order they were made. */
    public List<com.dormevo.pos.bean.TableGroup> getTableGroups() {
        List<com.dormevo.pos.bean.TableGroup> groups = new java.util.ArrayList<>();
        try (android.database.Cursor c = getDatabase().getReadableDatabase().rawQuery(
                "SELECT id, name FROM table_group ORDER BY id", null)) {
            while (c.moveToNext()) {
                com.dormevo.pos.bean.TableGroup group = new com.dormevo.pos.bean.TableGroup();
                group.setTableGroupId(c.getLong(0));
                group.setName(c.getString(1));
                groups.add(group);
            }
        }
        return groups;
    }

    /** The table group last shown on the table screen. */
    public int getSelectedTableGroupIndex() {
        // The value is kept in its own "tables" preferences file and is 0 until an index is saved.
        return getSharedPreferences("tables", MODE_PRIVATE).getInt("selectedTableGroupIndex", 0);
    }

    public void setSelectedTableGroupIndex(int index) {
        // apply writes in the background: the next read sees the value at once, though it may not
        // be on disk yet.
        getSharedPreferences("tables", MODE_PRIVATE).edit().putInt("selectedTableGroupIndex", index).apply();
    }

    public List<com.dormevo.pos.bean.PaymentGateway> getPaymentGateways() {
        return new service.PaymentGatewayService(this).getPaymentGateways();
    }

    /** The gateway marked default, or the first one. */
    public com.dormevo.pos.bean.PaymentGateway getDefaultPaymentGateway() {
        List<com.dormevo.pos.bean.PaymentGateway> gateways = getPaymentGateways();
        for (com.dormevo.pos.bean.PaymentGateway g : gateways) {
            if (g.isDefaultGateway()) {
                return g;
            }
        }
        // With no gateways at all, an empty PaymentGateway is returned rather than null.
        return gateways.isEmpty() ? new com.dormevo.pos.bean.PaymentGateway() : gateways.get(0);
    }

    /** Whether a function code is closed to the user's role: open only where the role holds it. */
    public boolean isRestricted(int code) {
        // Only bit 0 of the code is checked, and with no user every code is restricted.
        return !hasPermission(code, 0);
    }

    /**
     * Whether a function of a licence module (a bit of its function code) is open; licence
     * functions stay closed as FeatureFlags says.
     */
    public boolean isFunctionEnabled(int function, int bit) {
        return !FeatureFlags.isDisabled(function);
    }

    /**
     * The handler is bound to the main looper, so the expiry runs on the UI thread whichever
     * thread restarts the timer.
     */
    private final Handler sessionHandler = new Handler(Looper.getMainLooper());

    /**
     * NEW_TASK is required to start an activity from the application context; CLEAR_TASK removes
     * the task's other screens, so back cannot return to them.
     */
    private final Runnable sessionExpiry = () -> {
        user = null;
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    };

    /**
     * Starts the auto-logout period of the settings afresh; when it runs out, the session ends and
     * the login screen shows. Period 0 is never; without a user there is no session.
     */
    public void restartSessionTimer() {
        // Any pending expiry is removed first, so at most one is ever scheduled.
        sessionHandler.removeCallbacks(sessionExpiry);
        int minutes = new SettingsStore(this).getSessionPeriod();
        if (minutes > 0 && user != null) {
            // Example: a period of 5 minutes schedules the expiry 300000 ms later; the long
            // literal keeps large periods from overflowing int.
            sessionHandler.postDelayed(sessionExpiry, minutes * 60000L);
        }
    }

    /** Each touch or key on any screen is use: the auto-logout period starts afresh. */
    private final class UseWatcher implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Window window = activity.getWindow();
            // The window's existing callback is wrapped, not replaced, so every event still
            // reaches it after the timer restart.
            window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    restartSessionTimer();
                    return super.dispatchTouchEvent(event);
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    restartSessionTimer();
                    return super.dispatchKeyEvent(event);
                }
            });
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
