/*
 * Serves the inventory screens from the app's database. It lists and edits locations and vendors,
 * maps each category to at most one location, and reads item stock through one shared joined
 * query. saveOperation is the only method that changes stock: inside one transaction it writes an
 * operation row, then one line per item holding the stock and cost from before, then updates each
 * item's qty or cost according to the operation type. getOperations and getOperationItems read
 * those records back, so each line shows the earlier values next to the entered quantity.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.InventoryAnalysis;
import com.dormevo.pos.bean.InventorySIOP;
import com.dormevo.pos.bean.InventorySIOperationItem;
import com.dormevo.pos.bean.InventoryVendor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The simple inventory on the app's database: locations, vendors, the stock of each item (the
 * item's id and name, its category, quantity and cost), the location each category is kept in,
 * and the saved operations with their item lines.
 */
public class InventoryService {

    /**
     * Operation types stored in inventory_op.type. saveOperation's switch uses them to decide
     * whether the entered quantity is added to the stock, subtracted from it, set as the new
     * quantity, or set as the new cost.
     */
    public static final int PURCHASE = 1;
    public static final int RETURN = 2;
    public static final int ADJUST_QTY = 3;
    public static final int CHECK = 4;
    public static final int ADJUST_COST = 5;

    /**
     * getItems and getAnalysis read columns 0 to 5 by position, so this column order must stay as
     * it is. The inner join drops items whose category_id matches no category. The left joins give
     * a null location when the category has no location, and IFNULL turns a missing qty or cost
     * into 0. Because setCategoryLocation keeps one link row per category, each item appears only
     * once.
     */
    private static final String ITEM_QUERY = "SELECT i.id, i.name, g.name, l.name, IFNULL(i.qty, 0), IFNULL(i.cost, 0)"
            + " FROM item i JOIN category g ON g.id = i.category_id"
            + " LEFT JOIN inventory_category_location c ON c.category_id = i.category_id"
            + " LEFT JOIN inventory_location l ON l.id = c.location_id";

    private final SQLiteDatabase db;

    public InventoryService(Context context) {
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    public List<Field> getLocations() {
        List<Field> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, name FROM inventory_location ORDER BY id", null)) {
            while (c.moveToNext()) {
                list.add(new Field(c.getLong(0), c.getString(1)));
            }
        }
        return list;
    }

    public void saveLocation(Field location) {
        ContentValues v = new ContentValues();
        v.put("name", location.getName());
        // An id of 0 means a new location, and the row id that insert returns is written back into
        // the bean.
        if (location.getId() == 0) {
            location.setId(db.insert("inventory_location", null, v));
        } else {
            db.update("inventory_location", v, "id = ?", new String[] {String.valueOf(location.getId())});
        }
    }

    public void deleteLocation(Field location) {
        String[] id = {String.valueOf(location.getId())};
        // The category links are removed first, so the categories kept in this location end up
        // with no location instead of pointing at a removed one.
        db.delete("inventory_category_location", "location_id = ?", id);
        db.delete("inventory_location", "id = ?", id);
    }

    /** The categories of the items in stock. */
    public List<Category> getCategories() {
        List<Category> list = new ArrayList<>();
        // The join keeps only categories that have at least one item. DISTINCT collapses the one
        // row per item into one row per category.
        try (Cursor c = db.rawQuery("SELECT DISTINCT g.id, g.name FROM category g JOIN item i ON i.category_id = g.id"
                + " ORDER BY g.id", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.setId(c.getLong(0));
                category.setName(c.getString(1));
                list.add(category);
            }
        }
        return list;
    }

    /**
     * The same categories, in the same order as getCategories, given as id and name pairs.
     */
    public List<Field> getCategoryFields() {
        List<Field> list = new ArrayList<>();
        for (Category category : getCategories()) {
            list.add(new Field(category.getId(), category.getName()));
        }
        return list;
    }

