/*
 * Drives the floor screen of the point-of-sale app under Robolectric and checks the flows that
 * start from it: opening table orders, turning shared text into a takeout order, listing and
 * retrying failed prints, the end-of-day checklist, and the reservation, delivery and unpaid order
 * lists. Each test seeds database rows with insert, builds screens through floor or
 * Robolectric.buildActivity, and reads results from started intents, views, dialogs and SQL
 * counts. Threads and posted work are drained with idle after every action. Some tests also draw
 * the screen to a PNG under target/ with picture.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.fragment.EndOfDayFragment;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import service.PrinterService;

/**
 * Native graphics mode makes draw() in picture render real pixels. The qualifiers fix the 1024x768
 * dp screen that layouts are chosen for and that pictures are drawn at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderTableActivityTest extends ScreenTestBase {

    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /** The floor screen as the main menu starts it, with two groups of tables. */
    private ActivityController<OpOrderTableActivity> floor(Intent intent) {
        // The tests refer to these tables as table_id 1 (T1) and 3 (P1), which holds when the rows
        // get ids 1 to 3 in insertion order.
        long main = insert("table_group", "name", "Main");
        long patio = insert("table_group", "name", "Patio");
        insert("dining_table", "table_group_id", main, "name", "T1");
        insert("dining_table", "table_group_id", main, "name", "T2");
        insert("dining_table", "table_group_id", patio, "name", "P1");
        // With no intent, the screen starts the way the main menu starts it: the click on
        // btnTables is captured as the next started intent and reused here.
        if (intent == null) {
            MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
            menu.findViewById(R.id.btnTables).performClick();
            intent = shadowOf(menu).getNextStartedActivity();
        }
        ActivityController<OpOrderTableActivity> controller = Robolectric.buildActivity(OpOrderTableActivity.class, intent)
                .setup().visible();
        idle();
        return controller;
    }

    private static GridView grid(OpOrderTableActivity activity) {
        GridView grid = OpOrderTakeActivityTest.find(activity.findViewById(R.id.leftFragment), GridView.class);
        // 1 << 30 is the EXACTLY mode of a measure spec, so the grid is measured and laid out at
        // exactly 1000x600. Without a layout pass, getChildAt would return no cells.
        grid.measure(1 << 30 | 1000, 1 << 30 | 600);
        grid.layout(0, 0, 1000, 600);
        return grid;
    }

    private static String cell(OpOrderTableActivity activity, int position) {
        return ((TextView) grid(activity).getChildAt(position)).getText().toString();
    }

    @Test
    public void tablesByGroupOpenTheirOrders() throws Exception {
        long open = insert("orders", "order_type", 0, "status", 0, "table_id", 1, "table_name", "T1", "person_num", 2,
                "amount", 12, "invoice_num", "A1");
        insert("orders", "order_type", 0, "status", 0, "table_id", 3, "table_name", "P1", "person_num", 1, "amount", 3);
        ActivityController<OpOrderTableActivity> controller = floor(null);
        OpOrderTableActivity activity = controller.get();
        // A cell shows the table name, then the guest count and the amount with two decimals, from
        // the open order on that table.
        assertEquals("T1\n2 guests · 12.00", cell(activity, 0));
        picture(activity.getWindow().getDecorView(), "table");

        // An occupied table reopens its existing order with isOrdered true. An empty one, T2,
        // starts the take screen with a new order that carries only the table name and isOrdered
        // false.
        grid(activity).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(open, ((Order) started.getParcelableExtra("bundleOrder")).getId());
        assertTrue(started.getBooleanExtra("isOrdered", false));
        grid(activity).getChildAt(1).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpOrderTakeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T2", ((Order) started.getParcelableExtra("bundleOrder")).getTableName());
        assertFalse(started.getBooleanExtra("isOrdered", true));

        pick(activity.findViewById(R.id.menu_more), R.id.menuPayInOut);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("feature.payinout"));
        // Choosing entry 1 of the group popup switches the grid to Patio. The recreate that
        // follows checks that the choice and the toolbar label both survive the activity being
        // rebuilt.
        pick(activity.findViewById(R.id.menu_table_group), 1);
        assertEquals("P1\n1 guests · 3.00", cell(controller.get(), 0));
        controller.recreate();
        idle();
        assertEquals("P1\n1 guests · 3.00", cell(controller.get(), 0));
        assertEquals("Patio", ((TextView) controller.get().findViewById(R.id.menu_table_group)).getText().toString());
    }

    @Test
    public void sharedTextOpensTakeoutWithItsItems() {
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Tea", "price", 2.0);
        insert("item", "category_id", drinks, "name", "Box", "price", 1.0);
        // The share intent is aimed directly at the floor screen, so floor starts it with this
        // intent instead of going through the main menu.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "2xTea\nBox")
                .setClass(POSApp.getInstance(), OpOrderTableActivity.class);
        OpOrderTableActivity activity = floor(share).get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dormevo.ixvovex.OpOrderTakeoutActivity", started.getComponent().getClassName());
        Order order = started.getParcelableExtra("bundleOrder");
        // Order type 1 marks takeout here; the seeded dine-in orders use 0.
        assertEquals(1, order.getOrderType());
        // The takeout screen hosts the same item picking as the dine-in one.
        OpOrderTakeActivity takeout = OpOrderTakeActivityTest.controller(order, false).recreate().get();
        assertEquals(2, takeout.getOrderItems().size());
        assertEquals("Box", takeout.getOrderItems().get(1).getItemName());
        assertEquals("Tea", takeout.getOrderItems().get(0).getItemName());
        // "2xTea" gives Tea a quantity of 2, and the plain line "Box" gives Box its own entry. The
        // items keep the order in which they appear in the text.
        assertEquals(2, takeout.getOrderItems().get(0).getQty(), 0);
    }

    @Test
    public void failedPrintsAreListedAndRetried() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // The first print therefore fails with a refused connection.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(port);
        setting.setEnable(true);
        OpOrderTableActivity activity = floor(null).get();
        View printList = activity.findViewById(R.id.menu_print_list);
        // The print list button stays hidden while there are no failed jobs.
        assertEquals(View.GONE, printList.getVisibility());

        new PrinterService(activity).print(setting, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Printing runs off the main thread, so this polls for up to 5 s (100 x 50 ms) until the
        // job is recorded as failed. The extra sleep and idle let the screen react to it.
        for (int i = 0; i < 100 && PrinterService.getFailedJobs().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        idle();
        assertEquals(View.VISIBLE, printList.getVisibility());
        assertTrue(text(dialog().getWindow().getDecorView(), android.R.id.message).contains("Connection refused"));

        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java",
                String.valueOf(port), folder.getPath()).redirectErrorStream(true).start();
        // Blocks until the printer process writes its first line or ends, so the retry is not sent
        // before that output appears.
        new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        printList.performClick();
        idle();
        ListView jobs = OpOrderTakeActivityTest.find(dialog().getWindow().getDecorView(), ListView.class);
        assertEquals(1, jobs.getAdapter().getCount());
        // Confirming the dialog resends the listed job. The test then waits up to 5 s for the stub
        // to write print-1.png into the folder. Once the job has gone through, the button is
        // hidden again.
        button(AlertDialog.BUTTON_POSITIVE);
        for (int i = 0; i < 100 && !new File(folder, "print-1.png").exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();
        assertTrue(new File(folder, "print-1.png").exists());
        assertEquals(View.GONE, printList.getVisibility());
    }

    @Test
    public void endOfDayWaitsForPaymentThenClosesTheDay() throws Exception {
        long open = insert("orders", "order_type", 0, "status", 0, "table_id", 1, "amount", 5);
        android.preference.PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefUseEndOfDayReport", true).commit();
        // Registering these package names makes the pay in/out and company report add-ons appear
        // installed to the package manager.
        for (String feature : new String[] {"payinout", "companyreport"}) {
            PackageInfo addOn = new PackageInfo();
            addOn.packageName = "com.dormevo.ixvovex.feature." + feature;
            shadowOf(POSApp.getInstance().getPackageManager()).installPackage(addOn);
        }
        ActivityController<OpOrderTableActivity> controller = floor(null);
        pick(controller.get().findViewById(R.id.menu_more), R.id.menuEndOfDay);
        checklist(((EndOfDayFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog")).getView());
        // Recreating the activity checks that the EndOfDayFragment, found again by its "dialog"
        // tag, keeps all three passed marks.
        OpOrderTableActivity activity = controller.recreate().get();
        idle();
        View eod = ((EndOfDayFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        for (int passed : new int[] {R.id.ivPassTrial, R.id.ivPassOrderNumber, R.id.ivPassCashCloseOut}) {
            assertEquals(View.VISIBLE, eod.findViewById(passed).getVisibility());
        }
        // The report stays disabled while the order seeded above is still unpaid.
        assertFalse(eod.findViewById(R.id.btnActionReport).isEnabled());
        picture(eod.getRootView(), "end_of_day");

        eod.findViewById(R.id.btnActionCloseOrder).performClick();
        assertEquals(OpOrderUnpaidActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A cash payment is added and every order is marked status 1. The refresh button then
        // re-reads the state before the checklist is repeated.
        insert("order_payment", "order_id", open, "payment_name", "Cash", "amount", 5);
        POSApp.getInstance().getDatabase().getWritableDatabase().execSQL("UPDATE orders SET status = 1");
        eod.findViewById(R.id.ivRefresh).performClick();
        checklist(eod);
        assertTrue(eod.findViewById(R.id.btnActionReport).isEnabled());
        eod.findViewById(R.id.btnActionReport).performClick();
        assertEquals(ReportListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        eod.findViewById(R.id.btnCloseDay).performClick();
        idle();
        button(AlertDialog.BUTTON_POSITIVE);
        // LIKE with the current date followed by % matches a close_time on today at any time of
        // day. Exactly one closed operation period is expected.
        assertEquals(1, number("SELECT COUNT(*) FROM operation_time WHERE close_time LIKE '"
                + datetime.DateUtil.getCurrentDate() + "%'"), 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msgEndDay)));
    }

    /** Acknowledges the trial, starts the order numbers again and closes out the drawer. */
    private void checklist(View eod) {
        eod.findViewById(R.id.btnActionTrial).performClick();
        eod.findViewById(R.id.btnActionOrderNumber).performClick();
        eod.findViewById(R.id.btnActionCashCloseOut).performClick();
        idle();
        // Only the last step's mark is checked here; the end-of-day test checks all three after
        // recreation.
        assertEquals(View.VISIBLE, eod.findViewById(R.id.ivPassCashCloseOut).getVisibility());
    }

    @Test
    public void reservationsDeliveriesAndUnpaidOrdersListAndOpen() throws Exception {
        // An order of type 2 with invoice D1 must be the first entry in both the delivery list and
        // the unpaid list below.
        insert("orders", "order_type", 2, "status", 0, "invoice_num", "D1", "customer_name", "Ann", "amount", 9);
        ActivityController<MgrReservationActivity> reservations = Robolectric.buildActivity(MgrReservationActivity.class)
                .setup().visible();
        reservations.get().findViewById(R.id.btnAdd).performClick();
        idle();
        // The reservation dialog's first EditText takes the name Bob.
        OpOrderTakeActivityTest.find(dialog().getWindow().getDecorView(), android.widget.EditText.class).setText("Bob");
        button(AlertDialog.BUTTON_POSITIVE);
        reservations.recreate();
        ListView list = reservations.get().findViewById(R.id.lvList);
        assertTrue(((String) list.getAdapter().getItem(0)).contains("Bob (0)"));
        picture(reservations.get().getWindow().getDecorView(), "reservations");
        // Tapping the reservation and confirming the dialog removes it, which leaves the
        // reservation table empty.
        list.performItemClick(null, 0, 0);
        idle();
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, number("SELECT COUNT(*) FROM reservation"), 0);

        for (Class<? extends android.app.Activity> screen : List.of(OpDeliveryManageActivity.class, OpOrderUnpaidActivity.class)) {
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
            ListView orders = activity.findViewById(R.id.lvList);
            assertTrue(((String) orders.getAdapter().getItem(0)).startsWith("D1"));
            orders.performItemClick(null, 0, 0);
            Order opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bundleOrder");
            assertEquals("D1", opened.getInvoiceNum());
        }
    }

    /** Opens a popup by its button and chooses the entry of the id. */
    private static void pick(View button, int id) {
        button.performClick();
        idle();
        // Lists every window's root view through reflection. The popup opened by the click was
        // added last, so its ListView is searched.
        List<View> roots = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        ListView list = OpOrderTakeActivityTest.find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their menu item id, not by position. Every entry whose id
            // equals the one passed in is clicked.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    static void picture(View root, String name) throws Exception {
        // The size is clamped to at least 1x1, because createBitmap rejects a zero width or
        // height, as on a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The PNG is written to target/ under the working directory, named after the screen it
        // shows.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
