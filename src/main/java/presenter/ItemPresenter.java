/*
 * Reads and writes the item table, and reads the category table, through SQLite for the item
 * management screen. The static methods take the database as an argument and work without a
 * presenter. The instance methods run them on the database opened in the constructor, then give
 * the screen the freshly read categories with the changed item or null. readItem and values are
 * the two ends of one mapping, one column per field.
 */
package presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.MgrItemActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the items and their categories in the database for the item screens. Each change ends
 * with the categories read afresh and given to the screen.
 */
public class ItemPresenter {

    private final MgrItemActivity view;
    private final SQLiteDatabase db;

    public ItemPresenter(MgrItemActivity view) {
        this.view = view;
        // Writable, since add, update, delete and the sequence and tax methods all write through
        // it.
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    /** Reads the categories, each with its items, highest sequence first. */
    public static List<Category> loadCategories(SQLiteDatabase db) {
        // Categories without items stay in the list, each with an empty item list.
        List<Category> categories = new ArrayList<>();
        // Ties in sequence fall back to ascending id, so the order is stable across reads:
        // sequences 5, 5, 2 with ids 7, 3, 1 come out as ids 3, 7, 1.
        try (Cursor c = db.rawQuery("SELECT id, name, background_color, font_color, image FROM category"
                + " ORDER BY sequence DESC, id", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.setId(c.getLong(0));
                category.setName(c.getString(1));
                category.setBackgroundColor(c.getString(2));
                category.setFontColor(c.getString(3));
                category.setImage(c.getBlob(4));
                categories.add(category);
            }
        }
        // Items are read after the category cursor is closed, one query per category. An item
        // whose category_id matches no category ends up in no list.
        for (Category category : categories) {
            // Items sort the same way as categories, highest sequence first and then by id.
            try (Cursor c = db.rawQuery("SELECT * FROM item WHERE category_id = ? ORDER BY sequence DESC, id",
                    new String[] {String.valueOf(category.getId())})) {
                while (c.moveToNext()) {
                    category.getItemList().add(readItem(c));
                }
            }
        }
        return categories;
    }

    public static Item findItem(SQLiteDatabase db, long id) {
        try (Cursor c = db.rawQuery("SELECT * FROM item WHERE id = ?", new String[] {String.valueOf(id)})) {
            // Null when no row has this id.
            return c.moveToNext() ? readItem(c) : null;
        }
    }

    public static long insertItem(SQLiteDatabase db, Item item) {
        // values leaves out id, so SQLite assigns it; on failure SQLiteDatabase.insert returns -1,
        // and that becomes the item's id.
        item.setId(db.insert("item", null, values(item)));
        return item.getId();
    }

    public static void updateItem(SQLiteDatabase db, Item item) {
        // Overwrites every column but id; an id with no row changes nothing.
        db.update("item", values(item), "id = ?", new String[] {String.valueOf(item.getId())});
    }

    public static void deleteItem(SQLiteDatabase db, long id) {
        db.delete("item", "id = ?", new String[] {String.valueOf(id)});
    }

    public static void saveSequences(SQLiteDatabase db, Map<String, Integer> idToSequence) {
        // One transaction, so either every sequence is written or, if an update throws, none is.
        // endTransaction in finally rolls back unless setTransactionSuccessful was reached. The
        // keys are item ids as strings.
        db.beginTransaction();
        try {
            for (Map.Entry<String, Integer> e : idToSequence.entrySet()) {
                ContentValues v = new ContentValues();
                v.put("sequence", e.getValue());
                // An id that matches no row is passed over without error.
                db.update("item", v, "id = ?", new String[] {e.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Gives every item the chosen taxes ("tax") or take-out taxes ("takeout_tax"): slot n holds id n or 0. */
    public static void setAllTaxes(SQLiteDatabase db, String column, boolean[] checked) {
        ContentValues v = new ContentValues();
        // checked must hold at least three entries. E.g. column "tax" with {true, false, true}
        // sets tax1_id 1, tax2_id 0 and tax3_id 3.
        for (int i = 0; i < 3; i++) {
            // The column name is built from the prefix: "takeout_tax" gives takeout_tax1_id to
            // takeout_tax3_id.
            v.put(column + (i + 1) + "_id", checked[i] ? i + 1 : 0);
        }
        // A null where clause updates every row of item.
        db.update("item", v, null, null);
    }

    private static Item readItem(Cursor c) {
        Item item = new Item();
        // Columns are found by name, so the column order of SELECT * does not matter;
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent.
        item.setId(c.getLong(c.getColumnIndexOrThrow("id")));
        item.setCategoryId(c.getLong(c.getColumnIndexOrThrow("category_id")));
        // text turns SQL NULL into an empty string for the string fields.
        item.setName(text(c, "name"));
        item.setBackground(text(c, "background"));
        item.setFontColor(text(c, "font_color"));
        item.setDescription(text(c, "description"));
        item.setKitchenItemName(text(c, "kitchen_item_name"));
        item.setBarCode1(text(c, "bar_code1"));
        item.setBarCode2(text(c, "bar_code2"));
        item.setBarCode3(text(c, "bar_code3"));
        item.setPrinterIds(text(c, "printer_ids"));
        item.setKitchenDisplayIds(text(c, "kitchen_display_ids"));
        item.setKitchenNoteGroupIds(text(c, "kitchen_note_group_ids"));
        item.setModifierGroupIds(text(c, "modifier_group_ids"));
        item.setUnit(text(c, "unit"));
        item.setPrice(c.getDouble(c.getColumnIndexOrThrow("price")));
        item.setMemberPrice1(c.getDouble(c.getColumnIndexOrThrow("member_price1")));
        item.setMemberPrice2(c.getDouble(c.getColumnIndexOrThrow("member_price2")));
        item.setMemberPrice3(c.getDouble(c.getColumnIndexOrThrow("member_price3")));
        item.setCost(c.getDouble(c.getColumnIndexOrThrow("cost")));
        item.setQty(c.getDouble(c.getColumnIndexOrThrow("qty")));
        item.setWarnQty(c.getDouble(c.getColumnIndexOrThrow("warn_qty")));
        item.setTakeOutPrice(c.getDouble(c.getColumnIndexOrThrow("take_out_price")));
        item.setDeliveryPrice(c.getDouble(c.getColumnIndexOrThrow("delivery_price")));
        item.setTax1Id(c.getInt(c.getColumnIndexOrThrow("tax1_id")));
        item.setTax2Id(c.getInt(c.getColumnIndexOrThrow("tax2_id")));
        item.setTax3Id(c.getInt(c.getColumnIndexOrThrow("tax3_id")));
        item.setTakeoutTax1Id(c.getInt(c.getColumnIndexOrThrow("takeout_tax1_id")));
        item.setTakeoutTax2Id(c.getInt(c.getColumnIndexOrThrow("takeout_tax2_id")));
        item.setTakeoutTax3Id(c.getInt(c.getColumnIndexOrThrow("takeout_tax3_id")));
        item.setCourseId(c.getInt(c.getColumnIndexOrThrow("course_id")));
        item.setDepartmentId(c.getInt(c.getColumnIndexOrThrow("department_id")));
        item.setLocationId(c.getInt(c.getColumnIndexOrThrow("location_id")));
        item.setSequence(c.getInt(c.getColumnIndexOrThrow("sequence")));
        // Flags are stored as integers; any nonzero value reads as true, matching the 1 and 0 that
        // values writes.
        item.setAskPrice(c.getInt(c.getColumnIndexOrThrow("ask_price")) != 0);
        item.setAskQuantity(c.getInt(c.getColumnIndexOrThrow("ask_quantity")) != 0);
        item.setScale(c.getInt(c.getColumnIndexOrThrow("scale")) != 0);
        item.setKitchenNoteMust(c.getInt(c.getColumnIndexOrThrow("kitchen_note_must")) != 0);
        item.setModifierPopup(c.getInt(c.getColumnIndexOrThrow("modifier_popup")) != 0);
        item.setDiscountable(c.getInt(c.getColumnIndexOrThrow("discountable")) != 0);
        item.setHideInfo(c.getInt(c.getColumnIndexOrThrow("hide_info")) != 0);
        item.setDisplayItemNumber(c.getInt(c.getColumnIndexOrThrow("display_item_number")) != 0);
        item.setDisplayPicture(c.getInt(c.getColumnIndexOrThrow("display_picture")) != 0);
        item.setCustomerApp(c.getInt(c.getColumnIndexOrThrow("customer_app")) != 0);
        item.setLocalPrinter(c.getInt(c.getColumnIndexOrThrow("local_printer")) != 0);
        item.setEnable(c.getInt(c.getColumnIndexOrThrow("enable")) != 0);
        item.setPriceEmbed(c.getInt(c.getColumnIndexOrThrow("price_embed")) != 0);
        item.setStopSale(c.getInt(c.getColumnIndexOrThrow("stop_sale")) != 0);
        item.setImage(c.getBlob(c.getColumnIndexOrThrow("image")));
        return item;
    }

    private static String text(Cursor c, String column) {
        String text = c.getString(c.getColumnIndexOrThrow(column));
        return text == null ? "" : text;
    }

    private static ContentValues values(Item item) {
        ContentValues v = new ContentValues();
        // The same columns as readItem except id, which is never written here, so an update cannot
        // move a row to another id.
        v.put("category_id", item.getCategoryId());
        v.put("name", item.getName());
        v.put("background", item.getBackground());
        v.put("font_color", item.getFontColor());
        v.put("description", item.getDescription());
        v.put("kitchen_item_name", item.getKitchenItemName());
        v.put("bar_code1", item.getBarCode1());
        v.put("bar_code2", item.getBarCode2());
        v.put("bar_code3", item.getBarCode3());
        v.put("printer_ids", item.getPrinterIds());
        v.put("kitchen_display_ids", item.getKitchenDisplayIds());
        v.put("kitchen_note_group_ids", item.getKitchenNoteGroupIds());
        v.put("modifier_group_ids", item.getModifierGroupIds());
        v.put("unit", item.getUnit());
        v.put("price", item.getPrice());
        v.put("member_price1", item.getMemberPrice1());
        v.put("member_price2", item.getMemberPrice2());
        v.put("member_price3", item.getMemberPrice3());
        v.put("cost", item.getCost());
        v.put("qty", item.getQty());
        v.put("warn_qty", item.getWarnQty());
        v.put("take_out_price", item.getTakeOutPrice());
        v.put("delivery_price", item.getDeliveryPrice());
        v.put("tax1_id", item.getTax1Id());
        v.put("tax2_id", item.getTax2Id());
        v.put("tax3_id", item.getTax3Id());
        v.put("takeout_tax1_id", item.getTakeoutTax1Id());
        v.put("takeout_tax2_id", item.getTakeoutTax2Id());
        v.put("takeout_tax3_id", item.getTakeoutTax3Id());
        v.put("course_id", item.getCourseId());
        v.put("department_id", item.getDepartmentId());
        v.put("location_id", item.getLocationId());
        v.put("sequence", item.getSequence());
        v.put("ask_price", item.isAskPrice() ? 1 : 0);
        v.put("ask_quantity", item.isAskQuantity() ? 1 : 0);
        v.put("scale", item.isScale() ? 1 : 0);
        v.put("kitchen_note_must", item.isKitchenNoteMust() ? 1 : 0);
        v.put("modifier_popup", item.isModifierPopup() ? 1 : 0);
        v.put("discountable", item.isDiscountable() ? 1 : 0);
        v.put("hide_info", item.isHideInfo() ? 1 : 0);
        v.put("display_item_number", item.isDisplayItemNumber() ? 1 : 0);
        v.put("display_picture", item.isDisplayPicture() ? 1 : 0);
        v.put("customer_app", item.isCustomerApp() ? 1 : 0);
        v.put("local_printer", item.isLocalPrinter() ? 1 : 0);
        v.put("enable", item.isEnable() ? 1 : 0);
        v.put("price_embed", item.isPriceEmbed() ? 1 : 0);
        v.put("stop_sale", item.getStopSale() ? 1 : 0);
        v.put("image", item.getImage());
        return v;
    }

    public void updateSequence(Map<String, Integer> idToSequence) {
        // Only writes; the screen is not refreshed here.
        saveSequences(db, idToSequence);
    }

    public void refresh() {
        // Null, since no item changed.
        view.showCategories(loadCategories(db), null);
    }

    /**
     * The item is given to the editor at once, before the editor's fields get back what they held
     * when the screen was recreated.
     */
    public void load(long localId) {
        // Runs synchronously rather than through a Handler; an id with no row passes null to
        // showItem.
        view.showItem(findItem(db, localId));
    }

    public void add(Item item) {
        insertItem(db, item);
        // insertItem has already set the new id on item, so the screen receives the item with its
        // id.
        view.showCategories(loadCategories(db), item);
    }

    public void update(Item item) {
        updateItem(db, item);
        view.showCategories(loadCategories(db), item);
    }

    public void delete(Item item) {
        deleteItem(db, item.getId());
        // Null, as the deleted item is no longer in the lists.
        view.showCategories(loadCategories(db), null);
    }

    public void deleteAll() {
        // Clears every item row but no category, so the screen gets each category with an empty
        // item list.
        db.delete("item", null, null);
        view.showCategories(loadCategories(db), null);
    }
}
