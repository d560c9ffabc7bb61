package com.dormevo.ixvovex;

import android.app.Application;
import android.database.Cursor;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.User;

/**
 * The application: holds the company read from the database and the user who logged in.
 */
public class POSApp extends Application {

    private static POSApp instance;

    private PosDatabase database;
    private Company company;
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

    public Company getCompany() {
        if (company == null) {
            company = new Company();
            try (Cursor c = getDatabase().getReadableDatabase().rawQuery(
                    "SELECT name, currency_sign, currency_position, decimal_place FROM company", null)) {
                if (c.moveToFirst()) {
                    company.setName(c.getString(0));
                    company.setCurrencySign(c.getString(1));
                    company.setCurrencyPosition(c.getInt(2));
                    company.setDecimalPlace(c.getInt(3));
                }
            }
        }
        return company;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setCurrentUser(User user) {
        this.user = user;
    }
}
