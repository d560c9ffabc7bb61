/*
 * Creates and opens the POS server's SQLite database: onCreate builds every table in a single pass
 * when the file is first made, then seeds the Owner role (id 0) and an admin user assigned to that
 * role, with the password stored through hash. No table declares a foreign key, so links such as
 * order_item.order_id or cash_in_out.closeOutId are kept only by the code that writes them, and
 * nothing cascades on delete. getInstance returns the helper that POSApp holds, so every screen
 * shares one helper, and hash is the one place a password is turned into its stored form.
 */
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

    /**
     * File name inside the app's database directory; changing it makes the helper open a different
     * file, which onCreate would then build from scratch.
     */
    private static final String NAME = "pos.db";
    /**
     * SQLiteOpenHelper compares this with the version recorded in the file: onCreate runs only for
     * a new file, and raising this number sends existing files through onUpgrade instead.
     */
    private static final int VERSION = 1;

    public PosDatabase(Context context) {
        // The null cursor factory means queries return the framework's default cursors.
        super(context, NAME, null, VERSION);
    }

    /** The one helper of the running application. */
    public static PosDatabase getInstance(Context context) {
        // Any Context works, because the application context is used; the cast throws
        // ClassCastException if the running Application is not a POSApp.
        return ((POSApp) context.getApplicationContext()).getDatabase();
    }

    /**
     * SQLiteOpenHelper runs onCreate inside a transaction, so if any statement below throws, the
     * whole schema is rolled back and the next open tries again from an empty file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is UNIQUE, so a second user with the same account fails to insert; role holds a
        // role id such as the Owner row 0 created below, and password holds the 64-character
        // output of hash.
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT UNIQUE NOT NULL,"
                + " password TEXT NOT NULL, role INTEGER NOT NULL, name TEXT)");
        // The printer columns come from PrinterService.COLUMNS, which must be a valid SQLite
        // column list or this statement, and so the whole create, fails.
        db.execSQL("CREATE TABLE printer (" + PrinterService.COLUMNS + ")");
        // INTEGER PRIMARY KEY without AUTOINCREMENT: the caller may supply the id, and when it is
        // null SQLite picks one and may reuse the id of a deleted row.
        db.execSQL("CREATE TABLE kitchen_display (id INTEGER PRIMARY KEY, name TEXT NOT NULL, ip TEXT NOT NULL)");
        db.execSQL("CREATE TABLE discount (id INTEGER PRIMARY KEY AUTOINCREMENT, reason TEXT NOT NULL,"
                + " amount REAL NOT NULL, percentage INTEGER NOT NULL)");
        // is_prepaid defaults to 0, so inserts that leave it out get 0.
        db.execSQL("CREATE TABLE member_type (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " is_reward INTEGER NOT NULL, is_prepaid INTEGER NOT NULL DEFAULT 0)");
        // Nothing in the schema limits is_default to a single row; that rule, if needed, is left
        // to the writers.
        db.execSQL("CREATE TABLE payment_gateway (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " type INTEGER NOT NULL, register_id TEXT, enable INTEGER NOT NULL, is_default INTEGER NOT NULL)");

        // simple inventory: the stock and cost of each item are kept on the item
        db.execSQL("CREATE TABLE inventory_location (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE inventory_vendor (id INTEGER PRIMARY KEY AUTOINCREMENT, company_name TEXT NOT NULL,"
                + " contact_person TEXT, phone TEXT, email TEXT, address TEXT)");
        // category_id is the primary key, so each category has at most one location row, and
        // inserting a second row for the same category fails with a constraint error.
        db.execSQL("CREATE TABLE inventory_category_location (category_id INTEGER PRIMARY KEY,"
                + " location_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE inventory_op (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " vendor_id INTEGER NOT NULL, vendor TEXT, op_date TEXT NOT NULL)");
        // Has no key or unique constraint, so rows link to an operation only through op_id and the
        // same item_id may appear more than once in one operation.
        db.execSQL("CREATE TABLE inventory_op_item (op_id INTEGER NOT NULL, item_id INTEGER NOT NULL,"
                + " item_name TEXT NOT NULL, before_qty REAL NOT NULL, before_cost REAL NOT NULL,"
                + " quantity REAL NOT NULL)");

        // Staff and members: roles and the rights each holds (a restriction code is allowed as bit 0),
        // clock records, customers and member gifts.
        db.execSQL("CREATE TABLE role (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
        // The composite key stores each (role, module, bit) right at most once, so a right is
        // either present or absent and a duplicate insert fails.
        db.execSQL("CREATE TABLE role_right (role INTEGER NOT NULL, module INTEGER NOT NULL, bit INTEGER NOT NULL,"
                + " PRIMARY KEY (role, module, bit))");
        // punch_out is nullable, so a row can exist with only its punch_in filled.
        db.execSQL("CREATE TABLE work_time (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL,"
                + " punch_in TEXT NOT NULL, punch_out TEXT)");
        // Every numeric customer field has a default, so a row inserted with only a name or tel
        // gets member type 0 and zero points, fee and prepaid balance.
        db.execSQL("CREATE TABLE customer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tel TEXT,"
                + " member_type_id INTEGER NOT NULL DEFAULT 0, reward_point REAL NOT NULL DEFAULT 0,"
                + " address1 TEXT, address2 TEXT, address3 TEXT, zip_code TEXT, email TEXT,"
                + " delivery_fee REAL NOT NULL DEFAULT 0, prepaid_amount REAL NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE member_gift (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " reward_point REAL NOT NULL, enable INTEGER NOT NULL, item_id INTEGER NOT NULL)");
        // The Owner role is inserted with the explicit id 0, through a bound argument; the admin
        // user seeded at the end refers to this id.
        db.execSQL("INSERT INTO role (id, name) VALUES (0, ?)", new Object[] {"Owner"});

        // Cash drawer periods and their pay in/out, and expenses.
        db.execSQL("CREATE TABLE cash_close_out (id INTEGER PRIMARY KEY AUTOINCREMENT, drawerId INTEGER NOT NULL,"
                + " drawerName TEXT, startDate TEXT NOT NULL, startTime TEXT NOT NULL, endDate TEXT, endTime TEXT,"
                + " startAmount REAL NOT NULL DEFAULT 0, endAmount REAL NOT NULL DEFAULT 0, inAmount REAL NOT NULL DEFAULT 0,"
                + " outAmount REAL NOT NULL DEFAULT 0, cashSaleAmount REAL NOT NULL DEFAULT 0, cashExpected REAL NOT NULL DEFAULT 0,"
                + " overShortAmount REAL NOT NULL DEFAULT 0, endCashTotal REAL NOT NULL DEFAULT 0, note TEXT, orderIds TEXT,"
                + " waiterName TEXT)");
        // closeOutId ties each entry to a cash_close_out period; CashInOutFragment writes type 1
        // for pay in and 2 for pay out.
        db.execSQL("CREATE TABLE cash_in_out (id INTEGER PRIMARY KEY AUTOINCREMENT, closeOutId INTEGER NOT NULL,"
                + " type INTEGER NOT NULL, amount REAL NOT NULL, reason TEXT, time TEXT NOT NULL, account TEXT)");
        db.execSQL("CREATE TABLE expense_category (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE expense_item (id INTEGER PRIMARY KEY AUTOINCREMENT, categoryId INTEGER NOT NULL,"
                + " name TEXT NOT NULL, payInOut INTEGER NOT NULL DEFAULT 0)");
        // Item and category are stored as names rather than ids, so renaming or deleting a
        // category later leaves past expenses unchanged.
        db.execSQL("CREATE TABLE expense (id INTEGER PRIMARY KEY AUTOINCREMENT, itemName TEXT NOT NULL,"
                + " categoryName TEXT NOT NULL, amount REAL NOT NULL, note TEXT, time TEXT NOT NULL,"
                + " payInOut INTEGER NOT NULL DEFAULT 0, closeOutId INTEGER NOT NULL DEFAULT 0, account TEXT)");

        // Items and their categories
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " background_color TEXT, font_color TEXT, image BLOB, sequence INTEGER NOT NULL DEFAULT 0)");
        // Only id, category_id and name are NOT NULL; every other column may be null, the flags
        // are INTEGER columns and the lists of printer, display and group ids are TEXT.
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
        // The modifier groups and kitchen note groups items offer (the modifiers are below), and the notes of each
        db.execSQL("CREATE TABLE modifier_group (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        // Notes are attached to a group through kitchen_note.group_id, declared just below.
        db.execSQL("CREATE TABLE kitchen_note_group (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE kitchen_note (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL)");

        // Promotion discount schedules; item ids as "1,2"
        db.execSQL("CREATE TABLE promotion_discount (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " enable INTEGER, customer_app INTEGER, start_date TEXT, end_date TEXT, start_time TEXT,"
                + " end_time TEXT, discount_type INTEGER, promotion_type INTEGER, amt_rate REAL, days TEXT,"
                + " item_ids TEXT, item_discount_ids TEXT)");

        // Orders taken, their lines with modifiers, the tables they sit at, and the lines sent to the kitchen displays
        db.execSQL("CREATE TABLE modifier (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, price REAL NOT NULL)");
        // Each table belongs to a floor group through table_group_id.
        db.execSQL("CREATE TABLE dining_table (id INTEGER PRIMARY KEY AUTOINCREMENT, table_group_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL)");
        // AUTOINCREMENT keeps order ids from being reused even after deletes; the tax totals, fees
        // and flags default to 0 so a new order needs only the columns it knows.
        db.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT, invoice_num TEXT, order_num TEXT,"
                + " order_type INTEGER, status INTEGER, table_id INTEGER, table_name TEXT, waiter_name TEXT,"
                + " person_num INTEGER, customer_name TEXT, order_time TEXT, end_time TEXT, remark TEXT,"
                + " sub_total REAL, discount_amt REAL, service_amt REAL, amount REAL, kept INTEGER NOT NULL DEFAULT 0,"
                + " tax1_amt REAL NOT NULL DEFAULT 0, tax2_amt REAL NOT NULL DEFAULT 0, tax3_amt REAL NOT NULL DEFAULT 0,"
                + " tax1_total_amt REAL NOT NULL DEFAULT 0, tax2_total_amt REAL NOT NULL DEFAULT 0,"
                + " tax3_total_amt REAL NOT NULL DEFAULT 0, cancel_person TEXT, cancel_reason TEXT,"
                + " customer_id INTEGER NOT NULL DEFAULT 0, customer_order_status INTEGER NOT NULL DEFAULT 0,"
                + " receipt_note TEXT, delivery_arrive_time TEXT, refund_time TEXT, pre_order INTEGER NOT NULL DEFAULT 0,"
                + " delivery_fee REAL NOT NULL DEFAULT 0, delivery_arrive_date TEXT, rounding REAL NOT NULL DEFAULT 0,"
                + " discount_reason TEXT, service_fee_name TEXT, gratuity_amt REAL NOT NULL DEFAULT 0,"
                + " minimum_charge REAL NOT NULL DEFAULT 0)");
        // Lines point to their order through order_id; names, prices and tax ids are copied onto
        // the line, so later edits to an item do not change orders already taken.
        db.execSQL("CREATE TABLE order_item (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER NOT NULL,"
                + " item_id INTEGER, category_id INTEGER, item_name TEXT, kitchen_item_name TEXT, course_name TEXT,"
                + " remark TEXT, cancel_reason TEXT, qty REAL, price REAL, discount_amt REAL, status INTEGER,"
                + " sequence INTEGER, kitchen_barcode TEXT, printer_ids TEXT, tax1_id INTEGER, tax2_id INTEGER, tax3_id INTEGER,"
                + " order_time TEXT, discount_name TEXT)");
        // Each modifier row belongs to one order_item row through order_item_id.
        db.execSQL("CREATE TABLE order_modifier (id INTEGER PRIMARY KEY AUTOINCREMENT, order_item_id INTEGER NOT NULL,"
                + " name TEXT, price REAL, qty REAL, type INTEGER)");
        // change_amt, gift_card_id and gratuity_amt default to 0 when a payment is inserted
        // without them.
        db.execSQL("CREATE TABLE order_payment (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER NOT NULL,"
                + " payment_name TEXT, amount REAL, paid_amt REAL, change_amt REAL NOT NULL DEFAULT 0,"
                + " gift_card_id INTEGER NOT NULL DEFAULT 0, gratuity_amt REAL NOT NULL DEFAULT 0, gratuity_name TEXT)");
        // Kitchen display lines link back to the order line through order_item_id and carry their
        // own qty, status and time.
        db.execSQL("CREATE TABLE kds_item (id INTEGER PRIMARY KEY AUTOINCREMENT, order_item_id INTEGER NOT NULL,"
                + " order_id INTEGER, item_name TEXT, qty REAL, status INTEGER, time TEXT)");

        // Customers: their reward point changes and the zip codes that fill their addresses.
        db.execSQL("CREATE TABLE member_reward_log (id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER NOT NULL,"
                + " customer_name TEXT, customer_phone TEXT, member_type_name TEXT, operation TEXT, operator TEXT,"
                + " operation_time TEXT, notes TEXT, reward_point REAL NOT NULL, remaining_reward_point REAL NOT NULL)");
        // The zip code is the TEXT key, so each code has one row and leading zeros are kept.
        db.execSQL("CREATE TABLE customer_zipcode (zip_code TEXT PRIMARY KEY, street_name TEXT, city_name TEXT,"
                + " delivery_fee REAL NOT NULL DEFAULT 0)");

        // payment: surcharges, gift cards and their log
        db.execSQL("CREATE TABLE service_fee (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " amount REAL NOT NULL DEFAULT 0, percentage INTEGER NOT NULL DEFAULT 0)");
        // card_number is UNIQUE, so a second card with the same number fails to insert.
        db.execSQL("CREATE TABLE gift_card (id INTEGER PRIMARY KEY AUTOINCREMENT, card_number TEXT UNIQUE NOT NULL,"
                + " balance REAL NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE gift_card_log (id INTEGER PRIMARY KEY AUTOINCREMENT, gift_card_id INTEGER NOT NULL,"
                + " transaction_type INTEGER, amount REAL, balance REAL, note TEXT, transaction_time TEXT)");

        // Table groups of the floor screen, the business days closed, reservations and terminal batch closes
        db.execSQL("CREATE TABLE table_group (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        // Each row records one close_time; the table has no other columns.
        db.execSQL("CREATE TABLE operation_time (id INTEGER PRIMARY KEY AUTOINCREMENT, close_time TEXT NOT NULL)");
        db.execSQL("CREATE TABLE reservation (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, tel TEXT,"
                + " person_num INTEGER, reserve_time TEXT NOT NULL, table_name TEXT)");
        db.execSQL("CREATE TABLE payment_settlement (id INTEGER PRIMARY KEY AUTOINCREMENT, settlement_time TEXT,"
                + " batch_num TEXT, num_trans INTEGER, tip_amt REAL, total_amt REAL, gateway_id INTEGER,"
                + " register_id TEXT, staff_name TEXT)");

        // The owner account is inserted last, inside the same transaction as the schema;
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
        ContentValues owner = new ContentValues();
        owner.put("account", "admin");
        // Only the hash of the password is stored, the same form a login would compare against.
        owner.put("password", hash("000000"));
        // Role 0 is the Owner row inserted above.
        owner.put("role", 0);
        db.insert("user", null, owner);
    }

    /** SHA-256 of a password, as the user table keeps it. */
    public static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                // %02x pads to two digits and prints a byte by its unsigned value, so byte 10
                // becomes "0a" and byte -1 becomes "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run; it
            // is rethrown unchecked so callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
