/*
 * Drives the simple inventory screens and the inventory analysis add-on screens under Robolectric
 * against the app's database. Tests seed categories, items, locations and vendors through raw SQL
 * with fixed ids. They open a screen with start(), fill its item rows with enter(), commit with
 * save(), and read the outcome back as text through query(). Most helpers idle the main looper
 * after acting, because the checks that follow expect queued main-thread work, such as list
 * reloads and dialogs, to have run. A printer stub process serves the printing test and is killed
 * by stopPrinter() after each test.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import app.settings.SettingsStore;
import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    private Process printer;

    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
        // FileProvider keeps the data folder of the first test that shared a file.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /**
     * Opens the database the screens themselves use, so seeded rows and saved results are shared
     * with them.
     */
    private static SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    private static String query(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            // Returns the first column of the first row as text, or null when the query finds no
            // row. Numbers and aggregates are therefore compared as strings, such as "10.0,12.0"
            // from group_concat.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void seedStock() {
        // The fixed ids tie the tests together. Drinks is 1 and Baking is 2; Coffee (qty 4, cost
        // 2.5) and Tea (qty 10, cost 1) are in Drinks, and Flour (qty 3, cost 0.8) is in Baking.
        db().execSQL("INSERT INTO category (id, name) VALUES (1, 'Drinks'), (2, 'Baking')");
        db().execSQL("INSERT INTO item (id, category_id, name, qty, cost) VALUES (1, 1, 'Coffee', 4, 2.5), (2, 1, 'Tea', 10, 1),"
                + " (3, 2, 'Flour', 3, 0.8)");
    }

    private static void seedLists() {
        // Adds one location and one vendor, which is enough for screens that refuse to open while
        // these lists are empty.
        db().execSQL("INSERT INTO inventory_location (name) VALUES ('Back room')");
        db().execSQL("INSERT INTO inventory_vendor (company_name, contact_person, phone, email) VALUES ('Acme', 'Ann', '5', 'a@b.co')");
    }

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Runs work queued during setup, so the screen's lists are filled before the test reads
        // them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** One value per item row of an entry screen; null leaves a row empty. */
    private static void enter(Activity activity, String... values) {
        // The row index follows the item order on screen. With the seed data, enter(a, "6", "2")
        // fills Coffee and Tea and leaves Flour untouched.
        ViewGroup rows = activity.findViewById(R.id.itemsLayout);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                type(rows.getChildAt(i), R.id.etQuantity, values[i]);
            }
        }
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog dialog() {
        // Idles first, so a dialog opened by queued work is the one returned as latest.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(ListView list, int position) {
        // Clicks with a row view built by the adapter instead of null, then idles so the click's
        // result is in place before the next check.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hubOpensOnlyWithTheAddOnAndRefusesScreensWhoseListsAreEmpty() {
        MainActivity main = start(MainActivity.class);
        // Without the add-on installed, the inventory button opens the add-on's store page instead
        // of the hub.
        main.findViewById(R.id.btnInventory).performClick();
        assertEquals("market://details?id=com.dormevo.ixvovex.inventory.analyze",
                shadowOf(main).getNextStartedActivity().getDataString());
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = "com.dormevo.ixvovex.inventory.analyze";
        shadowOf(main.getPackageManager()).installPackage(addOn);
        main.findViewById(R.id.btnInventory).performClick();
        assertEquals(InventorySimpleMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Kept as a controller so that pause and resume can be driven after seeding.
        var controller = Robolectric.buildActivity(InventorySimpleMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        InventorySimpleMainActivity hub = controller.get();
        ListView menu = hub.findViewById(R.id.listView);
        // Menu positions 2 and 4 are refused with a toast while there are no vendors or no
        // locations.
        click(menu, 2);
        assertEquals(hub.getString(R.string.checkVendorsIsNull), ShadowToast.getTextOfLatestToast());
        click(menu, 4);
        assertEquals(hub.getString(R.string.checkLocationsIsNull), ShadowToast.getTextOfLatestToast());
        seedLists();
        // Pausing and resuming makes the hub take in the newly seeded lists, so the list view is
        // looked up again afterwards.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        menu = hub.findViewById(R.id.listView);
        // Position 3 is still refused because no categories exist yet.
        click(menu, 3);
        assertEquals(hub.getString(R.string.checkCategoriesIsNull), ShadowToast.getTextOfLatestToast());
        seedStock();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // Once every list is filled, position 2 starts the purchase screen.
        click(hub.findViewById(R.id.listView), 2);
        assertEquals(InventorySimplePurchaseActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationsAreAddedRenamedDeletedAndHoldCategories() {
        seedStock();
        ActivityController<InventorySimpleLocationActivity> controller =
                Robolectric.buildActivity(InventorySimpleLocationActivity.class).setup();
        ShadowLooper.idleMainLooper();
        InventorySimpleLocationActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        Dialog dialog = dialog();
        // The form lives in the dialog's own window, so fields are looked up from its decor view
        // rather than from the activity.
        type(dialog.getWindow().getDecorView(), R.id.etName, "Shelf");
        dialog.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Shelf", query("SELECT name FROM inventory_location"));

        shadowOf(activity).clickMenuItem(R.id.menu_add);
        dialog = dialog();
        type(dialog.getWindow().getDecorView(), R.id.etName, "Shelf");
        dialog.findViewById(R.id.btnSave).performClick();
        // A second location with the same name gets the repeat error and is not saved. The
        // still-open dialog is then dismissed by hand.
        assertEquals(activity.getString(R.string.errorRepeat), ((EditText) dialog.findViewById(R.id.etName)).getError());
        dialog.dismiss();

        // Tapping the row opens the same dialog filled for editing, and saving renames the one
        // stored location.
        click(activity.findViewById(R.id.listView), 0);
        dialog = dialog();
        type(dialog.getWindow().getDecorView(), R.id.etName, "Front shelf");
        dialog.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Front shelf", query("SELECT name FROM inventory_location"));

        ListView list = activity.findViewById(R.id.listView);
        // The row's category button switches the same list to categories. Clicking position 1
        // checks Baking, which is stored as category_id 2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnCategory).performClick();
        ShadowLooper.idleMainLooper();
        click(activity.findViewById(R.id.listView), 1);
        assertEquals("2", query("SELECT category_id FROM inventory_category_location"));

        // After recreation the category view is still shown with Baking checked, and back then
        // returns to the single location.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((ListView) activity.findViewById(R.id.listView)).isItemChecked(1));
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(1, ItemScreens.menu(activity).size());
        click(activity.findViewById(R.id.listView), 0);
        // Deleting the location also removes its category links, so both tables end up empty.
        dialog().findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", query("SELECT COUNT(*) FROM inventory_location"));
        assertEquals("0", query("SELECT COUNT(*) FROM inventory_category_location"));
    }

    @Test
    public void vendorsAreCheckedSavedEditedAndDeleted() {
        seedLists();
        InventorySimpleVendorActivity activity = start(InventorySimpleVendorActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        Dialog dialog = dialog();
        View form = dialog.getWindow().getDecorView();
        type(form, R.id.etVendorCompany, "Acme");
        type(form, R.id.etVendorContact, "Bob");
        type(form, R.id.etVendorPhone, "123");
        type(form, R.id.etVendorEmail, "bob@");
        dialog.findViewById(R.id.btnSave).performClick();
        // The malformed address is reported first. Once it is fixed, the company name matching the
        // seeded vendor is rejected as a repeat.
        assertEquals(activity.getString(R.string.errorEmailFormat), ((EditText) form.findViewById(R.id.etVendorEmail)).getError());
        type(form, R.id.etVendorEmail, "bob@best.com");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.errorRepeat), ((EditText) form.findViewById(R.id.etVendorCompany)).getError());
        type(form, R.id.etVendorCompany, "Best");
        dialog.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        // Only the third attempt, with a new company name, is saved, giving two vendors.
        assertEquals("2", query("SELECT COUNT(*) FROM inventory_vendor"));

        // Row 1 is the vendor just added, and changing its contact updates only that row.
        click(activity.findViewById(R.id.listView), 1);
        type(dialog().getWindow().getDecorView(), R.id.etVendorContact, "Rob");
        dialog().findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Rob", query("SELECT contact_person FROM inventory_vendor WHERE company_name = 'Best'"));
        click(activity.findViewById(R.id.listView), 0);
        // Deleting row 0, the seeded vendor, leaves only the added one.
        dialog().findViewById(R.id.btnDelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Best", query("SELECT group_concat(company_name) FROM inventory_vendor"));
    }

    @Test
    public void purchaseAddsStockIsRecordedAndPrintsItsSlip() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // Reads the stub's "listening " line to learn its port, which also waits until the stub is
        // accepting jobs.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        PrinterService printers = new PrinterService(POSApp.getInstance());
        POSPrinterSetting receipt = printers.getPrinter(1, 1);
        receipt.setIp("127.0.0.1");
        receipt.setPort(Integer.parseInt(line.replace("listening ", "")));
        receipt.setEnable(true);
        printers.savePrinter(receipt);
        seedLists();
        seedStock();

        InventorySimplePurchaseActivity activity = start(InventorySimplePurchaseActivity.class);
        // Adds 6 to Coffee and 2 to Tea, giving 4 + 6 = 10 and 10 + 2 = 12.
        enter(activity, "6", "2");
        // Leaving through the home button with unsaved quantities shows a confirmation instead of
        // finishing the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(activity.isFinishing());
        save(activity);
        assertEquals("10.0,12.0", query("SELECT group_concat(qty) FROM item WHERE category_id = 1"));
        // The purchase is one operation of type 1 against the seeded vendor, with two op items for
        // the two filled rows. Flour's empty row is not recorded.
        assertEquals("1 Acme 2", query("SELECT type || ' ' || vendor || ' ' || (SELECT COUNT(*) FROM inventory_op_item)"
                + " FROM inventory_op"));
        File png = new File(folder, "print-1.png");
        // Polls every 50 ms for up to 10 s for the printed slip.
        for (int i = 0; i < 200 && !png.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(png.exists());
    }

    @Test
    public void returnTakesStockOffAndRecordsAreFilteredByVendor() {
        seedLists();
        seedStock();
        // Adds a second vendor, which comes after the seeded one in the vendor spinner.
        db().execSQL("INSERT INTO inventory_vendor (company_name) VALUES ('Best')");
        InventorySimpleReturnActivity activity = start(InventorySimpleReturnActivity.class);
        enter(activity, null, "1");
        save(activity);
        // Returning 1 Tea takes its stock from 10 to 9.
        assertEquals("9.0", query("SELECT qty || '' FROM item WHERE id = 2"));

        InventorySimpleRecordActivity records = start(InventorySimpleRecordActivity.class);
        Spinner vendor = records.findViewById(R.id.spVendor);
        // Spinner position 2, the second vendor, has no records, while position 1, the seeded
        // vendor, holds the return.
        vendor.setSelection(2);
        ShadowLooper.idleMainLooper();
        ListView list = records.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());
        vendor.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        click(list, 0);
        ListView items = records.findViewById(R.id.itemList);
        // The detail line shows the stock before the operation and the quantity entered, both with
        // two decimals.
        assertEquals("Tea: before 10.00, entered 1.00", items.getAdapter().getItem(0));
    }

    @Test
    public void adjustmentsAndCountChangeStockAndCost() {
        seedStock();
        for (Class<? extends Activity> type : List.of(InventorySimpleAdjustQtyActivity.class,
                InventorySimpleAdjustCostActivity.class)) {
            Activity activity = start(type);
            // The quantity screen adds -1.5 to Coffee's 4, giving 2.5. The cost screen replaces
            // the cost of 2.5 with 3 rather than adding to it.
            enter(activity, type == InventorySimpleAdjustQtyActivity.class ? "-1.5" : "3");
            save(activity);
        }
        assertEquals("2.5 3.0", query("SELECT qty || ' ' || cost FROM item WHERE id = 1"));

        InventorySimpleCheckActivity check = start(InventorySimpleCheckActivity.class);
        // A count sets Tea to the counted 7 instead of subtracting 7.
        enter(check, null, "7");
        save(check);
        assertEquals("7.0", query("SELECT qty || '' FROM item WHERE id = 2"));
        // The count is the third operation, after the two adjustments, hence op_id 3. It keeps the
        // stock before (10) and the counted quantity (7).
        assertEquals("10.0 7.0", query("SELECT before_qty || ' ' || quantity FROM inventory_op_item WHERE op_id = 3"));
        ViewGroup rows = check.findViewById(R.id.itemsLayout);
        // The entry field is cleared once the count is saved.
        assertEquals("", ((EditText) rows.getChildAt(1).findViewById(R.id.etQuantity)).getText().toString());
    }

    @Test
    public void analysisFiltersByCategoryAndLocation() {
        seedLists();
        seedStock();
        // Links category 1, Drinks, to location 1.
        db().execSQL("INSERT INTO inventory_category_location VALUES (1, 1)");
        InventorySimpleAnalysisActivity activity = start(InventorySimpleAnalysisActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        ((Spinner) activity.findViewById(R.id.spCategory)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // Category position 2 selects Baking, which leaves only Flour.
        assertEquals(1, list.getAdapter().getCount());
        ((Spinner) activity.findViewById(R.id.spCategory)).setSelection(0);
        ((Spinner) activity.findViewById(R.id.spLocation)).setSelection(1);
        ShadowLooper.idleMainLooper();
        // With the category reset, location position 1 selects the linked location, whose Drinks
        // category holds Coffee and Tea.
        assertEquals(2, list.getAdapter().getCount());
    }

    private static IaOtherAnalysisActivity openAnalysis() {
        IaMainActivity menu = Robolectric.buildActivity(IaMainActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        // Menu position 1 starts the other-analysis screen, which is then built from that started
        // intent.
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        IaOtherAnalysisActivity activity = Robolectric.buildActivity(IaOtherAnalysisActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void analysisHidesItemsOutOfStockAndExportsCsvByEmail() throws Exception {
        seedLists();
        db().execSQL("INSERT INTO category (id, name) VALUES (1, 'Drinks')");
        // Tea has zero stock, so it is the row that disappears once zero-stock items are excluded.
        db().execSQL("INSERT INTO item (id, category_id, name, qty, cost) VALUES (1, 1, 'Coffee', 4, 2.5), (2, 1, 'Tea', 0, 1)");
        // The company email stored here is used below as the mail recipient of the export.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putString("prefCompanyEmail", "boss@shop.com").commit();
        IaOtherAnalysisActivity activity = openAnalysis();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        ((CheckBox) activity.findViewById(R.id.cbZero)).setChecked(false);
        activity.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_export);
        // With no export folder set, the first export asks for one through the document-tree
        // picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivity().getAction());
        // Storing a folder lets the second export go straight to mail.
        new SettingsStore(activity).setExportFolder("content://folder");
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"boss@shop.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The CSV is written to the cache directory under a name starting with
        // Inventory_Analysis_.
        File[] csv = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("Inventory_Analysis_"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertEquals("Name,Stock,Cost,Amount,Category,Location", lines.get(0));
        // Amount is stock times cost, 4.0 * 2.5 = 10.0. Location is blank because Drinks has no
        // location link in this test. Having only two lines shows the hidden Tea row is left out
        // of the export too.
        assertEquals("Coffee,4.0,2.5,10.0,Drinks,", lines.get(1));
        assertEquals(2, lines.size());
    }

    @Test
    public void vendorListIsFilteredBySearchText() {
        seedLists();
        db().execSQL("INSERT INTO inventory_vendor (company_name, phone) VALUES ('Best', '6')");
        IaMainActivity menu = Robolectric.buildActivity(IaMainActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        InventoryVendorActivity activity = Robolectric.buildActivity(InventoryVendorActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.etSearch)).setText("6");
        // Searching for "6" matches the second vendor's phone and not the seeded vendor's "5".
        activity.findViewById(R.id.btnSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's item prints as the company name.
        assertEquals("Best", list.getAdapter().getItem(0).toString());
    }
}
