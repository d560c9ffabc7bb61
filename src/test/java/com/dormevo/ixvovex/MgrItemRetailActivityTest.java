package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MgrItemRetailActivityTest {

    private long shoes;

    private SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    private void insertItem(String name, String barcode, int sequence) {
        ContentValues v = new ContentValues();
        v.put("category_id", shoes);
        v.put("name", name);
        v.put("bar_code1", barcode);
        v.put("price", 30);
        v.put("sequence", sequence);
        db().insert("item", null, v);
    }

    private String value(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefItemUseBarcode", true).putBoolean("prefMgrItemSearchName", true).commit();
        ContentValues v = new ContentValues();
        v.put("name", "Shoes");
        shoes = db().insert("category", null, v);
        insertItem("Boots", "111", 2);
        insertItem("Sandals", "222", 1);
    }

    private ActivityController<MgrItemRetailActivity> controller;

    private MgrItemRetailActivity start() {
        controller = Robolectric.buildActivity(MgrItemRetailActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void findsItemByBarcodeAndReorders() throws Exception {
        MgrItemRetailActivity a = start();
        DragSortListView list = a.findViewById(R.id.listView);
        Field f = DragSortListView.class.getDeclaredField("mDropListener");
        f.setAccessible(true);
        ((DragSortListView.DropListener) f.get(list)).drop(0, 1);
        assertEquals("2", value("SELECT sequence FROM item WHERE name = 'Sandals'"));

        type(a, R.id.etSearch, "111");
        click(a, R.id.btnSearch);
        assertEquals("Boots", text(a, R.id.etItemName));
        controller.recreate();
        assertEquals("Boots", text(controller.get(), R.id.etItemName));
    }

    @Test
    public void createsEditsDuplicatesAndDeletesItems() {
        MgrItemRetailActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        ShadowLooper.idleMainLooper();
        type(a, R.id.etItemName, "Slippers");
        type(a, R.id.etPrice, "12");
        type(a, R.id.etBarCode1, "222");
        click(a, R.id.btnSave);
        assertEquals(a.getString(R.string.msgBarCode), ((EditText) a.findViewById(R.id.etBarCode1)).getError());
        type(a, R.id.etBarCode1, "333");
        click(a, R.id.btnSave);
        assertEquals("12", value("SELECT price FROM item WHERE bar_code1 = '333' AND name = 'Slippers'"));

        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Boots", text(a, R.id.etItemName));
        type(a, R.id.etItemName, "Winter boots");
        type(a, R.id.etBarCode1, "");
        click(a, R.id.btnDuplicate);
        assertEquals("1", value("SELECT COUNT(*) FROM item WHERE name = 'Winter boots'"));

        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        click(a, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", value("SELECT COUNT(*) FROM item WHERE name = 'Boots'"));
    }
}
