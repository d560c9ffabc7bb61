/*
 * Drives the dine-in take-order screen's buttons and more-menu entries, one job per test, and
 * checks the effect in the database, the screen's state or print files. The helpers build the
 * screen from an Order intent and recreate it before use. They can fill a new order with two
 * drinks through the category and item grids, or store and reload an order as the table map opens
 * it. more() and pick() then walk the popups and dialogs. Printing tests start a local printer
 * process with printers() and count its files with prints().
 */
package com.dormevo.ixvovex;

import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.prints;
import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.storedOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

import data.MenuData;
import service.PrinterService;

/** The jobs of the dine-in order screen's buttons and more menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class TakeOrderJobsTest extends ScreenTestBase {

    /**
     * Only printers() sets this field, so it stays null in tests that print nothing, which
     * stopPrinter checks.
     */
    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private static TakeOrderActivity open(Order order, boolean ordered) {
        Intent intent = new Intent(POSApp.getInstance(), TakeOrderActivity.class)
                .putExtra("bundleOrder", (Parcelable) order).putExtra("isOrdered", ordered);
        ActivityController<TakeOrderActivity> controller =
                Robolectric.buildActivity(TakeOrderActivity.class, intent).setup().visible();
        // Every screen is recreated once before it is returned, so each job runs on an instance
        // rebuilt from its intent and saved state.
        controller.recreate();
        idle();
        return controller.get();
    }

    /** A new order on T1 with Cola and Juice picked. */
    private static TakeOrderActivity newOrder() {
        // The taps below take category position 0 and item positions 0 and 1, which are expected
        // to be this category's Cola and Juice.
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Cola", "price", 2.5);
        insert("item", "category_id", drinks, "name", "Juice", "price", 3);
        Order order = new Order();
        order.setTableId(1);
        order.setTableName("T1");
        TakeOrderActivity activity = open(order, false);
        for (int i = 0; i < 2; i++) {
            tap(activity, R.id.gridview_category, 0);
            tap(activity, R.id.gridview_item, i);
        }
        return activity;
    }

    private static void tap(TakeOrderActivity activity, int recyclerId, int position) {
        RecyclerView view = activity.findViewById(recyclerId);
        // Exact measure specs and a layout make the list bind a holder for the tapped position,
        // and idling lets the click's posted work finish.
        view.measure(1 << 30 | 1200, 1 << 30 | 800);
        view.layout(0, 0, 1200, 800);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Picks the item of the more menu (it must be offered). */
    private static void more(TakeOrderActivity activity, int id) {
        activity.findViewById(R.id.menu_more).performClick();
        idle();
        // The more menu opens in its own window rather than a dialog. The window manager's hidden
        // getWindowViews is called through reflection, and the last, newest root is searched for
        // its list.
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        ListView list = OpOrderTakeActivityTest.find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by menu item id rather than position, so the menu's order does
            // not matter, and an id the screen does not offer ends in the AssertionError.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("not in the menu");
    }

    /** Taps the entry of the latest dialog's list, then OK when asked. */
    private static void pick(int position, boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The click passes no view and id 0, so only the position reaches the list's listener.
        OpOrderTakeActivityTest.find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, position, 0);
        idle();
        if (ok) {
            button(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** The order stored with Cola 2 and Tea 1 on T1, as the table map opens it. */
    private static TakeOrderActivity stored() {
        // Two tables give transfer somewhere to move to, and the transfer test expects T2 to end
        // up as table_id 2.
        insert("dining_table", "table_group_id", 1, "name", "T1");
        insert("dining_table", "table_group_id", 1, "name", "T2");
        Order order = storedOrder();
        order.setTableId(1);
        order.setOrderNum("7");
        // The order is written with submitOrder and read back by its id with loadOrder, so the
        // screen gets the order as it was stored.
        new MenuData(POSApp.getInstance()).submitOrder(order);
        return open(new MenuData(POSApp.getInstance()).loadOrder(order.getId()), true);
    }

    @Test
    public void keepThenRetrieve() {
        TakeOrderActivity activity = newOrder();
        more(activity, R.id.menuKeep);
        // Keep stores the order flagged kept together with both its lines, and the screen closes.
        assertEquals(1, number("SELECT COUNT(*) FROM orders WHERE kept = 1 AND table_name = 'T1'"), 0);
        assertEquals(2, number("SELECT COUNT(*) FROM order_item"), 0);
        assertTrue(activity.isFinishing());

        // The retrieve screen starts from an empty Order. Picking the first kept order removes its
        // orders row, and sending writes both lines under an order with kept 0.
        activity = open(new Order(), false);
        more(activity, R.id.menuRetrieve);
        pick(0, false);
        assertEquals(0, number("SELECT COUNT(*) FROM orders"), 0);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(2, number("SELECT COUNT(*) FROM order_item i JOIN orders o ON o.id = i.order_id WHERE o.kept = 0"), 0);
    }

    @Test
    public void holdThenUnhold() {
        // prefHold is set before the screen opens, and the test relies on it for the hold entry
        // that more() must find.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefHold", true).apply();
        TakeOrderActivity activity = newOrder();
        more(activity, R.id.menuHold);
        // The first entry is held and confirmed. After sending, Cola's line carries status 2, the
        // value the unhold check counts.
        pick(0, true);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(2, number("SELECT status FROM order_item WHERE item_name = 'Cola'"), 0);

        // This reopens the order the test expects as id 1, as already ordered, so unhold works on
        // stored lines.
        activity = open(new MenuData(activity).loadOrder(1), true);
        more(activity, R.id.menuUnhold);
        pick(0, true);
        assertEquals(0, number("SELECT COUNT(*) FROM order_item WHERE status = 2"), 0);
    }

    @Test
    public void courses() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefCourse", true).apply();
        TakeOrderActivity activity = newOrder();
        more(activity, R.id.menuCourse);
        Dialog courses = ShadowDialog.getLatestDialog();
        // Two list taps leave the course dialog open, as asserted, and its OK button applies the
        // choice before sending.
        pick(1, false);
        pick(2, false);
        assertTrue(courses.isShowing());
        ((androidx.appcompat.app.AlertDialog) courses).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(1, number("SELECT COUNT(*) FROM order_item WHERE item_name = 'Juice' AND course_name = 'Dessert'"), 0);
    }

    @Test
    public void split() {
        TakeOrderActivity activity = stored();
        more(activity, R.id.menuSplit);
        Dialog split = ShadowDialog.getLatestDialog();
        ((ListView) split.findViewById(R.id.lvRight)).performItemClick(null, 0, 0);
        split.findViewById(R.id.btnDone).performClick();
        idle();
        pick(1, false);
        assertEquals(2, number("SELECT COUNT(DISTINCT order_id) FROM order_item WHERE item_name = 'Cola'"), 0);
        assertEquals(1, number("SELECT COUNT(*) FROM order_item WHERE order_id = 2"), 0);
        assertEquals(1, activity.getCurrentOrder().getOrderItems().size());
    }

    @Test
    public void transferCombineAndVoid() {
        TakeOrderActivity activity = stored();
        more(activity, R.id.menuTransfer);
        // Transfer takes the first offered table, expected to be T2, and both the title and the
        // stored table_id follow the move.
        pick(0, false);
        assertEquals("T2", activity.getTitle().toString());
        assertEquals(2, number("SELECT table_id FROM orders WHERE table_name = 'T2'"), 0);

        // This creates a second open order, whose id the queries below use.
        Order other = storedOrder();
        more(activity, R.id.menuCombine);
        pick(0, false);
        // Combining folds the screen's order into the other one, which ends with 4 lines: its own
        // 2 plus the 2 moved. No other order stays at status 0, and the screen closes.
        assertEquals(4, number("SELECT COUNT(*) FROM order_item WHERE order_id = " + other.getId()), 0);
        assertEquals(0, number("SELECT COUNT(*) FROM orders WHERE status = 0 AND id != " + other.getId()), 0);
        assertTrue(activity.isFinishing());

        activity = open(new MenuData(activity).loadOrder(other.getId()), true);
        more(activity, R.id.menuVoid);
        // Void asks for confirmation, and after OK the order's status is 2.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, number("SELECT status FROM orders WHERE id = " + other.getId()), 0);
    }

    /** The printer slots (21+ kitchen) at the printer stand-in, which writes its prints to the folder. */
    private File printers(int... slots) throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // This blocks until the process reports its port on its first line.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        PrinterService printers = new PrinterService(POSApp.getInstance());
        for (int slot : slots) {
            POSPrinterSetting setting = printers.getPrinter(slot, slot > 20 ? 4 : slot);
            setting.setIp("127.0.0.1");
            setting.setPort(Integer.parseInt(line.replace("listening ", "")));
            setting.setEnable(true);
            printers.savePrinter(setting);
        }
        return folder;
    }

    @Test
    public void anOrderBackFromTwoPartPaymentsKeepsBothWhenSaved() {
        Order order = storedOrder();
        order.setTableId(1);
        // Two payments of 2 each exist only in memory. Changing the guest count saves the order,
        // and both payments must come out as rows in order_payment.
        for (String method : new String[] {"Cash", "Card"}) {
            com.dormevo.pos.bean.OrderPayment payment = new com.dormevo.pos.bean.OrderPayment();
            payment.setPaymentMethodName(method);
            payment.setAmount(2);
            order.getOrderPayments().add(payment);
        }
        TakeOrderActivity activity = open(order, true);
        activity.findViewById(R.id.menu_personNum).performClick();
        idle();
        OpOrderTakeActivityTest.find(dialog().getWindow().getDecorView(), EditText.class).setText("3");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, number("SELECT COUNT(*) FROM order_payment WHERE order_id = " + order.getId()), 0);
    }

    @Test
    public void guestCountAndPrints() throws Exception {
        // Slots 1 and 7 are enabled. Counts are cumulative for the one folder: 1 after the
        // receipt, and 2 once the order print follows.
        File folder = printers(1, 7);
        TakeOrderActivity activity = stored();
        activity.findViewById(R.id.menu_personNum).performClick();
        idle();
        OpOrderTakeActivityTest.find(dialog().getWindow().getDecorView(), EditText.class).setText("4");
        button(DialogInterface.BUTTON_POSITIVE);
        // stored() writes a single order, so the query needs no filter.
        assertEquals(4, number("SELECT person_num FROM orders"), 0);

        assertTrue(activity.findViewById(R.id.menu_print_receipt).isShown());
        activity.findViewById(R.id.menu_print_receipt).performClick();
        assertEquals(1, prints(folder, 1));
        more(activity, R.id.menuPrintOrder);
        assertEquals(2, prints(folder, 2));
    }

    @Test
    public void newOrderStaysOnTheTakeOrderScreen() {
        TakeOrderActivity activity = stored();
        more(activity, R.id.menuNewOrder);
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TakeOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T1", ((Order) next.getParcelableExtra("bundleOrder")).getTableName());
    }

    @Test
    public void itemTimesOfASentOrderAreShownAndHidden() {
        TakeOrderActivity activity = stored();
        // The entry toggles: the first call puts today's date into the line text and the second
        // removes it.
        more(activity, R.id.menuShowTime);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tvLine).contains(datetime.DateUtil.getCurrentDate()));
        more(activity, R.id.menuShowTime);
        assertFalse(text(activity.getWindow().getDecorView(), R.id.tvLine).contains(datetime.DateUtil.getCurrentDate()));
    }

    @Test
    public void sentLinesPrintAsNewLinesAHeldLineStaysBackAndADeliveryPrintsOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefHold", true).apply();
        // Only kitchen slot 21 is enabled, so the dine-in ticket and the delivery ticket land in
        // the same folder.
        File folder = printers(21);
        TakeOrderActivity activity = newOrder();
        more(activity, R.id.menuHold);
        pick(0, true);
        // Sending prints one ticket. In kds_item, the held Cola line stays at status 2 while Juice
        // goes in at 0.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(1, prints(folder, 1));
        assertEquals(2, number("SELECT status FROM kds_item WHERE item_name = 'Cola'"), 0);
        assertEquals(0, number("SELECT status FROM kds_item WHERE item_name = 'Juice'"), 0);

        // The delivery screen is started the way the table map starts it, with item position 1
        // added and sent.
        TakeOrderDeliveryActivity delivery = TakeOrderScreensTest.fromTableMap(R.id.menu_delivery,
                TakeOrderDeliveryActivity.class).get();
        OpOrderOtherScreensTest.item(delivery, 1);
        delivery.findViewById(R.id.btnSend).performClick();
        assertEquals(2, prints(folder, 2));
        // The half-second wait gives a late duplicate print time to arrive, and the count must
        // still be 2.
        Thread.sleep(500);
        assertEquals(2, prints(folder, 2));
        assertEquals(0, number("SELECT status FROM kds_item WHERE order_id = " + delivery.getOrder().getId()), 0);
    }

    @Test
    public void kitchenTicketOfAnOrderNotYetSentPrints() throws Exception {
        File folder = printers(21);
        TakeOrderActivity activity = newOrder();
        // The kitchen ticket prints even though the order has not been sent yet.
        more(activity, R.id.menuPrintKitchen);
        assertEquals(1, prints(folder, 1));
    }
}