    /** The ids of the categories kept in a location. */
    public Set<Long> getCategoryIds(long locationId) {
        Set<Long> ids = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT category_id FROM inventory_category_location WHERE location_id = ?",
                new String[] {String.valueOf(locationId)})) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    /** Keeps a category in a location, or in none when the location id is 0. */
    public void setCategoryLocation(long categoryId, long locationId) {
        // Deleting the old link first keeps at most one location per category, so moving a
        // category replaces its row. A location id of 0 only removes the link.
        db.delete("inventory_category_location", "category_id = ?", new String[] {String.valueOf(categoryId)});
        if (locationId != 0) {
            ContentValues v = new ContentValues();
            v.put("category_id", categoryId);
            v.put("location_id", locationId);
            db.insert("inventory_category_location", null, v);
        }
    }

    public List<InventoryVendor> getVendors() {
        List<InventoryVendor> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, company_name, contact_person, phone, email, address"
                + " FROM inventory_vendor ORDER BY id", null)) {
            while (c.moveToNext()) {
                InventoryVendor vendor = new InventoryVendor();
                vendor.setId(c.getLong(0));
                vendor.setCompanyName(c.getString(1));
                vendor.setContactPerson(c.getString(2));
                vendor.setPhone(c.getString(3));
                vendor.setEmail(c.getString(4));
                vendor.setAddress(c.getString(5));
                list.add(vendor);
            }
        }
        return list;
    }

    public void saveVendor(InventoryVendor vendor) {
        ContentValues v = new ContentValues();
        v.put("company_name", vendor.getCompanyName());
        v.put("contact_person", vendor.getContactPerson());
        v.put("phone", vendor.getPhone());
        v.put("email", vendor.getEmail());
        v.put("address", vendor.getAddress());
        if (vendor.getId() == 0) {
            vendor.setId(db.insert("inventory_vendor", null, v));
        } else {
            db.update("inventory_vendor", v, "id = ?", new String[] {String.valueOf(vendor.getId())});
        }
    }

    public void deleteVendor(InventoryVendor vendor) {
        // Recorded operations keep their own copy of the vendor's id and name, so their history
        // still names the vendor after this delete.
        db.delete("inventory_vendor", "id = ?", new String[] {String.valueOf(vendor.getId())});
    }

    /** The items in stock of a category (all items for category 0), with quantity and cost. */
    public List<InventorySIOperationItem> getItems(long categoryId) {
        List<InventorySIOperationItem> list = new ArrayList<>();
        // Category 0 adds no WHERE clause and binds no argument. Any other id adds one placeholder
        // and binds one value, so the clause and the arguments stay matched.
        String sql = ITEM_QUERY + (categoryId == 0 ? "" : " WHERE i.category_id = ?") + " ORDER BY i.name";
        try (Cursor c = db.rawQuery(sql, categoryId == 0 ? null : new String[] {String.valueOf(categoryId)})) {
            while (c.moveToNext()) {
                InventorySIOperationItem item = new InventorySIOperationItem();
                item.setItemId(c.getLong(0));
                item.setItemName(c.getString(1));
                item.setCategory(c.getString(2));
                item.setLocation(c.getString(3));
                item.setStockQty(c.getDouble(4));
                item.setCost(c.getDouble(5));
                list.add(item);
            }
        }
        return list;
    }

    /** The stock by category and location; 0 for either means all. */
    public List<InventoryAnalysis> getAnalysis(long categoryId, long locationId) {
        List<InventoryAnalysis> list = new ArrayList<>();
        List<String> args = new ArrayList<>();
        // The always-true start lets each filter be appended with AND. Values are added to args in
        // the same order as their placeholders. Filtering on c.location_id leaves out items whose
        // category has no location, because a null never equals the bound id.
        String where = " WHERE 1 = 1";
        if (categoryId != 0) {
            where += " AND i.category_id = ?";
            args.add(String.valueOf(categoryId));
        }
        if (locationId != 0) {
            where += " AND c.location_id = ?";
            args.add(String.valueOf(locationId));
        }
        try (Cursor c = db.rawQuery(ITEM_QUERY + where + " ORDER BY i.name", args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                InventoryAnalysis analysis = new InventoryAnalysis();
                analysis.setItemName(c.getString(1));
                analysis.setCategory(c.getString(2));
                analysis.setLocation(c.getString(3));
                analysis.setQty(c.getDouble(4));
                analysis.setCost(c.getDouble(5));
                list.add(analysis);
            }
        }
        return list;
    }

    /**
     * Records an operation with its item lines and changes the stock: a purchase and an adjustment
     * add the quantity, a return takes it off, a count sets it and a cost change sets the cost.
     * Returns the operation's date-time.
     */
    public String saveOperation(int type, InventoryVendor vendor, List<InventorySIOperationItem> items) {
        // Formatted with Locale.US so the digits stay ASCII whatever the device locale is. The
        // same text is stored as op_date and returned to the caller.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The operation row, its lines and the stock updates are committed together. If any
        // statement throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back all of them.
        db.beginTransaction();
        try {
            ContentValues op = new ContentValues();
            op.put("type", type);
            // Without a vendor, the operation stores vendor_id 0 and a null name. getOperations
            // with vendor 0 still lists it, because 0 there means all vendors.
            op.put("vendor_id", vendor == null ? 0 : vendor.getId());
            op.put("vendor", vendor == null ? null : vendor.getCompanyName());
            op.put("op_date", date);
            long opId = db.insert("inventory_op", null, op);
            for (InventorySIOperationItem item : items) {
                ContentValues line = new ContentValues();
                line.put("op_id", opId);
                line.put("item_id", item.getItemId());
                line.put("item_name", item.getItemName());
                // The before values come from the bean as the caller loaded it, normally through
                // getItems, and are not read again from the item row here.
                line.put("before_qty", item.getStockQty());
                line.put("before_cost", item.getCost());
                line.put("quantity", item.getQuantity());
                db.insert("inventory_op_item", null, line);
                // The entered quantity is bound for every type. For a cost change it becomes the
                // new cost.
                Object[] args = {item.getQuantity(), item.getItemId()};
                // With a stock of 5 and a quantity of 3, a purchase or quantity adjustment gives
                // 8, a return gives 2, and a count gives 3. IFNULL counts a null qty as 0.
                switch (type) {
                    case PURCHASE:
                    case ADJUST_QTY:
                        db.execSQL("UPDATE item SET qty = IFNULL(qty, 0) + ? WHERE id = ?", args);
                        break;
                    case RETURN:
                        db.execSQL("UPDATE item SET qty = IFNULL(qty, 0) - ? WHERE id = ?", args);
                        break;
                    case CHECK:
                        db.execSQL("UPDATE item SET qty = ? WHERE id = ?", args);
                        break;
                    // default covers ADJUST_COST and any other number, so any type not listed
                    // above sets the cost.
                    default:
                        db.execSQL("UPDATE item SET cost = ? WHERE id = ?", args);
                        break;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return date;
    }

    /** The saved operations, newest first, of one vendor (all for vendor 0). */
    public List<InventorySIOP> getOperations(long vendorId) {
        List<InventorySIOP> list = new ArrayList<>();
        String sql = "SELECT id, type, vendor, op_date FROM inventory_op"
                + (vendorId == 0 ? "" : " WHERE vendor_id = ?") + " ORDER BY id DESC";
        try (Cursor c = db.rawQuery(sql, vendorId == 0 ? null : new String[] {String.valueOf(vendorId)})) {
            while (c.moveToNext()) {
                InventorySIOP op = new InventorySIOP();
                op.setId(c.getLong(0));
                op.setType(c.getInt(1));
                op.setVendorName(c.getString(2));
                op.setOpDate(c.getString(3));
                list.add(op);
            }
        }
        return list;
    }

    /** The item lines of an operation: stock and cost before, and the entered value. */
    public List<InventorySIOperationItem> getOperationItems(long opId) {
        List<InventorySIOperationItem> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT item_id, item_name, before_qty, before_cost, quantity"
                + " FROM inventory_op_item WHERE op_id = ? ORDER BY rowid", new String[] {String.valueOf(opId)})) {
            while (c.moveToNext()) {
                InventorySIOperationItem item = new InventorySIOperationItem();
                item.setItemId(c.getLong(0));
                item.setItemName(c.getString(1));
                // These are the values held before the operation, not the current stock. quantity
                // is what was entered, which is the new cost for a cost change.
                item.setStockQty(c.getDouble(2));
                item.setCost(c.getDouble(3));
                item.setQuantity(c.getDouble(4));
                list.add(item);
            }
        }
        return list;
    }
}
