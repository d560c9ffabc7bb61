package com.dormevo.ixvovex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormevo.ixvovex.POSApp;

import service.PrinterService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The POS server's own database. The schema holds a table for each kind of record the screens
 * store; the first run adds the owner account.
 */
public class PosDatabase extends SQLiteOpenHelper {

    private static final String NAME = "pos.db";
    private static final int VERSION = 1;

    public PosDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    /** The one helper of the running application. */
    public static PosDatabase getInstance(Context context) {
        return ((POSApp) context.getApplicationContext()).getDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT UNIQUE NOT NULL,"
                + " password TEXT NOT NULL, role INTEGER NOT NULL, name TEXT)");
        db.execSQL("CREATE TABLE printer (" + PrinterService.COLUMNS + ")");
        db.execSQL("CREATE TABLE kitchen_display (id INTEGER PRIMARY KEY, name TEXT NOT NULL, ip TEXT NOT NULL)");
        db.execSQL("CREATE TABLE discount (id INTEGER PRIMARY KEY AUTOINCREMENT, reason TEXT NOT NULL,"
                + " amount REAL NOT NULL, percentage INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE member_type (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " is_reward INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE payment_gateway (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " type INTEGER NOT NULL, register_id TEXT, enable INTEGER NOT NULL, is_default INTEGER NOT NULL)");

        // simple inventory: items are referred to by their id and name
        db.execSQL("CREATE TABLE inventory_location (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE inventory_vendor (id INTEGER PRIMARY KEY AUTOINCREMENT, company_name TEXT NOT NULL,"
                + " contact_person TEXT, phone TEXT, email TEXT, address TEXT)");
        db.execSQL("CREATE TABLE inventory_item (item_id INTEGER PRIMARY KEY, name TEXT NOT NULL,"
                + " category_id INTEGER NOT NULL, category TEXT NOT NULL, qty REAL NOT NULL DEFAULT 0,"
                + " cost REAL NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE inventory_category_location (category_id INTEGER PRIMARY KEY,"
                + " location_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE inventory_op (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " vendor_id INTEGER NOT NULL, vendor TEXT, op_date TEXT NOT NULL)");
        db.execSQL("CREATE TABLE inventory_op_item (op_id INTEGER NOT NULL, item_id INTEGER NOT NULL,"
                + " item_name TEXT NOT NULL, before_qty REAL NOT NULL, before_cost REAL NOT NULL,"
                + " quantity REAL NOT NULL)");

        // Staff and members: roles and the rights each holds (a restriction code is allowed as bit 0),
        // clock records, customers and member gifts.
        db.execSQL("CREATE TABLE role (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE role_right (role INTEGER NOT NULL, module INTEGER NOT NULL, bit INTEGER NOT NULL,"
                + " PRIMARY KEY (role, module, bit))");
        db.execSQL("CREATE TABLE work_time (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL,"
                + " punch_in TEXT NOT NULL, punch_out TEXT)");
        db.execSQL("CREATE TABLE customer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tel TEXT,"
                + " member_type_id INTEGER NOT NULL DEFAULT 0, reward_point REAL NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE member_gift (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " reward_point REAL NOT NULL, enable INTEGER NOT NULL, item_id INTEGER NOT NULL)");
        db.execSQL("INSERT INTO role (id, name) VALUES (0, ?)", new Object[] {"Owner"});

        ContentValues owner = new ContentValues();
        owner.put("account", "admin");
        owner.put("password", hash("000000"));
        owner.put("role", 0);
        db.insert("user", null, owner);
    }

    /** SHA-256 of a password, as the user table keeps it. */
    public static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
