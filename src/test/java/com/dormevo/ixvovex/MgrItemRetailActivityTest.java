/*
 * Drives the item manager screen against the app database, and each test starts from the same
 * seed: barcode and name search are turned on, and there is one category with two barcoded items.
 * The activity is built through a controller kept in a field. Tests act on the screen through the
 * statically imported ItemScreens helpers, then check stored rows with SQL and check the shown
 * fields. They often recreate the activity to prove that state survives a configuration change.
 * Tests that change preferences after setUp build a new activity, so that the screen is created
 * with those values in place.
 */
package com.dormevo.ixvovex;

import static com.dormevo.ixvovex.ItemScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MgrItemRetailActivityTest {

    /**
     * Rebuilt in setUp for every test. A test that changes settings afterwards replaces it or
     * builds its own activity, and recreate goes through it.
     */
    private ActivityController<MgrItemRetailActivity> controller;

    @Before
    public void setUp() {
        // commit writes synchronously, so both flags are stored before the activity below is
        // built.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefItemUseBarcode", true).putBoolean("prefMgrItemSearchName", true).commit();
        // The returned row id of the new category links both items to it.
        long shoes = insert("category", "name", "Shoes");
        // Sequences run against the name order (Sandals 1, Boots 2), so the drag in the reorder
        // test visibly changes them.
        insert("item", "category_id", shoes, "name", "Boots", "bar_code1", "111", "sequence", 2);
        insert("item", "category_id", shoes, "name", "Sandals", "bar_code1", "222", "sequence", 1);
        // setup takes the activity through create, start and resume, so the list is filled before
        // any test touches it.
        controller = Robolectric.buildActivity(MgrItemRetailActivity.class).setup();
    }

    @Test
    public void findsByBarcodeAndReorders() throws Exception {
        MgrItemRetailActivity a = controller.get();
        // Moves the row at position 0 to position 1. The assertion then expects Sandals to hold
        // sequence 2, so the move is written to the database at once.
        drag(a.findViewById(R.id.listView), 0, 1);
        assertEquals("2", value("SELECT sequence FROM item WHERE name = 'Sandals'"));
        // Boots' barcode, searched with both barcode and name search enabled in setUp.
        type(a, R.id.etSearch, "111");
        click(a, R.id.btnSearch);
        assertEquals("Boots", text(a, R.id.etItemName));
        // After recreate the found item must still be in the edit form.
        controller.recreate();
        assertEquals("Boots", text(controller.get(), R.id.etItemName));
    }

    @Test
    public void exportsAndImportsItems() throws Exception {
        // A fresh temporary folder per run, so no earlier export can satisfy the import.
        File folder = Files.createTempDirectory("export").toFile();
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putString("prefExportFolder", folder.getPath()).commit();
        MgrItemRetailActivity a = controller.get();
        // Exports into the folder set just above. All item rows are then deleted, so only the
        // import can bring them back.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        db().delete("item", null, null);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_import));
        // The import starts an activity to ask for a file. The result handed back points at the
        // exported items.csv, as a file picker would.
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(open, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(folder, "items.csv"))));
        // Sandals' barcode and the two list rows coming back show that every exported item was
        // restored.
        assertEquals("222", value("SELECT bar_code1 FROM item WHERE name = 'Sandals'"));
        assertEquals(2, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void anEmptyDatabaseOffersImportAndItsItemsTheStoredLocations() throws Exception {
        // With both tables emptied, the import entry must be offered in the menu.
        db().delete("item", null, null);
        db().delete("category", null, null);
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putString("prefInventoryManageModule", "1").commit();
        insert("inventory_location", "name", "Back room");
        // A new activity rather than the controller's, because the setUp one was created over rows
        // deleted since.
        MgrItemRetailActivity a = Robolectric.buildActivity(MgrItemRetailActivity.class).setup().get();
        assertTrue(menu(a).findItem(R.id.menu_import).isVisible());
        // One CSV row creates category Hats and item Cap at price 9, so the list then holds Cap at
        // position 0.
        importItems(a, "category,name,price\nHats,Cap,9\n");
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Runs the work posted by the item click, so the form is filled before the location field
        // is clicked.
        ShadowLooper.idleMainLooper();
        // Opens the location list, whose only row is Back room.
        click(a, R.id.etLocation);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("Cap Back room", text(a, R.id.etItemName) + " " + text(a, R.id.etLocation));
    }

    @Test
    public void theTaxesListedWithoutAnUnnamedOneAreTheOnesSaved() {
        // Only tax slots 2 and 3 get names. Slot 1 stays unnamed, and the saved row must hold 0
        // for it.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefTaxEnable", true)
                .putString("prefTax2Name", "VAT").putString("prefTax3Name", "City").commit();
        // Rebuilt so that the activity is created with tax enabled.
        controller = Robolectric.buildActivity(MgrItemRetailActivity.class).setup();
        MgrItemRetailActivity a = controller.get();
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Each click reopens the tax list. Ticking row 0 on one opening and row 1 on the next must
        // add up rather than replace.
        click(a, R.id.etTax);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        confirm();
        click(a, R.id.etTax);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        confirm();
        assertEquals("VAT, City", text(a, R.id.etTax));
        click(a, R.id.btnSave);
        // List rows 0 and 1 map to tax ids 2 and 3 because the unnamed first tax is left out of
        // the list, and tax1_id stays 0.
        assertEquals("1", value("SELECT COUNT(*) FROM item WHERE tax1_id = 0 AND tax2_id = 2 AND tax3_id = 3"));
        // Reopening the item after recreate shows that the saved ids are read back into the same
        // label.
        controller.recreate();
        a = controller.get();
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("VAT, City", text(a, R.id.etTax));
    }

    @Test
    public void createsDuplicatesAndDeletesWithUniqueBarcodes() {
        MgrItemRetailActivity a = controller.get();
        // menu_add opens an empty form. Idling lets it show before the fields are typed into.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        ShadowLooper.idleMainLooper();
        type(a, R.id.etItemName, "Slippers");
        type(a, R.id.etPrice, "12");
        // 222 already belongs to Sandals, so the save is refused with msgBarCode set as the
        // field's error.
        type(a, R.id.etBarCode1, "222");
        click(a, R.id.btnSave);
        assertEquals(a.getString(R.string.msgBarCode), error(a, R.id.etBarCode1));
        // With a free barcode the same form saves, and the price is read back as the text 12.
        type(a, R.id.etBarCode1, "333");
        click(a, R.id.btnSave);
        assertEquals("12", value("SELECT price FROM item WHERE bar_code1 = '333' AND name = 'Slippers'"));

        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The barcode is emptied before duplicating, so the copy does not clash with the barcode
        // of the item it copies.
        type(a, R.id.etItemName, "Winter boots");
        type(a, R.id.etBarCode1, "");
        click(a, R.id.btnDuplicate);
        // Exactly one row carries the new name, so the duplicate was stored once.
        assertEquals("1", value("SELECT COUNT(*) FROM item WHERE name = 'Winter boots'"));
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The final query expects the row at position 0 at this point to be Boots. Delete removes
        // it only after the confirmation.
        click(a, R.id.btnDelete);
        confirm();
        assertEquals("0", value("SELECT COUNT(*) FROM item WHERE name = 'Boots'"));
    }
}
