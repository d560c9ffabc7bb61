/*
 * Robolectric tests that drive the order-taking screen end to end. Each test builds the screen
 * from an Intent carrying an Order, adds lines by tapping the grids or typing codes into the
 * barcode field, works the line, dialog and popup controls, and then checks the rows written to
 * the app database with raw SQL. Some tests also run a separate Java process on a local port as
 * the LAN printer and wait for the image files it saves. The helpers always idle the main looper
 * after a click, so dialogs and database writes have happened before the next step reads them.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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

import javax.imageio.ImageIO;

import data.MenuData;

import service.PrinterService;

/**
 * Every test runs on a 1024x768 dp configuration with native graphics, so views measure and draw
 * at a fixed size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderTakeActivityTest {

    /**
     * The printer process started by startPrinter, which stopPrinter destroys after each test;
     * only one is tracked, so a second start in one test would overwrite the reference.
     */
    private Process printer;
    /**
     * Writable handle that the seeding helper and the SQL assertions share; it is the same
     * database the activity writes to.
     */
    private SQLiteDatabase db;

    /**
     * Seeds one category with two items (Cola at 2.50, code 111, discountable; Tea at 2.00, code
     * 222, with modifier group 1 shown as a popup), a Lemon modifier and tables T1 and T2. The
     * tests count on these rows getting ids from 1 in insert order, for example item_ids 1 for
     * Cola.
     */
    @Before
    public void setUp() {
        // A current user is needed before the screen starts; the account "admin" is the name the
        // void report shows later.
        POSApp.getInstance().setCurrentUser(new User());
        POSApp.getInstance().getCurrentUser().setAccount("admin");
        db = POSApp.getInstance().getDatabase().getWritableDatabase();
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Cola", "price", 2.5, "bar_code1", "111", "discountable", 1);
        insert("item", "category_id", drinks, "name", "Tea", "price", 2.0, "bar_code1", "222",
                "modifier_group_ids", "1", "modifier_popup", 1);
        insert("modifier", "group_id", 1, "name", "Lemon", "price", 0.5);
        insert("dining_table", "table_group_id", 1, "name", "T1");
        insert("dining_table", "table_group_id", 1, "name", "T2");
    }

    /**
     * Kills the printer process so that it does not outlive the test that opened it.
     */
    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /**
     * Takes alternating column, value pairs, so an odd count fails with
     * ArrayIndexOutOfBoundsException. Returns the new row id, or -1 when the insert fails.
     */
    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value goes in as its String form, so 2.5 is stored as "2.5" and 1 as "1".
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insert(table, null, v);
    }

    /** A LAN printer stand-in as the printer of the slot; returns the folder it keeps prints in. */
    private File startPrinter(int slot, int printType) throws Exception {
        // Each printer gets its own temporary folder, so print numbers start at 1 per test.
        File folder = Files.createTempDirectory("printer").toFile();
        // Port "0" lets the child process choose a free port, which it reports on its first output
        // line.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // Blocks until the child process prints its first line, so the port is known before the
        // setting is saved.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        // Slot and print type are passed to getPrinter unchanged; the tests use 21 with 4, and 1
        // with 1.
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(slot, printType);
        setting.setIp("127.0.0.1");
        // The line reads "listening <port>"; removing the prefix leaves the number to parse.
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);
        return folder;
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 seconds, for print-n.png, because the printer
     * writes from another process. Returns false if the file never appears.
     */
    private static boolean printed(File folder, int n) throws Exception {
        File png = new File(folder, "print-" + n + ".png");
        for (int i = 0; i < 200 && !png.exists(); i++) {
            Thread.sleep(50);
        }
        return png.exists();
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so clicks and
     * popups work. The cast picks the Parcelable putExtra overload for the order.
     */
    static ActivityController<OpOrderTakeActivity> controller(Order order, boolean ordered) {
        Intent intent = new Intent(POSApp.getInstance(), OpOrderTakeActivity.class)
                .putExtra("bundleOrder", (Parcelable) order).putExtra("isOrdered", ordered);
        return Robolectric.buildActivity(OpOrderTakeActivity.class, intent).setup().visible();
    }

    static OpOrderTakeActivity start(Order order, boolean ordered) {
        return controller(order, ordered).get();
    }

    /**
     * Taps one cell of a RecyclerView grid by adapter position.
     */
    private static void tap(OpOrderTakeActivity activity, int recyclerId, int position) {
        RecyclerView view = activity.findViewById(recyclerId);
        // The view gets an exact 1200x800 px measure and layout (1 << 30 is the exact measure-spec
        // mode); without a layout pass no holders are bound and findViewHolderForAdapterPosition
        // returns null.
        view.measure(1 << 30 | 1200, 1 << 30 | 800);
        view.layout(0, 0, 1200, 800);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types a code into the barcode field and sends Enter. "111*3" adds three Colas; in the first
     * test "111*a" still adds one Cola and "999" only shows the not-found toast.
     */
    static void scan(OpOrderTakeActivity activity, String code) {
        EditText barcode = activity.findViewById(R.id.menu_autoComp);
        barcode.setText(code);
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Chooses an entry of the screen's "more" popup. */
    private static void menu(OpOrderTakeActivity activity, int id) {
        // The popup opens as a new window, so after idling it is the last root in
        // WindowManagerGlobal, read here through reflection.
        activity.findViewById(R.id.menu_more).performClick();
        ShadowLooper.idleMainLooper();
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        // Clicks every adapter entry whose MenuItem id matches, not only the first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the root itself when it matches, else the first match among
     * its descendants in child order, or null when none matches.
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

    /** Taps the entry of the dialog's list, then OK when asked. */
    private static void pick(int position, boolean ok) {
        // Always acts on the most recently shown dialog, so a dialog opened by a previous step
        // must already be closed or replaced.
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
        if (ok) {
            ok(dialog);
        }
    }

    /**
     * Only works for androidx AlertDialog; any other Dialog fails the cast.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills the first EditText in the latest dialog and confirms it.
     */
    private static void typeAndOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ok(dialog);
    }

    /** An order of table T1 sent with the scanned items, as stored. */
    private Order sentOrder(String code) {
        // The order is for table T1 (id 1) and is passed to the screen unsent.
        Order order = new Order();
        order.setTableName("T1");
        order.setTableId(1);
        OpOrderTakeActivity activity = start(order, false);
        scan(activity, code);
        activity.findViewById(R.id.btnSend).performClick();
        // The order that was just sent has the highest id, so it is loaded back from there with
        // its stored lines.
        return new MenuData(activity).loadOrder(Long.parseLong(text("SELECT MAX(id) FROM orders")));
    }

    /**
     * Returns the first column of the first row as text, which is why the queries join several
     * values with || into one string to compare.
     */
    private String text(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Builds one line by tap and taps a second, Tea, which opens its modifier popup, where Lemon
     * is picked. The scans then add two more Cola lines, so there are 4 groups and Cola's quantity
     * is 1 + 3 + 1 = 5, with Lemon as the child of group 1.
     */
    @Test
    public void itemsPickedByCategoryAndBarcodeAreSentStoredAndPrintedInTheKitchen() throws Exception {
        // The kitchen printer has to be set before the order is sent, so that sending yields
        // print-1.png.
        File kitchen = startPrinter(21, 4);
        Order order = new Order();
        order.setTableName("T1");
        order.setTableId(1);
        order.setPersonNum(2);
        OpOrderTakeActivity activity = start(order, false);

        tap(activity, R.id.gridview_category, 0);
        tap(activity, R.id.gridview_item, 0);
        tap(activity, R.id.gridview_category, 0);
        tap(activity, R.id.gridview_item, 1);
        pick(0, true);
        scan(activity, "111*3");
        scan(activity, "111*a");
        scan(activity, "999");
        assertEquals(activity.getString(R.string.msgNotFindItem), ShadowToast.getTextOfLatestToast());
        ExpandableListAdapter lines = ((ExpandableListView) activity.findViewById(R.id.expandableListView))
                .getExpandableListAdapter();
        assertEquals(4, lines.getGroupCount());
        assertEquals("Lemon", ((OrderModifier) lines.getChild(1, 0)).getModifierName());

        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("4", text("SELECT COUNT(*) FROM order_item i JOIN orders o ON o.id = i.order_id"
                + " WHERE o.table_name = 'T1'"));
        assertEquals("5", text("SELECT SUM(qty) FROM order_item WHERE item_name = 'Cola'"));
        assertEquals("1", text("SELECT COUNT(*) FROM order_modifier WHERE name = 'Lemon'"));
        assertTrue(printed(kitchen, 1));
        // After a successful send the screen closes itself.
        assertTrue(activity.isFinishing());
    }

    /** Taps the line: the lines being ordered take the tap on the row, the sent lines through the list. */
    private static void line(OpOrderTakeActivity activity, int position) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // Measures and lays out the list at exactly 400x600 px so that its rows exist as children.
        list.measure(1 << 30 | 400, 1 << 30 | 600);
        list.layout(0, 0, 400, 600);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
        if (!list.getChildAt(flat).performClick()) {
            list.performItemClick(list.getChildAt(flat), flat, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Selects a line, then presses the given action button, which only exists for the selected
     * line.
     */
    private static void button(OpOrderTakeActivity activity, int line, int id) {
        line(activity, line);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String shown(OpOrderTakeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The Tea line is cleared before sending, so the total is Cola 2.50 x 2 = $5.00. Once sent,
     * the price set to 3 and the 10% Staff discount give 2 x 3 x 0.1 = 0.60 off and 5.40.
     */
    @Test
    public void linesAreEditedBeforeSendingAndASentLineIsDiscountedOnlyWhenItsItemIsAndVoidedWithItsReason() {
        insert("discount", "reason", "Staff", "amount", 10, "percentage", 1);
        // The scans happen before recreate(), so the unsent lines must survive the activity being
        // rebuilt.
        ActivityController<OpOrderTakeActivity> controller = controller(new Order(), false);
        scan(controller.get(), "111");
        scan(controller.get(), "222");
        OpOrderTakeActivity activity = controller.recreate().get();
        button(activity, 0, R.id.menuItemQty);
        typeAndOk("2");
        button(activity, 0, R.id.menuKitchenNote);
        typeAndOk("no ice");
        button(activity, 1, R.id.menuModifier);
        pick(0, true);
        assertEquals("Lemon", ((OrderModifier) ((ExpandableListView) activity.findViewById(R.id.expandableListView))
                .getExpandableListAdapter().getChild(1, 0)).getModifierName());
        button(activity, 1, R.id.menuClear);
        assertEquals("$5.00", shown(activity, R.id.tvTotal));
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("2.0 no ice", text("SELECT qty || ' ' || remark FROM order_item"));

        OpOrderTakeActivity sent = start(new MenuData(activity).loadOrder(1), true);
        // For an order that has already been sent, the item picking panel is hidden.
        assertEquals(View.GONE, sent.findViewById(R.id.itemFragment).getVisibility());
        button(sent, 0, R.id.menuChangeItemPrice);
        typeAndOk("3");
        button(sent, 0, R.id.menuItemDiscount);
        pick(0, false);
        assertEquals("$5.40", shown(sent, R.id.tvTotal));
        assertEquals("3.0 0.6 5.4", text("SELECT price || ' ' || i.discount_amt || ' ' || amount FROM order_item i, orders"));
        // With Cola made undiscountable, a freshly opened copy of the order hides the discount
        // action for that line.
        db.execSQL("UPDATE item SET discountable = 0");
        OpOrderTakeActivity undiscountable = start(new MenuData(activity).loadOrder(1), true);
        line(undiscountable, 0);
        assertEquals(View.GONE, undiscountable.findViewById(R.id.menuItemDiscount).getVisibility());
        // The void runs on the earlier screen, whose line is still selected; the row with id 2 is
        // checked and the order amount drops to 0.
        button(sent, 0, R.id.menuVoidOrderItem);
        typeAndOk("spilled");
        assertEquals("1 spilled 2.0", text("SELECT status || ' ' || cancel_reason || ' ' || qty FROM order_item WHERE id = 2"));
        assertEquals("0", text("SELECT amount FROM orders"));
    }

    /**
     * Cola is given kitchen note group 2 and course 2, so only the group 2 note, "Less ice", is
     * offered at position 0, and the sent line carries the course named Main.
     */
    @Test
    public void aLineOffersItsItemsKitchenNotesAndStartsInItsCourse() {
        db.execSQL("UPDATE item SET kitchen_note_group_ids = '2', course_id = 2 WHERE name = 'Cola'");
        insert("kitchen_note", "group_id", 1, "name", "Other group");
        insert("kitchen_note", "group_id", 2, "name", "Less ice");
        OpOrderTakeActivity activity = start(new Order(), false);
        scan(activity, "111");
        button(activity, 0, R.id.menuKitchenNote);
        pick(0, false);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("Less ice Main", text("SELECT remark || ' ' || course_name FROM order_item"));
    }

    /**
     * The promotion gives 10% off Cola, enabled on every day and at every time, so the reopened
     * line shows 2.50 and -0.25. recreate() checks that the name survives rebuilding the screen.
     */
    @Test
    public void aSentLineKeepsItsPromotionsNameWhenReopened() {
        insert("promotion_discount", "name", "Cola ten", "enable", 1, "start_date", "2000-01-01", "end_date", "2999-12-31",
                "start_time", "00:00", "end_time", "23:59", "discount_type", 1, "promotion_type", 1, "amt_rate", 10,
                "days", "1111111", "item_ids", 1);
        OpOrderTakeActivity reopened = controller(sentOrder("111"), true).recreate().get();
        ExpandableListView list = reopened.findViewById(R.id.expandableListView);
        TextView line = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.tvLine);
        assertEquals("1 x Cola  2.50\n  Cola ten -0.25", line.getText().toString());
    }

    /**
     * Four Colas (10.00) and a Tea (2.00) make 12.00. The 10% discount takes 1.20; the 10% service
     * on 10.80 adds 1.08; GST at 10% applies only to Cola, whose base after discount is 9.00,
     * adding 0.90. That gives 12.00 - 1.20 + 1.08 + 0.90 = 12.78.
     */
    @Test
    public void totalsTakeTheDiscountServiceAndTheTaxesTheItemsCarry() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefTaxEnable", true)
                .putString("prefTax1", "10").putString("prefTax1Name", "GST").putBoolean("prefIsHideOrderInfo", false).apply();
        db.execSQL("UPDATE item SET tax1_id = 1 WHERE name = 'Cola'");
        Order order = new Order();
        order.setDiscountPercentage(10);
        order.setServicePercentage(10);
        OpOrderTakeActivity activity = start(order, false);
        scan(activity, "111*4");
        scan(activity, "222");
        assertEquals("GST: $0.90 $12.78", shown(activity, R.id.tvTax1Name) + " " + shown(activity, R.id.tvTax1)
                + " " + shown(activity, R.id.tvTotal));
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("12.0 1.2 1.08 0.9 9.0 12.78", text("SELECT sub_total || ' ' || discount_amt || ' ' || service_amt"
                + " || ' ' || tax1_amt || ' ' || tax1_total_amt || ' ' || amount FROM orders"));
    }

    /**
     * Four Colas make 10.00, and the fixed 2.00 discount leaves 8.00. The discount row and
     * subtotal row must show both before and after sending.
     */
    @Test
    public void aFixedOrderDiscountShowsItsLineAndTheSubtotalBeforeAndAfterSending() {
        Order order = new Order();
        order.setTableName("T1");
        order.setTableId(1);
        order.setDiscountAmt(2);
        order.setDiscountReason("Staff");
        OpOrderTakeActivity activity = start(order, false);
        scan(activity, "111*4");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDiscount).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSubtotal).getVisibility());
        assertEquals("$-2.00 $10.00 $8.00", shown(activity, R.id.tvDiscount) + " " + shown(activity, R.id.tvSubTotal)
                + " " + shown(activity, R.id.tvTotal));
        activity.findViewById(R.id.btnSend).performClick();
        OpOrderTakeActivity sent = start(new MenuData(activity).loadOrder(1), true);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.llSubtotal).getVisibility());
    }

    /**
     * Order 1 holds a Tea and order 2 a Cola; moving order 2's only line to order 1 leaves order 1
     * with 2 lines, and order 2's list is hidden behind the empty message.
     */
    @Test
    public void movingTheLastSentLineAwayLeavesNoRowBehindTheEmptyMessage() {
        sentOrder("222");
        OpOrderTakeActivity activity = start(sentOrder("111"), true);
        button(activity, 0, R.id.menuTransferOrderItem);
        pick(0, false);
        assertEquals("2", text("SELECT COUNT(*) FROM order_item WHERE order_id = 1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.expandableListView).getVisibility());
    }

    /**
     * Items are routed to printer 21, which starts only after both orders are sent, so the reprint
     * is print 1.
     */
    @Test
    public void aSentLineIsReprintedPutOnTableDuplicatedAndMovedThenTheOrderIsPaidOrGetsMoreItems() throws Exception {
        db.execSQL("UPDATE item SET printer_ids = '21'");
        sentOrder("222");
        Order order = sentOrder("111");
        File kitchen = startPrinter(21, 4);
        OpOrderTakeActivity activity = controller(order, true).recreate().get();
        button(activity, 0, R.id.menuReprintOrderItem);
        assertTrue(printed(kitchen, 1));
        button(activity, 0, R.id.menuOrderItemOnTable);
        assertEquals("4", text("SELECT status FROM order_item WHERE order_id = 2"));
        button(activity, 0, R.id.menuDuplicate);
        button(activity, 1, R.id.menuTransferOrderItem);
        pick(0, false);
        // Grouping by whether the line is Cola and ordering by count puts the Cola group first:
        // the original line is still in order 2 and its duplicate was moved to order 1, giving "2
        // 1".
        assertEquals("2 1", text("SELECT COUNT(*) || ' ' || SUM(order_id = 2) FROM order_item WHERE order_id = 1 OR order_id = 2"
                + " GROUP BY item_name = 'Cola' ORDER BY 1 DESC"));

        activity.findViewById(R.id.btnPayment).performClick();
        assertEquals("com.dormevo.ixvovex.OpOrderPaymentActivity",
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Adding to a sent order lets one more Tea be sent into the same order, so it ends with
        // the remaining Cola plus the new Tea.
        activity.findViewById(R.id.btnAddOrder).performClick();
        scan(activity, "222");
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("2", text("SELECT COUNT(*) FROM order_item WHERE order_id = 2"));
    }

    /**
     * The line served at the table is not printed again, so the second ticket holds only the new
     * Cola and is the same height as the first.
     */
    @Test
    public void aLineServedAtTheTableIsNotPrintedAgainWhenMoreItemsAreSent() throws Exception {
        File kitchen = startPrinter(21, 4);
        OpOrderTakeActivity activity = start(sentOrder("111"), true);
        button(activity, 0, R.id.menuOrderItemOnTable);
        activity.findViewById(R.id.btnAddOrder).performClick();
        scan(activity, "111");
        activity.findViewById(R.id.btnSend).performClick();
        assertTrue(printed(kitchen, 2));
        assertEquals(ImageIO.read(new File(kitchen, "print-1.png")).getHeight(),
                ImageIO.read(new File(kitchen, "print-2.png")).getHeight());
    }

    /**
     * Hold and course options are turned on through preferences before the screens start.
     */
    @Test
    public void keptOrderIsRetrievedAndItsLinesGetCoursesAndAreHeldThenSent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance());
        prefs.edit().putBoolean("prefHold", true).putBoolean("prefCourse", true).apply();
        OpOrderTakeActivity kept = start(new Order(), false);
        scan(kept, "111");
        menu(kept, R.id.menuKeep);
        assertEquals("1", text("SELECT COUNT(*) FROM orders WHERE kept = 1"));
        assertTrue(kept.isFinishing());

        OpOrderTakeActivity activity = start(new Order(), false);
        // Retrieving a kept order deletes its stored row, so the orders table is empty until the
        // next send.
        menu(activity, R.id.menuRetrieve);
        pick(0, false);
        assertEquals("0", text("SELECT COUNT(*) FROM orders"));
        scan(activity, "222");
        menu(activity, R.id.menuCourse);
        // The course dialog is captured first, because the picks inside it may show other dialogs
        // and make them the latest.
        Dialog courses = ShadowDialog.getLatestDialog();
        pick(0, false);
        pick(1, false);
        ok(courses);
        menu(activity, R.id.menuHold);
        pick(1, true);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("Cola Main 0,Tea  2", text("SELECT GROUP_CONCAT(item_name || ' ' || IFNULL(course_name, '') || ' ' || status)"
                + " FROM order_item"));

        // The held order is loaded as order 2; unholding its line leaves no line with status 2.
        OpOrderTakeActivity held = start(new MenuData(activity).loadOrder(2), false);
        menu(held, R.id.menuUnhold);
        pick(0, true);
        assertEquals("0", text("SELECT COUNT(*) FROM order_item WHERE status = 2"));
    }

    /**
     * Splitting two Colas by moving one to the right list gives two orders with qty 1 each. Moving
     * from T1 at pick 0 goes to T2, and the title follows. Combining into order 2 sets order 1's
     * status to 7 with remark "00002" and moves both lines to order 2.
     */
    @Test
    public void orderIsSplitInTwoMovedToAnotherTableCombinedAndVoided() {
        OpOrderTakeActivity activity = start(sentOrder("111*2"), false);
        menu(activity, R.id.menuSplit);
        Dialog split = ShadowDialog.getLatestDialog();
        ((ListView) split.findViewById(R.id.lvRight)).performItemClick(null, 0, 0);
        split.findViewById(R.id.btnDone).performClick();
        pick(0, false);
        assertEquals("1.0,1.0", text("SELECT GROUP_CONCAT(qty) FROM order_item"));
        assertEquals("2", text("SELECT COUNT(DISTINCT order_id) FROM order_item"));

        menu(activity, R.id.menuTransfer);
        pick(0, false);
        assertEquals("T2", text("SELECT table_name FROM orders WHERE id = 1"));
        assertEquals("T2", activity.getTitle().toString());

        menu(activity, R.id.menuCombine);
        pick(0, false);
        assertEquals("7 00002", text("SELECT status || ' ' || remark FROM orders WHERE id = 1"));
        assertEquals("2,2", text("SELECT GROUP_CONCAT(order_id) FROM order_item"));

        OpOrderTakeActivity other = start(new MenuData(activity).loadOrder(2), false);
        menu(other, R.id.menuVoid);
        ok(ShadowDialog.getLatestDialog());
        assertEquals("2 1,1", text("SELECT o.status || ' ' || GROUP_CONCAT(i.status) FROM orders o, order_item i"
                + " WHERE o.id = 2 AND i.order_id = 2"));
    }

    /**
     * Sending the two Colas is print 1 and the void ticket is print 2. The void report then shows
     * the admin user with the reason and 2 x 2.50 = $5.00.
     */
    @Test
    public void aVoidedOrderKeepsItsReasonAndAmountForTheVoidReportAndTheKitchenGetsItsVoid() throws Exception {
        File kitchen = startPrinter(21, 4);
        OpOrderTakeActivity activity = controller(sentOrder("111*2"), true).recreate().get();
        menu(activity, R.id.menuVoid);
        typeAndOk("Wrong table");
        assertTrue(printed(kitchen, 2));
        ReportVoidActivity report = Robolectric.buildActivity(ReportVoidActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = report.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("admin\nWrong table $5.00", ((TextView) row.findViewById(R.id.tvReason)).getText() + " "
                + ((TextView) row.findViewById(R.id.tvAmount)).getText());
    }

    /**
     * Dine-in with pick 1 places the T1 order on T2, keeping its single line and 5.0. Transferring
     * back at pick 0 lands on T1 with subtotal and amount unchanged.
     */
    @Test
    public void ordersMovedToAnotherTableKeepTheirLinesAndTotals() {
        Order order = new Order();
        order.setTableName("T1");
        order.setTableId(1);
        OpOrderTakeActivity activity = start(order, false);
        scan(activity, "111*2");
        activity.findViewById(R.id.btnDineIn).performClick();
        pick(1, false);
        assertEquals("T2 5.0 1", text("SELECT table_name || ' ' || amount || ' ' || COUNT(i.id) FROM orders o"
                + " JOIN order_item i ON o.id = i.order_id"));

        OpOrderTakeActivity placed = start(new MenuData(activity).loadOrder(1), true);
        placed.findViewById(R.id.btnAddOrder).performClick();
        menu(placed, R.id.menuTransfer);
        pick(0, false);
        assertEquals("T1 5.0 5.0", text("SELECT table_name || ' ' || sub_total || ' ' || amount FROM orders"));
    }

    /**
     * The slip printer at slot 7, type 7, shares the port of the slot 1 printer, so the bill and
     * the order slip land in one folder as prints 1 and 2.
     */
    @Test
    public void guestsAndWaiterAreChangedAndTheBillAndOrderSlipArePrinted() throws Exception {
        File folder = startPrinter(1, 1);
        PrinterService printers = new PrinterService(POSApp.getInstance());
        POSPrinterSetting slip = printers.getPrinter(7, 7);
        slip.setIp("127.0.0.1");
        slip.setPort(printers.getPrinter(1, 1).getPort());
        slip.setEnable(true);
        printers.savePrinter(slip);
        insert("user", "account", "bob", "password", "x", "role", 1);
        OpOrderTakeActivity activity = start(sentOrder("111"), true);

        activity.findViewById(R.id.menu_personNum).performClick();
        typeAndOk("4");
        activity.findViewById(R.id.menu_change_waiter).performClick();
        // Position 1 in the waiter list is the newly inserted user bob, who is then shown on the
        // button and in the order info line.
        pick(1, false);
        assertEquals("4 bob", text("SELECT person_num || ' ' || waiter_name FROM orders"));
        assertEquals("bob", ((TextView) activity.findViewById(R.id.menu_change_waiter)).getText().toString());
        assertEquals("Table T1 · Guests 4 · bob", shown(activity, R.id.tvOrderInfo));

        activity.findViewById(R.id.menu_print_receipt).performClick();
        assertTrue(printed(folder, 1));
        menu(activity, R.id.menuPrintOrder);
        assertTrue(printed(folder, 2));
    }
}
