/*
 * Keeps expense categories, their items and the recorded expenses in three tables, and reads them
 * back as beans. Categories and items are edited by id, where an id of 0 means the row is not
 * stored yet. An expense stores the item and category names as text rather than linking to them.
 * Expenses are selected by a time range and an optional category name, and where and args build
 * that filter together, so getExpenses and deleteExpenses always match the same rows.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Expense;
import com.dormevo.pos.bean.ExpenseCategory;
import com.dormevo.pos.bean.ExpenseItem;

import java.util.ArrayList;
import java.util.List;

/** Expense categories, their items, and the expenses recorded (each with its item's names). */
public class ExpenseService {

    /**
     * One writable handle from the shared database instance, used for reads as well as writes.
     */
    private final SQLiteDatabase db;

    public ExpenseService(Context context) {
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    public List<ExpenseCategory> getCategories() {
        List<ExpenseCategory> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, name FROM expense_category ORDER BY name", null)) {
            while (c.moveToNext()) {
                ExpenseCategory category = new ExpenseCategory();
                category.setId(c.getLong(0));
                category.setCategoryName(c.getString(1));
                list.add(category);
            }
        }
        return list;
    }

    public List<ExpenseItem> getItems() {
        List<ExpenseItem> list = new ArrayList<>();
        // The inner join leaves out items whose categoryId matches no category. Rows come sorted
        // by category name and then by item name.
        try (Cursor c = db.rawQuery("SELECT i.id, i.categoryId, c.name, i.name, i.payInOut FROM expense_item i"
                + " JOIN expense_category c ON c.id = i.categoryId ORDER BY c.name, i.name", null)) {
            while (c.moveToNext()) {
                ExpenseItem item = new ExpenseItem();
                item.setId(c.getLong(0));
                item.setCategoryId(c.getLong(1));
                item.setCategoryName(c.getString(2));
                item.setItemName(c.getString(3));
                // payInOut is stored as 0 or 1, and any nonzero value reads as true.
                item.setPayInOut(c.getInt(4) != 0);
                list.add(item);
            }
        }
        return list;
    }

    public void saveCategory(ExpenseCategory category) {
        ContentValues v = new ContentValues();
        v.put("name", category.getCategoryName());
        // An id of 0 marks a new row. insert returns the new row id, or -1 if SQLite rejects the
        // row, and that value is written back into the bean so a second save updates the row
        // instead of inserting it again.
        if (category.getId() == 0) {
            category.setId(db.insert("expense_category", null, v));
        } else {
            db.update("expense_category", v, "id = ?", new String[] {String.valueOf(category.getId())});
        }
    }

    /** Deletes a category with its items. */
    public void deleteCategory(ExpenseCategory category) {
        String[] id = {String.valueOf(category.getId())};
        // Items are removed first so that no item is left pointing at a removed category. Recorded
        // expenses keep their copied names and are not touched.
        db.delete("expense_item", "categoryId = ?", id);
        db.delete("expense_category", "id = ?", id);
    }

    public void saveItem(ExpenseItem item) {
        ContentValues v = new ContentValues();
        v.put("categoryId", item.getCategoryId());
        v.put("name", item.getItemName());
        v.put("payInOut", item.isPayInOut() ? 1 : 0);
        if (item.getId() == 0) {
            item.setId(db.insert("expense_item", null, v));
        } else {
            db.update("expense_item", v, "id = ?", new String[] {String.valueOf(item.getId())});
        }
    }

    public void deleteItem(ExpenseItem item) {
        db.delete("expense_item", "id = ?", new String[] {String.valueOf(item.getId())});
    }

    /**
     * The category clause is added only for a non-empty name, and args adds a third value under
     * the same test, so placeholders and values always agree: an empty category binds two values
     * and any other binds three. A null category throws on isEmpty.
     */
    private static String where(String category) {
        return "time >= ? AND time <= ?" + (category.isEmpty() ? "" : " AND categoryName = ?");
    }

    private static String[] args(String start, String end, String category) {
        return category.isEmpty() ? new String[] {start, end} : new String[] {start, end, category};
    }

    /** The expenses of a period, of one category or of all (""), in time order. */
    public List<Expense> getExpenses(String start, String end, String category) {
        List<Expense> list = new ArrayList<>();
        // Both time bounds are inclusive and compared as stored. Sorting by time and then id gives
        // rows with equal times a stable order.
        try (Cursor c = db.query("expense", new String[] {"id", "itemName", "categoryName", "amount", "note", "time",
                "payInOut"}, where(category), args(start, end, category), null, null, "time, id")) {
            while (c.moveToNext()) {
                Expense e = new Expense();
                e.setId(c.getLong(0));
                e.setItemName(c.getString(1));
                e.setCategoryName(c.getString(2));
                e.setAmount(c.getDouble(3));
                e.setNote(c.getString(4));
                e.setTime(c.getString(5));
                e.setPayInOut(c.getInt(6) != 0);
                list.add(e);
            }
        }
        return list;
    }

    /** Stores an expense; a pay in/out expense belongs to the drawer's open period (closeOutId). */
    public void saveExpense(Expense e, long closeOutId, String account) {
        ContentValues v = new ContentValues();
        v.put("itemName", e.getItemName());
        v.put("categoryName", e.getCategoryName());
        v.put("amount", e.getAmount());
        v.put("note", e.getNote());
        v.put("time", e.getTime());
        v.put("payInOut", e.isPayInOut() ? 1 : 0);
        // closeOutId and account are written only on insert, so an update keeps the period and
        // account the expense was first stored with. An expense that is not pay in/out always gets
        // 0: closeOutId 12 with payInOut false stores 0.
        if (e.getId() == 0) {
            v.put("closeOutId", e.isPayInOut() ? closeOutId : 0);
            v.put("account", account);
            e.setId(db.insert("expense", null, v));
        } else {
            db.update("expense", v, "id = ?", new String[] {String.valueOf(e.getId())});
        }
    }

    public void deleteExpense(Expense e) {
        db.delete("expense", "id = ?", new String[] {String.valueOf(e.getId())});
    }

    public void deleteExpenses(String start, String end, String category) {
        // Removes exactly the rows that getExpenses returns for the same start, end and category.
        db.delete("expense", where(category), args(start, end, category));
    }
}
