/*
 * Connects the retail item screen to the item table: each write goes through ItemPresenter or the
 * database directly, then the categories are read again and handed to the screen with the changed
 * item, or with null after a delete.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.MgrItemRetailActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Item;

import java.util.Map;

import presenter.ItemPresenter;

/**
 * Keeps the retail items in the database for the retail item screen; each change ends with the
 * categories read afresh and given to the screen.
 */
public class ItemService {

    private final MgrItemRetailActivity view;
    private final SQLiteDatabase db;

    public ItemService(MgrItemRetailActivity view) {
        this.view = view;
        // The writable database comes from the shared PosDatabase instance, obtained once here and
        // used by every method.
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    public void saveSequence(Map<String, Integer> idToSequence) {
        // Only stores the sequences; the screen is not refreshed.
        ItemPresenter.saveSequences(db, idToSequence);
    }

    public void reload() {
        view.showCategories(ItemPresenter.loadCategories(db), null);
    }

    /**
     * The item is given to the editor at once, before the editor's fields get back what they held
     * when the screen was recreated.
     */
    public void loadItem(long id) {
        view.showItem(ItemPresenter.findItem(db, id));
    }

    public void addItem(Item item) {
        ItemPresenter.insertItem(db, item);
        view.showCategories(ItemPresenter.loadCategories(db), item);
    }

    public void updateItem(Item item) {
        ItemPresenter.updateItem(db, item);
        view.showCategories(ItemPresenter.loadCategories(db), item);
    }

    public void deleteItem(long id) {
        ItemPresenter.deleteItem(db, id);
        view.showCategories(ItemPresenter.loadCategories(db), null);
    }

    public void deleteAll() {
        // Deletes every row of the item table in one statement, without going through
        // ItemPresenter.
        db.delete("item", null, null);
        view.showCategories(ItemPresenter.loadCategories(db), null);
    }
}
