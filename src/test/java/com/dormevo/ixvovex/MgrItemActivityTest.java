/*
 * Robolectric tests of the item management screen in a wide layout, where the category grid, item
 * list and item form share one screen. The setup seeds Drinks and Food with three items. The tests
 * expect the highest sequence first, so Drinks comes before Food and Tea before Cola. The tests
 * cover browsing, reordering by drag, search, and creating, editing, duplicating and deleting
 * items. They also cover building modifier and kitchen note groups on the group screen and giving
 * them to an item, setting taxes, and the prompt for unsaved changes. The remaining cases are
 * setting and removing a picture through gallery and crop, and importing into an empty database.
 * Most checks read the item table back with SQL.
 */
package com.dormevo.ixvovex;

import static com.dormevo.ixvovex.ItemScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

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
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class MgrItemActivityTest {

    /**
     * Id of the Drinks category, used in the SQL checks.
     */
    private long drinks;
    /**
     * Kept so that tests can recreate the screen started by start.
     */
    private ActivityController<MgrItemActivity> controller;

    @Before
    public void setUp() {
        drinks = insert("category", "name", "Drinks", "sequence", 2);
        long food = insert("category", "name", "Food", "sequence", 1);
        insert("item", "category_id", drinks, "name", "Tea", "price", 2, "sequence", 2);
        insert("item", "category_id", drinks, "name", "Cola", "price", 3, "sequence", 1);
        insert("item", "category_id", food, "name", "Noodles", "price", 9.5);
    }

    private MgrItemActivity start() {
        controller = Robolectric.buildActivity(MgrItemActivity.class).setup();
        return controller.get();
    }

    private static void pick(ListView list, int position) {
        // Uses a row view built by the adapter as the clicked view, then idles so the click's
        // posted work runs.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static ListView popupList() {
        // Walks first children down from the latest popup's content view until it reaches a
        // ListView. A leaf view on that path fails the ViewGroup cast.
        View v = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(v instanceof ListView)) {
            v = ((ViewGroup) v).getChildAt(0);
        }
        return (ListView) v;
    }

    @Test
    public void browsesReordersAndFindsByName() throws Exception {
        MgrItemActivity a = start();
        ListView list = a.findViewById(R.id.listView);
        // The screen opens on Drinks, which has Tea and Cola.
        assertEquals(2, list.getAdapter().getCount());
        drag(a.findViewById(R.id.listView), 1, 0);
        // Dragging Cola from row 1 to row 0 gives it sequence 2, Tea's former value.
        assertEquals("2", value("SELECT sequence FROM item WHERE name = 'Cola'"));
        ((GridView) a.findViewById(R.id.gridview_category)).performItemClick(null, 1, 1);
        assertEquals("Food", a.getCategory().getName());
        assertEquals(1, list.getAdapter().getCount());

        AutoCompleteTextView search = a.findViewById(R.id.etSearch);
        // Typing "te" offers Tea. Picking that suggestion switches back to Drinks and loads Tea,
        // with price 2 shown as 2.00.
        search.setText("te");
        ShadowLooper.idleMainLooper();
        search.showDropDown();
        pick(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView(), 0);
        assertEquals("Drinks", a.getCategory().getName());
        assertEquals("Tea", text(a, R.id.etItemName));
        assertEquals("2.00", text(a, R.id.etPrice));
        controller.recreate();
        // The item loaded into the form is kept across a recreate.
        assertEquals("Tea", text(controller.get(), R.id.etItemName));
    }

    @Test
    public void createsEditsDuplicatesAndDeletes() {
        MgrItemActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        click(a, R.id.btnSave);
        // Saving the empty form from Add only sets an error on the name.
        assertEquals(a.getString(R.string.errorEmpty), error(a, R.id.etItemName));
        type(a, R.id.etItemName, "Coffee");
        type(a, R.id.etPrice, "4.5");
        type(a, R.id.etMemberPrice1, "4");
        click(a, R.id.btnSave);
        // The new item takes the current category, Drinks, and member price 1 is stored as "4".
        assertEquals("4", value("SELECT member_price1 FROM item WHERE name = 'Coffee' AND price = 4.5 AND category_id = " + drinks));

        // Row 0 is Tea. Its renamed copy made by Duplicate keeps price 2, giving two Green tea
        // rows until the confirmed delete removes one.
        pick(a.findViewById(R.id.listView), 0);
        type(a, R.id.etItemName, "Green tea");
        click(a, R.id.btnSave);
        click(a, R.id.btnDuplicate);
        assertEquals("2", value("SELECT COUNT(*) FROM item WHERE name = 'Green tea' AND price = 2"));
        click(a, R.id.btnDelete);
        confirm();
        assertEquals("1", value("SELECT COUNT(*) FROM item WHERE name = 'Green tea'"));
    }

    @Test
    public void aNewItemBesideTheListTakesTheCategoryTapped() {
        long food = Long.parseLong(value("SELECT id FROM category WHERE name = 'Food'"));
        start();
        // The recreate comes before the tap, so the new-item form must still follow the category
        // tapped afterwards.
        controller.recreate();
        MgrItemActivity a = controller.get();
        ((GridView) a.findViewById(R.id.gridview_category)).performItemClick(null, 1, 1);
        assertEquals("Food", text(a, R.id.etItemCategory));
        type(a, R.id.etItemName, "Soup");
        type(a, R.id.etPrice, "3.2");
        click(a, R.id.btnSave);
        assertEquals(String.valueOf(food), value("SELECT category_id FROM item WHERE name = 'Soup'"));
    }

    /** Opens the group screen of the menu item as the item screen starts it. */
    private static MgrItemGroupActivity groupScreen(MgrItemActivity a, int menuItem) {
        // The menu entry starts the group screen, and its intent builds a real instance.
        a.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return Robolectric.buildActivity(MgrItemGroupActivity.class, Shadows.shadowOf(a).getNextStartedActivity())
                .setup().get();
    }

    /** Fills the latest form dialog (its group by position, name and price) and saves it. */
    private static void save(int group, String name, String price) {
        // Sets the group by spinner position, then name and price, then presses OK.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spGroup)).setSelection(group);
        ((TextView) d.findViewById(R.id.etName)).setText(name);
        ((TextView) d.findViewById(R.id.etPrice)).setText(price);
        confirm();
    }

    /** Taps an entry of the latest dialog's list, then OK when asked. */
    private static void choose(int position, boolean ok) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        if (ok) {
            confirm();
        }
    }

    @Test
    public void storedGroupsCoursesAndLocationsAreGivenToAnItem() {
        // These preferences are the setting under which the course and location pickers are used
        // below.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefCourse", true).putString("prefInventoryManageModule", "1").commit();
        insert("inventory_location", "name", "Back room");
        MgrItemActivity a = start();
        MgrItemGroupActivity modifiers = groupScreen(a, R.id.menu_modifier);
        click(modifiers, R.id.btnAddCategory);
        save(0, "Sauces", "");
        click(modifiers, R.id.btnAddCategory);
        save(0, "Old", "");
        click(modifiers, R.id.btnAddItem);
        save(0, "Chili", "0.5");
        click(modifiers, R.id.btnAddItem);
        save(1, "Gone", "1");
        // Row 0 (Sauces) is renamed to Sauce, and the neutral button on row 2's dialog deletes it.
        // Afterwards the join has one pair, Sauce with Chili at 0.5, and no Gone modifier remains.
        pick(modifiers.findViewById(R.id.listView), 0);
        save(0, "Sauce", "");
        pick(modifiers.findViewById(R.id.listView), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1 Sauce Chili 0.5", value("SELECT COUNT(*) || ' ' || g.name || ' ' || m.name || ' ' || m.price"
                + " FROM modifier_group g JOIN modifier m ON m.group_id = g.id"));
        assertEquals("0", value("SELECT COUNT(*) FROM modifier WHERE name = 'Gone'"));
        MgrItemGroupActivity notes = groupScreen(a, R.id.menu_kitchenNote);
        click(notes, R.id.btnAddCategory);
        save(0, "Spice", "");
        click(notes, R.id.btnAddItem);
        save(0, "Less salt", "");
        assertEquals("Spice Less salt", value("SELECT g.name || ' ' || n.name FROM kitchen_note_group g"
                + " JOIN kitchen_note n ON n.group_id = g.id"));

        // The item form for Tea receives the first modifier group, the first note group, course
        // position 2 (shown as Main) and the Back room location.
        pick(a.findViewById(R.id.listView), 0);
        click(a, R.id.chipModifierPopup);
        click(a, R.id.etModifier);
        choose(0, true);
        click(a, R.id.etKitchenNote);
        choose(0, true);
        click(a, R.id.etItemCourse);
        choose(2, false);
        click(a, R.id.etLocation);
        choose(0, false);
        assertEquals("Sauce Spice Main Back room", text(a, R.id.etModifier) + " " + text(a, R.id.etKitchenNote) + " "
                + text(a, R.id.etItemCourse) + " " + text(a, R.id.etLocation));
        click(a, R.id.btnSave);
        // The saved row holds the popup flag, both group ids, course id 2 and location id 1.
        assertEquals("1 1 1 2 1", value("SELECT modifier_popup || ' ' || modifier_group_ids || ' ' || kitchen_note_group_ids"
                + " || ' ' || course_id || ' ' || location_id FROM item WHERE name = 'Tea'"));
    }

    /** The name of a tile or row shows in another colour than its background. */
    private static void assertReadable(View tile, int layout) {
        // Compares the tile's background colour with its name's text colour, and requires a
        // ColorDrawable background.
        assertNotEquals(((ColorDrawable) tile.findViewById(layout).getBackground()).getColor(),
                ((TextView) tile.findViewById(R.id.tvName)).getCurrentTextColor());
    }

    @Test
    public void anEmptyDatabaseOffersImportAndItsNamesShowReadable() throws Exception {
        db().delete("item", null, null);
        db().delete("category", null, null);
        MgrItemActivity a = start();
        // With no items, Import and Modifier are offered but Add is hidden.
        assertTrue(menu(a).findItem(R.id.menu_import).isVisible());
        assertTrue(menu(a).findItem(R.id.menu_modifier).isVisible());
        assertFalse(menu(a).findItem(R.id.menu_add).isVisible());
        importItems(a, "category,name,price\nSoups,Miso,4\n");
        // After a one-row CSV import, Add appears, and the imported row survives a recreate.
        assertTrue(menu(a).findItem(R.id.menu_add).isVisible());
        GridView categories = a.findViewById(R.id.gridview_category);
        assertReadable(categories.getAdapter().getView(0, null, categories), R.id.layoutCategory);
        ListView items = a.findViewById(R.id.listView);
        assertReadable(items.getAdapter().getView(0, null, items), R.id.layoutItem);
        controller.recreate();
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void setsTaxesOfAllItems() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefTaxEnable", true).putString("prefTax2Name", "VAT").commit();
        MgrItemActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_tax));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        confirm();
        assertEquals("3", value("SELECT COUNT(*) FROM item WHERE tax1_id = 0 AND tax2_id = 2 AND tax3_id = 0"));
    }

    @Test
    public void anItemTakesTheTaxesTickedWhereOneIsUnnamed() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefTaxEnable", true)
                .putString("prefTax2Name", "VAT").putString("prefTax3Name", "City").commit();
        MgrItemActivity a = start();
        pick(a.findViewById(R.id.listView), 0);
        click(a, R.id.etTax);
        // With taxes 2 and 3 named, position 1 is City, stored as tax3_id 3.
        choose(1, true);
        assertEquals("City", text(a, R.id.etTax));
        click(a, R.id.etTakeoutTax);
        choose(0, true);
        click(a, R.id.etTakeoutTax);
        // The takeout list keeps the earlier tick, so two separate picks give "VAT, City" and ids
        // 2 and 3.
        choose(1, true);
        assertEquals("VAT, City", text(a, R.id.etTakeoutTax));
        click(a, R.id.btnSave);
        assertEquals("0 0 3 0 2 3", value("SELECT tax1_id || ' ' || tax2_id || ' ' || tax3_id || ' ' || takeout_tax1_id"
                + " || ' ' || takeout_tax2_id || ' ' || takeout_tax3_id FROM item WHERE name = 'Tea'"));
        controller.recreate();
        pick(controller.get().findViewById(R.id.listView), 0);
        // After a recreate, reopening Tea shows both tax fields as they were saved.
        assertEquals("City VAT, City", text(controller.get(), R.id.etTax) + " " + text(controller.get(), R.id.etTakeoutTax));
    }

    @Test
    public void asksBeforeDroppingUnsavedChanges() {
        MgrItemActivity a = start();
        pick(a.findViewById(R.id.listView), 0);
        type(a, R.id.etItemName, "Changed");
        // Picking another row with unsaved edits first asks. The form keeps "Changed" until OK,
        // then loads Cola.
        pick(a.findViewById(R.id.listView), 1);
        assertEquals("Changed", text(a, R.id.etItemName));
        confirm();
        assertEquals("Cola", text(a, R.id.etItemName));
        type(a, R.id.etItemName, "Changed again");
        a.onBackPressed();
        // Back with unsaved changes also waits for confirmation before finishing.
        assertFalse(a.isFinishing());
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void setsPictureThroughCropAndRemovesIt() throws Exception {
        MgrItemActivity a = start();
        pick(a.findViewById(R.id.listView), 0);
        click(a, R.id.ivItemImage);
        // Entry 1 of the picture popup starts a gallery pick. Its result starts a crop of the
        // picked URI.
        pick(popupList(), 1);
        Intent gallery = Shadows.shadowOf(a).getNextStartedActivity();
        Uri picked = Uri.parse("content://media/picked.jpg");
        Shadows.shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // Stands in for the crop's output: the screen reads the file cropImage.jpg in the cache
        // dir once the crop returns OK.
        File cropped = new File(a.getCacheDir(), "cropImage.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
        click(a, R.id.btnSave);
        try (Cursor c = db().rawQuery("SELECT image FROM item WHERE name = 'Tea'", null)) {
            c.moveToFirst();
            // The stored blob is byte-for-byte the cropped file.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), c.getBlob(0));
        }

        click(a, R.id.ivItemImage);
        // Entry 2 of the popup removes the picture, and saving clears the image column to null.
        pick(popupList(), 2);
        click(a, R.id.btnSave);
        assertNull(value("SELECT image FROM item WHERE name = 'Tea'"));
    }
}
