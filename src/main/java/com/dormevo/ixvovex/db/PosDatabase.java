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
                + " password TEXT NOT NULL, role INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE printer (" + PrinterService.COLUMNS + ")");
        db.execSQL("CREATE TABLE kitchen_display (id INTEGER PRIMARY KEY, name TEXT NOT NULL, ip TEXT NOT NULL)");
        db.execSQL("CREATE TABLE discount (id INTEGER PRIMARY KEY AUTOINCREMENT, reason TEXT NOT NULL,"
                + " amount REAL NOT NULL, percentage INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE member_type (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " is_reward INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE payment_gateway (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " type INTEGER NOT NULL, register_id TEXT, enable INTEGER NOT NULL, is_default INTEGER NOT NULL)");

        // Items and their categories
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " background_color TEXT, font_color TEXT, image BLOB, sequence INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, background TEXT, font_color TEXT, description TEXT, kitchen_item_name TEXT,"
                + " bar_code1 TEXT, bar_code2 TEXT, bar_code3 TEXT, printer_ids TEXT, kitchen_display_ids TEXT,"
                + " kitchen_note_group_ids TEXT, modifier_group_ids TEXT, unit TEXT, price REAL, member_price1 REAL,"
                + " member_price2 REAL, member_price3 REAL, cost REAL, qty REAL, warn_qty REAL, take_out_price REAL,"
                + " delivery_price REAL, tax1_id INTEGER, tax2_id INTEGER, tax3_id INTEGER, takeout_tax1_id INTEGER,"
                + " takeout_tax2_id INTEGER, takeout_tax3_id INTEGER, course_id INTEGER, department_id INTEGER,"
                + " location_id INTEGER, sequence INTEGER, ask_price INTEGER, ask_quantity INTEGER, scale INTEGER,"
                + " kitchen_note_must INTEGER, modifier_popup INTEGER, discountable INTEGER, hide_info INTEGER,"
                + " display_item_number INTEGER, display_picture INTEGER, customer_app INTEGER, local_printer INTEGER,"
                + " enable INTEGER, price_embed INTEGER, stop_sale INTEGER, image BLOB)");

        // Orders taken, their lines with modifiers, the tables they sit at, and the lines sent to the kitchen displays
        db.execSQL("CREATE TABLE modifier (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, price REAL NOT NULL)");
        db.execSQL("CREATE TABLE dining_table (id INTEGER PRIMARY KEY AUTOINCREMENT, table_group_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_num TEXT, order_num TEXT,"
                + " order_type INTEGER, status INTEGER, table_id INTEGER, table_name TEXT, waiter_name TEXT,"
                + " person_num INTEGER, customer_name TEXT, order_time TEXT, end_time TEXT, remark TEXT,"
                + " sub_total REAL, discount_amt REAL, service_amt REAL, amount REAL, kept INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE order_item (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER NOT NULL,"
                + " item_id INTEGER, category_id INTEGER, item_name TEXT, kitchen_item_name TEXT, course_name TEXT,"
                + " remark TEXT, cancel_reason TEXT, qty REAL, price REAL, discount_amt REAL, status INTEGER,"
                + " sequence INTEGER, kitchen_barcode TEXT)");
        db.execSQL("CREATE TABLE order_modifier (id INTEGER PRIMARY KEY AUTOINCREMENT, order_item_id INTEGER NOT NULL,"
                + " name TEXT, price REAL, qty REAL, type INTEGER)");
        db.execSQL("CREATE TABLE order_payment (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER NOT NULL,"
                + " payment_name TEXT, amount REAL, paid_amt REAL)");
        db.execSQL("CREATE TABLE kds_item (id INTEGER PRIMARY KEY AUTOINCREMENT, order_item_id INTEGER NOT NULL,"
                + " order_id INTEGER, item_name TEXT, qty REAL, status INTEGER, time TEXT)");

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
