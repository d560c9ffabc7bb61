/*
 * Reads every row of customer_zipcode into CustomerZipcode beans, sorted by code. It uses a SQLite
 * handle supplied by the caller.
 */
package data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.pos.bean.CustomerZipcode;

import java.util.ArrayList;
import java.util.List;

/** The zip code table (customer_zipcode): street, city and delivery fee of each code. */
public class ZipcodeRepository {

    private final SQLiteDatabase db;

    public ZipcodeRepository(SQLiteDatabase db) {
        this.db = db;
    }

    /** The zip codes by code. */
    public List<CustomerZipcode> findAll() {
        List<CustomerZipcode> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading throws.
        try (Cursor c = db.rawQuery("SELECT zip_code, street_name, city_name, delivery_fee FROM customer_zipcode"
                + " ORDER BY zip_code", null)) {
            while (c.moveToNext()) {
                CustomerZipcode zipcode = new CustomerZipcode();
                // Columns are read by position, so this order must match the SELECT list.
                zipcode.setZipCode(c.getString(0));
                zipcode.setStreetName(c.getString(1));
                zipcode.setCityName(c.getString(2));
                zipcode.setDeliveryFee(c.getDouble(3));
                list.add(zipcode);
            }
        }
        // An empty table gives an empty list, never null.
        return list;
    }
}
