/*
 * Runs the takeout, quick-service, retail and delivery order screens end to end under Robolectric,
 * with native graphics on a fixed wide screen. Before each test setUp signs in an admin user and
 * seeds a Drinks category with Cola at 2.50 and Tea at 2.00, plus table T1, so tests can add items
 * by position and check sums such as 4.50. The static helpers start a screen with an order in its
 * intent, tap a category and then an item in the two grids, choose popup and dialog entries, and
 * search view trees. Other test classes reuse start, item, menu and find. Each test follows the
 * intents a screen starts, builds the next activity from them, and checks results with SQL through
 * text. The retail printer test also launches a separate Java process that listens on a local
 * port.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import service.PrinterService;

/** The takeout, quick-service, retail and delivery order screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderOtherScreensTest {

    /**
     * Writable handle to the app database, shared by insert and text for the whole test.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A current user must exist before any screen starts. Its account, admin, is what later
        // checks expect as the waiter name.
        POSApp.getInstance().setCurrentUser(new User());
        POSApp.getInstance().getCurrentUser().setAccount("admin");
        db = POSApp.getInstance().getDatabase().getWritableDatabase();
        // The category id links both drinks. Tests rely on Cola at item position 0 and Tea at 1.
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Cola", "price", 2.5, "bar_code1", "111");
        insert("item", "category_id", drinks, "name", "Tea", "price", 2.0, "bar_code1", "222");
        // The only table, so every table list picked at row 0 chooses T1.
        insert("dining_table", "table_group_id", 1, "name", "T1");
    }

    /**
     * Builds a row from alternating column and value arguments. Every value goes through
     * String.valueOf, so numbers are stored as text, and an odd argument count runs past the array
     * and throws. Returns the row id that SQLiteDatabase.insert gives back.
     */
    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insert(table, null, v);
    }

    /**
     * Returns the first column of the first row. With no rows moveToFirst fails and getString
     * throws, so callers use queries that always yield a row, such as aggregates.
     */
    private String text(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Puts the order in the intent as a Parcelable under bundleOrder. It then creates, starts and
     * resumes the screen and makes it visible, so its views can be measured and clicked.
     */
    static <T extends Activity> T start(Class<T> screen, Order order) {
        Intent intent = new Intent(POSApp.getInstance(), screen).putExtra("bundleOrder", (Parcelable) order);
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * Clicks the first category and then the item at position. 1 << 30 is MeasureSpec.EXACTLY, so
     * each grid gets an exact 1200 by 800 measure and a layout first, because without a layout
     * findViewHolderForAdapterPosition returns null. Idling after the category click lets the item
     * grid refill before it is read.
     */
    static void item(Activity activity, int position) {
        for (int id : new int[] {R.id.gridview_category, R.id.gridview_item}) {
            RecyclerView view = activity.findViewById(id);
            view.measure(1 << 30 | 1200, 1 << 30 | 800);
            view.layout(0, 0, 1200, 800);
            view.findViewHolderForAdapterPosition(id == R.id.gridview_item ? position : 0).itemView.performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Chooses an entry of the screen's "more" popup. */
    static void menu(Activity activity, int button, int id) {
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The popup lives in a window of its own, so the newest root view is searched for its
        // ListView. getWindowViews is reached through reflection.
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        // Every entry whose id matches is clicked. An id missing from the popup clicks nothing and
        // raises no error.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first view of the type, checking root before its
     * children. Returns null when nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Clicks a row of the ListView in the latest dialog, then idles so the listener's posted work
     * completes.
     */
    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void takeoutOrderGoesToPaymentThenMovesToDineInAtATable() {
        Order order = new Order();
        // The order starts as type 1. The final query expects type 0 once it has moved to dine-in.
        order.setOrderType(1);
        OpOrderTakeoutActivity activity = start(OpOrderTakeoutActivity.class, order);
        item(activity, 0);
        item(activity, 1);
        // Payment is only started, not run. The test checks the target class and the two lines
        // carried in the order.
        activity.findViewById(R.id.btnPayment).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpOrderPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(2, ((Order) payment.getParcelableExtra("bundleOrder")).getOrderItems().size());

        // Dine-in from the more popup opens the table list, whose row 0 is T1.
        menu(activity, R.id.menu_more, R.id.menuDineIn);
        pick(0);
        assertEquals("T1", activity.getTitle().toString());
        // The join yields one row per line: type 0, table T1, amount 2.50 + 2.00 = 4.5, and two
        // item rows.
        assertEquals("0 T1 4.5 2", text("SELECT order_type || ' ' || table_name || ' ' || amount || ' ' || COUNT(*)"
                + " FROM orders o JOIN order_item i ON o.id = i.order_id"));
    }

    private static void typeAndOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void quickServiceOrderIsKeptRetrievedPaidWithWaiterNoteDiscountAndTableAndHandedToDelivery() {
        OpOrderTakeQuickServiceActivity activity = start(OpOrderTakeQuickServiceActivity.class, new Order());
        item(activity, 0);
        // Keeping the order stores it with kept = 1 before any payment.
        activity.findViewById(R.id.btnKeep).performClick();
        assertEquals("1", text("SELECT COUNT(*) FROM orders WHERE kept = 1"));

        // A second screen is built without an order in its intent, so the order has to come back
        // through retrieve.
        ActivityController<OpOrderTakeQuickServiceActivity> controller = Robolectric.buildActivity(
                OpOrderTakeQuickServiceActivity.class, new Intent(POSApp.getInstance(), OpOrderTakeQuickServiceActivity.class))
                .setup().visible();
        activity = controller.get();
        activity.findViewById(R.id.btnRetrieve).performClick();
        // The kept order is row 0 of the retrieve list. Tea is then added to its Cola.
        pick(0);
        item(activity, 1);
        activity.findViewById(R.id.btnNote).performClick();
        // Note and discount each open a one-field dialog, answered through typeAndOk.
        typeAndOk("no ice");
        activity.findViewById(R.id.btnDiscount).performClick();
        typeAndOk("1");
        // 2.50 + 2.00 less the discount of 1 gives 3.50.
        assertEquals("$3.50", ((TextView) activity.findViewById(R.id.tvTotal)).getText().toString());
        activity.findViewById(R.id.btnTable).performClick();
        pick(0);
        assertEquals("T1", ((TextView) activity.findViewById(R.id.btnTable)).getText().toString());
        // This screen has no send button, and recreate must not bring one back.
        assertNull(activity.findViewById(R.id.btnSend));
        activity = controller.recreate().get();
        assertNull(activity.findViewById(R.id.btnSend));
        activity.findViewById(R.id.btnPayment).performClick();
        Order paid = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bundleOrder");
        // The order handed to payment carries every edit: type 1, table T1, the note, discount
        // 1.0, amount 3.5, two lines and waiter admin.
        assertEquals("1 T1 no ice 1.0 3.5 2 admin", paid.getOrderType() + " " + paid.getTableName() + " " + paid.getRemark()
                + " " + paid.getDiscountAmt() + " " + paid.getAmount() + " " + paid.getOrderItems().size() + " " + paid.getWaiterName());
        // Delivery is pressed twice to show that a repeated hand-off still carries both lines.
        for (int again = 0; again < 2; again++) {
            activity.findViewById(R.id.btnDelivery).performClick();
            Order delivery = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("bundleOrder");
            assertEquals(2, delivery.getOrderingItems().size());
        }
    }

    @Test
    public void mainMenuOpensQuickServiceAndRetailOnCounterOrdersPaidFromTheirScreen() {
        // Each screen is built from the intent the main menu actually started, so the launch
        // extras are the real ones.
        MainActivity main = CustomerTest.menu();
        main.findViewById(R.id.btnQuickService).performClick();
        Activity quick = Robolectric.buildActivity(OpOrderTakeQuickServiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        item(quick, 0);
        // The quick-service screen opened from the menu pays on the spot: it has a payment button
        // and no send.
        assertNull(quick.findViewById(R.id.btnSend));
        assertNotNull(quick.findViewById(R.id.btnPayment));
        main.findViewById(R.id.btnRetailOrder).performClick();
        Activity retail = Robolectric.buildActivity(OpOrderTakeRetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        item(retail, 0);
        item(retail, 1);
        retail.findViewById(R.id.btnPayment).performClick();
        OpOrderPaymentActivity payment = Robolectric.buildActivity(OpOrderPaymentActivity.class,
                shadowOf(retail).getNextStartedActivity()).setup().visible().get();
        ScreenTestBase.idle();
        // Cash with a tender of 5 against 4.50 pays the order.
        OpOrderPaymentActivityTest.method(payment, "Cash");
        OpOrderPaymentActivityTest.press(payment, R.id.number5, R.id.btnPay);
        // The stored row holds type 8, status 1 and amount 4.5.
        assertEquals("8 1 4.5", text("SELECT order_type || ' ' || status || ' ' || amount FROM orders"));
    }

    @Test
    public void anOrderHandedByQuickServiceToDeliveryTakesTheNoteAndGuestsGivenThere() {
        // The customer form is recreated before anything is typed, to show it keeps the order
        // handed over.
        OpOrderTakeQuickServiceActivity quick = start(OpOrderTakeQuickServiceActivity.class, new Order());
        item(quick, 0);
        quick.findViewById(R.id.btnDelivery).performClick();
        OpOrderDeliveryCustomerActivity customer = Robolectric.buildActivity(OpOrderDeliveryCustomerActivity.class,
                shadowOf(quick).getNextStartedActivityForResult().intent).setup().visible().recreate().get();
        int[] fields = {R.id.customerTel, R.id.customerName, R.id.etAddress1, R.id.etNote};
        String[] typed = {"555", "Ann", "1 Main St", "Ring twice"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) customer.findViewById(fields[i])).setText(typed[i]);
        }
        customer.findViewById(R.id.btnSave).performClick();
        OpOrderTakeDeliveryActivity delivery = Robolectric.buildActivity(OpOrderTakeDeliveryActivity.class,
                shadowOf(customer).getNextStartedActivityForResult().intent).setup().visible().get();
        // The info line shows the delivery table label, one guest and the signed-in account.
        assertEquals("Table Delivery · Guests 1 · admin", ((TextView) delivery.findViewById(R.id.tvOrderInfo)).getText().toString());
        delivery.findViewById(R.id.btnSend).performClick();
        // The note typed on the customer form ends up as the order's receipt_note.
        assertEquals("Ring twice", text("SELECT receipt_note FROM orders"));
    }

    @Test
    public void moreMenuOpensTheScreensInTheBuildBehindTheirAddOns() {
        // Turned on so the popup offers the end-of-day entry checked at the end.
        android.preference.PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefUseEndOfDayReport", true).commit();
        OpOrderTakeQuickServiceActivity activity = start(OpOrderTakeQuickServiceActivity.class, new Order());
        // Before any package is installed, the entry starts an intent whose data names the
        // payinout package instead of opening the screen.
        menu(activity, R.id.menu_more, R.id.menuPayInOut);
        assertEquals("market://details?id=com.dormevo.ixvovex.feature.payinout",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Each row holds a menu id, the package required for it (null when none is needed) and the
        // activity that the entry must start once the package is present.
        Object[][] screens = {{R.id.menuPayInOut, "com.dormevo.ixvovex.feature.payinout", OpCashInOutActivity.class},
                {R.id.menuExpense, "com.dormevo.ixvovex.report.expense", OpExpenseListActivity.class},
                {R.id.menuReceipt, "com.dormevo.ixvovex.report.sales", ReceiptListActivity.class},
                {R.id.menuReport, "com.dormevo.ixvovex.feature.companyreport", ReportListActivity.class},
                {R.id.menuTimeClock, "com.dormevo.ixvovex.report.timeclock", WorkTimeActivity.class},
                {R.id.menuPayLater, "com.dormevo.ixvovex.feature.paylater", OpOrderPayLaterActivity.class},
                {R.id.menuManageCustomer, null, OpCustomerDetailActivity.class},
                {R.id.menuSetting, null, SettingActivity.class}};
        // A PackageInfo with only a name, installed through the package manager shadow, is enough
        // for the app to find it present.
        for (Object[] screen : screens) {
            if (screen[1] != null) {
                PackageInfo addOn = new PackageInfo();
                addOn.packageName = (String) screen[1];
                shadowOf(activity.getPackageManager()).installPackage(addOn);
            }
        }
        // The quick-service screen and a new retail screen must route every entry the same way.
        for (Activity host : new Activity[] {activity, start(OpOrderTakeRetailActivity.class, new Order())}) {
            for (Object[] screen : screens) {
                menu(host, R.id.menu_more, (Integer) screen[0]);
                assertEquals(((Class<?>) screen[2]).getName(),
                        shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            }
            menu(host, R.id.menu_more, R.id.menuEndOfDay);
            // End of day opens a dialog fragment tagged dialog instead of starting an activity.
            assertTrue(((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager()
                    .findFragmentByTag("dialog") instanceof com.dormevo.ixvovex.fragment.EndOfDayFragment);
        }
    }

    @Test
    public void aDeliveryForACallerTypedInIsPaidFromTheOrdersWithTheCustomerStoredForIt() {
        // Built without an order, so the customer is typed in rather than picked.
        OpOrderDeliveryCustomerActivity customer = Robolectric.buildActivity(OpOrderDeliveryCustomerActivity.class,
                new Intent(POSApp.getInstance(), OpOrderDeliveryCustomerActivity.class)).setup().visible().recreate().get();
        int[] fields = {R.id.customerTel, R.id.customerName, R.id.etAddress1};
        String[] typed = {"556", "Bo", "9 Mill Lane"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) customer.findViewById(fields[i])).setText(typed[i]);
        }
        customer.findViewById(R.id.btnSave).performClick();
        OpOrderTakeDeliveryActivity delivery = Robolectric.buildActivity(OpOrderTakeDeliveryActivity.class,
                shadowOf(customer).getNextStartedActivityForResult().intent).setup().visible().get();
        item(delivery, 0);
        delivery.findViewById(R.id.btnSend).performClick();
        // The customer saved from the form is reached through the order's customer_id.
        assertEquals("Bo 556 9 Mill Lane", text("SELECT c.name || ' ' || c.tel || ' ' || c.address1 FROM orders o"
                + " JOIN customer c ON c.id = o.customer_id"));

        // The unpaid list opens payment on its row 0. The payment screen is recreated, so the
        // customer's address and phone must come back after a rebuild.
        OpOrderUnpaidActivity orders = Robolectric.buildActivity(OpOrderUnpaidActivity.class).setup().get();
        ((ListView) orders.findViewById(R.id.lvList)).performItemClick(null, 0, 0);
        ActivityController<OpOrderPaymentActivity> payment = Robolectric.buildActivity(OpOrderPaymentActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().visible().recreate();
        ShadowLooper.idleMainLooper();
        Order order = payment.get().getOrder();
        assertEquals("9 Mill Lane", order.getCustomer().getAddress1());
        assertEquals("556", ((TextView) payment.get().findViewById(R.id.tv_phone_number)).getText().toString());
    }

    @Test
    public void deliveryOrderTakesItsCustomerIsSentAndItsArrivalTimeChanged() {
        // A stored customer with delivery fee 3, later found by its phone.
        insert("customer", "name", "Ann", "tel", "555", "address1", "1 Main St", "delivery_fee", 3);
        ActivityController<OpOrderDeliveryCustomerActivity> form = Robolectric.buildActivity(OpOrderDeliveryCustomerActivity.class,
                new Intent(POSApp.getInstance(), OpOrderDeliveryCustomerActivity.class)).setup().visible();
        OpOrderDeliveryCustomerActivity customer = form.get();
        // Saving with an empty phone sets an error on the field and starts nothing.
        customer.findViewById(R.id.btnSave).performClick();
        AutoCompleteTextView tel = customer.findViewById(R.id.customerTel);
        assertNotNull(tel.getError());
        assertNull(shadowOf(customer).getNextStartedActivity());
        // The suggestion listener is called directly, with a ListView wrapping the field's own
        // adapter, as if row 0 were chosen from the dropdown.
        ListView phones = new ListView(customer);
        phones.setAdapter(tel.getAdapter());
        tel.getOnItemClickListener().onItemClick(phones, null, 0, 0);
        // The picked customer is kept over a recreate: the order points at it, no second row is stored.
        customer = form.recreate().get();
        assertEquals("1 Main St", ((TextView) customer.findViewById(R.id.etAddress1)).getText().toString());
        customer.findViewById(R.id.btnSave).performClick();

        Intent intent = shadowOf(customer).getNextStartedActivityForResult().intent;
        OpOrderTakeDeliveryActivity activity = Robolectric.buildActivity(OpOrderTakeDeliveryActivity.class, intent)
                .setup().visible().get();
        item(activity, 0);
        item(activity, 1);
        activity.findViewById(R.id.btnSend).performClick();
        // Type 2, the picked customer's name and fee 3.0 carried onto the order, with both lines
        // stored.
        assertEquals("2 Ann 3.0 2", text("SELECT order_type || ' ' || customer_name || ' ' || delivery_fee || ' '"
                + " || COUNT(*) FROM orders o JOIN order_item i ON o.id = i.order_id"));

        // The delivery manager reopens the sent order in the delivery screen for the time change.
        OpDeliveryManageActivity deliveries = Robolectric.buildActivity(OpDeliveryManageActivity.class).setup().get();
        ((ListView) deliveries.findViewById(R.id.lvList)).performItemClick(null, 0, 0);
        activity = Robolectric.buildActivity(OpOrderTakeDeliveryActivity.class, shadowOf(deliveries).getNextStartedActivity())
                .setup().visible().get();
        // An earlier year is refused with errorTimeEarlier and a later one is accepted. Each round
        // answers the date dialog and then a second confirming dialog.
        for (int year : new int[] {2020, 2099}) {
            menu(activity, R.id.menu_more, R.id.menuChangeArrivedTime);
            Dialog date = ShadowDialog.getLatestDialog();
            find(date.getWindow().getDecorView(), DatePicker.class).updateDate(year, 0, 2);
            ((android.app.AlertDialog) date).getButton(Dialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            if (year == 2020) {
                assertEquals(activity.getString(R.string.errorTimeEarlier), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(activity.getString(R.string.msgChangeSuccess), ShadowToast.getTextOfLatestToast());
        // The arrival date is changed and the fee kept at 3.0. The amount is 2.50 + 2.00 + 3.00 =
        // 7.5, and the order still points at customer 1, the only customer row, so the pick added
        // no second one.
        assertEquals("2099-01-02 3.0 7.5 1 1", text("SELECT delivery_arrive_date || ' ' || delivery_fee || ' ' || amount"
                + " || ' ' || customer_id || ' ' || (SELECT COUNT(*) FROM customer) FROM orders"));
    }

    @Test
    public void retailOrderLooksUpAQrCodeAndOpensTheDrawerThroughTheReceiptPrinter() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefBarcodeScanner", true).commit();
        File folder = Files.createTempDirectory("printer").toFile();
        // Runs stubs/LanPrinter.java with the running JDK's launcher, port 0 and the folder. Its
        // first output line reads listening followed by the port it bound.
        Process printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        try {
            // readLine blocks until the process prints. If the process ends first, line is null
            // and the replace below throws.
            String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
            // Printer 1,1 is pointed at the local port and enabled, and the save stores it where
            // the screen will read it.
            POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
            setting.setIp("127.0.0.1");
            setting.setPort(Integer.parseInt(line.replace("listening ", "")));
            setting.setEnable(true);
            new PrinterService(POSApp.getInstance()).savePrinter(setting);

            OpOrderTakeRetailActivity activity = start(OpOrderTakeRetailActivity.class, new Order());
            item(activity, 0);
            item(activity, 1);
            assertEquals(2, activity.getCartItems().size());
            // With the scanner preference on, quick search starts a scan for a result. Feeding
            // QR-123 back must place it in the search dialog's text field.
            activity.findViewById(R.id.menu_quick_search).performClick();
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-123"));
            ShadowLooper.idleMainLooper();
            assertEquals("QR-123", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)
                    .getText().toString());

            // The drawer command is sent through the receipt printer. The file is polled up to 200
            // times at 50 ms, about 10 s, because another process writes it.
            activity.findViewById(R.id.menu_drawer).performClick();
            File kick = new File(folder, "print-1.bin");
            for (int i = 0; i < 200 && !kick.exists(); i++) {
                Thread.sleep(50);
            }
            // The first byte the process received must be 0x1B.
            assertEquals(0x1B, Files.readAllBytes(kick.toPath())[0]);
        } finally {
            // Destroyed in finally so that a failed assertion does not leave the process running.
            printer.destroy();
        }
    }
}
