package com.dormevo.ixvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class MgrItemActivityTest {

    private long drinks;
    private long food;

    private SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db().insert(table, null, v);
    }

    private String value(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Before
    public void setUp() {
        drinks = insert("category", "name", "Drinks", "background_color", "#ff2196f3", "font_color", "#ffffffff", "sequence", 2);
        food = insert("category", "name", "Food", "background_color", "#ff4caf50", "font_color", "#ff000000", "sequence", 1);
        insert("item", "category_id", drinks, "name", "Tea", "price", 2, "sequence", 2, "enable", 1);
        insert("item", "category_id", drinks, "name", "Cola", "price", 3, "sequence", 1, "enable", 1);
        insert("item", "category_id", food, "name", "Noodles", "price", 9.5, "enable", 1);
    }

    private ActivityController<MgrItemActivity> controller;

    private MgrItemActivity start() {
        controller = Robolectric.buildActivity(MgrItemActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void openItem(MgrItemActivity a, int position) {
        ListView list = a.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browsesCategoriesAndFindsItemByName() {
        MgrItemActivity a = start();
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        GridView grid = a.findViewById(R.id.gridview_category);
        grid.performItemClick(null, 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Food", a.getCategory().getName());

        AutoCompleteTextView search = a.findViewById(R.id.etSearch);
        search.setText("col");
        ShadowLooper.idleMainLooper();
        search.showDropDown();
        ListView suggestions = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Drinks", a.getCategory().getName());
        assertEquals("Cola", text(a, R.id.etItemName));
        assertEquals("3.00", text(a, R.id.etPrice));
        assertEquals("", text(a, R.id.etSearch));
        controller.recreate();
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void reordersByDragging() throws Exception {
        MgrItemActivity a = start();
        DragSortListView list = a.findViewById(R.id.listView);
        Field f = DragSortListView.class.getDeclaredField("mDropListener");
        f.setAccessible(true);
        ((DragSortListView.DropListener) f.get(list)).drop(1, 0);
        assertEquals("2", value("SELECT sequence FROM item WHERE name = 'Cola'"));
        assertEquals("1", value("SELECT sequence FROM item WHERE name = 'Tea'"));
    }

    @Test
    public void createsEditsDuplicatesAndDeletesItems() {
        MgrItemActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        ShadowLooper.idleMainLooper();
        click(a, R.id.btnSave);
        assertEquals(a.getString(R.string.errorEmpty), ((EditText) a.findViewById(R.id.etItemName)).getError());
        ((EditText) a.findViewById(R.id.etItemName)).setText("Coffee");
        ((EditText) a.findViewById(R.id.etPrice)).setText("4.5");
        ((EditText) a.findViewById(R.id.etMemberPrice1)).setText("4");
        click(a, R.id.btnSave);
        assertEquals("4.5", value("SELECT price FROM item WHERE name = 'Coffee' AND category_id = " + drinks));
        assertEquals("4", value("SELECT member_price1 FROM item WHERE name = 'Coffee'"));

        openItem(a, 0);
        assertEquals("Tea", text(a, R.id.etItemName));
        ((EditText) a.findViewById(R.id.etItemName)).setText("Green tea");
        click(a, R.id.btnSave);
        assertEquals("Green tea", value("SELECT name FROM item WHERE price = 2"));

        click(a, R.id.btnDuplicate);
        assertEquals("2", value("SELECT COUNT(*) FROM item WHERE name = 'Green tea'"));
        click(a, R.id.btnDelete);
        confirmDialog();
        assertEquals("1", value("SELECT COUNT(*) FROM item WHERE name = 'Green tea'"));
    }

    @Test
    public void asksBeforeDroppingUnsavedChanges() {
        MgrItemActivity a = start();
        openItem(a, 0);
        ((EditText) a.findViewById(R.id.etItemName)).setText("Changed");
        openItem(a, 1);
        assertEquals("Changed", text(a, R.id.etItemName));
        confirmDialog();
        assertEquals("Cola", text(a, R.id.etItemName));
    }

    @Test
    public void setsPictureThroughCropAndRemovesIt() throws Exception {
        MgrItemActivity a = start();
        openItem(a, 0);
        Uri picked = Uri.parse("content://media/picked.jpg");
        click(a, R.id.ivItemImage);
        ListView choices = popupList();
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(picked, crop.getData());

        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(a.getCacheDir(), "cropImage.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        click(a, R.id.btnSave);
        byte[] stored;
        try (Cursor c = db().rawQuery("SELECT image FROM item WHERE name = 'Tea'", null)) {
            c.moveToFirst();
            stored = c.getBlob(0);
        }
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(a.getCacheDir(), "cropImage.jpg").toPath()), stored);

        click(a, R.id.ivItemImage);
        ListView menu = popupList();
        assertEquals(3, menu.getAdapter().getCount());
        menu.performItemClick(null, 2, 2);
        click(a, R.id.btnSave);
        assertNull(value("SELECT image FROM item WHERE name = 'Tea'"));
    }

    private static ListView popupList() {
        return findList(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
