/*
 * Reads and writes rows of the discount table. After each add, update or delete it rereads the
 * whole table in id order and passes the list to DiscountActivity.showDiscounts.
 */
package a2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.DiscountActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Discount;

import java.util.ArrayList;
import java.util.List;

/** Keeps the discounts in the database; every change ends with the new list shown. */
public class DiscountPresenter {

    private final DiscountActivity view;
    private final SQLiteDatabase db;

    public DiscountPresenter(DiscountActivity view) {
        this.view = view;
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    public void loadDiscounts() {
        List<Discount> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, reason, amount, percentage FROM discount ORDER BY id", null)) {
            while (c.moveToNext()) {
                Discount d = new Discount();
                d.setId(c.getLong(0));
                d.setReason(c.getString(1));
                d.setAmount(c.getDouble(2));
                // The percentage flag is stored as an integer, and any non-zero value reads back
                // as true.
                d.setPercentage(c.getInt(3) != 0);
                list.add(d);
            }
        }
        view.showDiscounts(list);
    }

    public void addDiscount(Discount discount) {
        // The returned row id is stored back on the object so later updates and deletes can find
        // the row; SQLiteDatabase.insert returns -1 when the insert fails.
        discount.setId(db.insert("discount", null, values(discount)));
        loadDiscounts();
    }

    public void updateDiscount(Discount discount) {
        db.update("discount", values(discount), "id = ?", new String[] {String.valueOf(discount.getId())});
        loadDiscounts();
    }

    public void deleteDiscount(Discount discount) {
        db.delete("discount", "id = ?", new String[] {String.valueOf(discount.getId())});
        loadDiscounts();
    }

    /**
     * Holds no id, so an insert lets the database assign one and an update keyed by id leaves it
     * unchanged.
     */
    private static ContentValues values(Discount discount) {
        ContentValues v = new ContentValues();
        v.put("reason", discount.getReason());
        v.put("amount", discount.getAmount());
        v.put("percentage", discount.isPercentage() ? 1 : 0);
        return v;
    }
}
