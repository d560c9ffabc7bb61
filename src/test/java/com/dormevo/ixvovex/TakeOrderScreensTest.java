/*
 * Tests the tab, delivery, quick-service and retail take-order screens as the table map's buttons
 * start them, capturing each started intent with fromTableMap and building the target from it. A
 * @Before method seeds one category with Cola at 2.5 and table T1, and each test switches on
 * optional features through preferences. Results between screens are handed across by hand with
 * receiveResult, or by building the next activity from a recorded intent. Printing goes to a local
 * printer process whose output files are read back.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import service.PrinterService;

/** The tab, delivery, quick-service and retail take-order screens as the table map starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class TakeOrderScreensTest extends ScreenTestBase {

    /**
     * Only the retail test starts this process, so it stays null elsewhere, which stopPrinter
     * checks.
     */
    private Process printer;

    @Before
    public void menu() {
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Cola", "price", 2.5);
        insert("dining_table", "table_group_id", 1, "name", "T1");
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private static void pref(String key) {
        // commit() writes synchronously, so the flag is stored before the screen under test reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean(key, true).commit();
    }

    /** The screen a button of the table map starts, started with that intent. */
    static <T extends Activity> ActivityController<T> fromTableMap(int button, Class<T> screen) {
        // The map's click is only recorded as an intent. The intent is checked against the
        // expected class and then used to build that screen, so every extra the map adds reaches
        // the screen.
        TableListActivity map = Robolectric.buildActivity(TableListActivity.class).setup().get();
        map.findViewById(button).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible();
    }

    private static void pick(int position) {
        ListView list = OpOrderOtherScreensTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Unlike the other pick helpers, this one passes the row view itself along with the
        // position.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    private static void more(Activity activity, int id) {
        OpOrderOtherScreensTest.menu(activity, R.id.menu_more, id);
    }

    private static void item(Activity activity, int position) {
        OpOrderOtherScreensTest.item(activity, position);
    }

    @Test
    public void tabOrderTakesTheChosenRewardMemberWhoRedeemsAGift() throws Exception {
        pref("prefAskCustomer");
        // Ann has 50 points under a reward member type and the gift costs 30, so redeeming leaves
        // 20, and the log records -30 with 20 remaining.
        long type = insert("member_type", "name", "Gold", "is_reward", 1);
        long ann = insert("customer", "name", "Ann", "member_type_id", type, "reward_point", 50);
        insert("member_gift", "name", "Free cake", "reward_point", 30, "enable", 1, "item_id", 0);
        ActivityController<TakeOrderActivity> controller = fromTableMap(R.id.menu_tab, TakeOrderActivity.class);
        TakeOrderActivity activity = controller.get();
        // The tab button yields order type 3. With prefAskCustomer set, the customer chooser is
        // open at once, and its first entry is Ann.
        assertEquals(3, activity.getOrder().getOrderType());
        pick(0);
        assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.menu_customer));
        View redeem = activity.findViewById(R.id.menu_redeemGift);
        assertEquals(View.VISIBLE, redeem.getVisibility());
        redeem.performClick();
        idle();
        pick(0);
        assertEquals(20, number("SELECT reward_point FROM customer"), 0.001);
        assertEquals(-30, number("SELECT reward_point FROM member_reward_log WHERE remaining_reward_point = 20"), 0.001);
        // Recreation must keep the customer and the redeemed gift before Cola is added to the new
        // instance.
        controller.recreate();
        activity = controller.get();
        item(activity, 0);
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(ann, number("SELECT customer_id FROM orders WHERE order_type = 3 AND customer_name = 'Ann'"), 0.001);
        // Two lines summing to 2.5, with Cola at 2.5, means the gift line is stored at no price.
        assertEquals(2.5, number("SELECT SUM(price) FROM order_item"), 0.001);
        assertEquals(2, number("SELECT COUNT(*) FROM order_item"), 0.001);
    }

    @Test
    public void aNewCustomerAddedFromTheChooserComesBackAsTheOrdersCustomer() {
        pref("prefAskCustomer");
        insert("customer", "name", "Ann");
        TakeOrderActivity activity = fromTableMap(R.id.menu_tab, TakeOrderActivity.class).get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        // The chooser's neutral button starts the customer detail screen for a result, with
        // request code 6.
        idle();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, add.requestCode);
        OpCustomerDetailActivity detail = Robolectric.buildActivity(OpCustomerDetailActivity.class, add.intent).setup().get();
        idle();
        ((EditText) detail.findViewById(R.id.etName)).setText("Bob");
        ((EditText) detail.findViewById(R.id.etPhone)).setText("777");
        detail.findViewById(R.id.btnSave).performClick();
        // The detail screen's result code and intent are fed back to the tab screen by hand,
        // because separately built activities do not exchange results.
        shadowOf(activity).receiveResult(add.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertEquals("Bob", text(activity.getWindow().getDecorView(), R.id.menu_customer));
    }

    @Test
    public void deliveryOrderIsSentThenItsArriveTimeIsChangedButNotToAnEarlierOne() throws Exception {
        // The delivery screen is recreated before the item is added, so the order started by the
        // map must survive recreation.
        TakeOrderDeliveryActivity activity = fromTableMap(R.id.menu_delivery, TakeOrderDeliveryActivity.class)
                .recreate().get();
        item(activity, 0);
        activity.findViewById(R.id.btnSend).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, number("SELECT order_type FROM orders"), 0.001);

        Intent intent = new Intent(POSApp.getInstance(), TakeOrderDeliveryActivity.class).putExtra("isOrdered", true)
                .putExtra("bundleOrder", (Parcelable) activity.getOrder());
        activity = Robolectric.buildActivity(TakeOrderDeliveryActivity.class, intent).setup().visible().get();
        // The loop tries 2020 first and then 2099, each on 2 January, since DatePicker months
        // count from 0. The date's OK is followed by a second dialog whose OK applies the change.
        // 2020 is refused with the errorTimeEarlier toast and nothing is stored, while 2099 is
        // stored.
        for (int year : new int[] {2020, 2099}) {
            more(activity, R.id.menuChangeArrivedTime);
            Dialog date = ShadowDialog.getLatestDialog();
            OpOrderOtherScreensTest.find(date.getWindow().getDecorView(), DatePicker.class).updateDate(year, 0, 2);
            ((android.app.AlertDialog) date).getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
            if (year == 2020) {
                assertEquals(activity.getString(R.string.errorTimeEarlier), ShadowToast.getTextOfLatestToast());
                assertEquals(0, number("SELECT COUNT(delivery_arrive_date) FROM orders"), 0.001);
            }
        }
        // substr takes the first four characters, the year.
        assertEquals(2099, number("SELECT substr(delivery_arrive_date, 1, 4) FROM orders"), 0.001);
    }

    @Test
    public void quickServiceOrderGoesToATableNumberToPaymentWithItsWaiterAndToDeliveryWithItsLines() throws Exception {
        ActivityController<TakeOrderQuickServiceActivity> controller =
                fromTableMap(R.id.menu_takeout, TakeOrderQuickServiceActivity.class);
        // The screen is recreated, T1 is picked as the first table, and a second recreation must
        // still show T1 on the button and in the order.
        TakeOrderQuickServiceActivity activity = controller.recreate().get();
        item(activity, 0);
        activity.findViewById(R.id.btnTable).performClick();
        pick(0);
        activity = controller.recreate().get();
        assertEquals("T1", text(activity.getWindow().getDecorView(), R.id.btnTable));
        assertEquals("T1", activity.getOrder().getTableName());

        activity.findViewById(R.id.btnPay).performClick();
        ShadowActivity.IntentForResult payment = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
        // Pay starts PaymentActivity for a result with code 7, carrying the order with waiter name
        // "admin".
        assertEquals(7, payment.requestCode);
        assertEquals("admin", ((Order) payment.intent.getParcelableExtra("bundleOrder")).getWaiterName());

        // A fresh quick-service screen covers the delivery path. Request code 10 opens the
        // delivery customer screen, and its Save starts OpOrderTakeDeliveryActivity. Sending from
        // there stores the Cola line under order type 2.
        activity = fromTableMap(R.id.menu_takeout, TakeOrderQuickServiceActivity.class).get();
        item(activity, 0);
        activity.findViewById(R.id.btnDelivery).performClick();
        ShadowActivity.IntentForResult delivery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OpOrderDeliveryCustomerActivity.class.getName(), delivery.intent.getComponent().getClassName());
        assertEquals(10, delivery.requestCode);
        OpOrderDeliveryCustomerActivity customer = Robolectric.buildActivity(OpOrderDeliveryCustomerActivity.class,
                delivery.intent).setup().get();
        ((EditText) customer.findViewById(R.id.customerTel)).setText("555");
        ((EditText) customer.findViewById(R.id.customerName)).setText("Ann");
        ((EditText) customer.findViewById(R.id.etAddress1)).setText("1 Main St");
        customer.findViewById(R.id.btnSave).performClick();
        OpOrderTakeDeliveryActivity screen = Robolectric.buildActivity(OpOrderTakeDeliveryActivity.class,
                shadowOf(customer).getNextStartedActivityForResult().intent).setup().visible().get();
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(1, number("SELECT COUNT(*) FROM order_item i JOIN orders o ON o.id = i.order_id"
                + " WHERE o.order_type = 2 AND i.item_name = 'Cola'"), 0.001);
    }

    @Test
    public void retailOrderLooksUpAQrCodeAndOpensTheDrawer() throws Exception {
        pref("prefBarcodeScanner");
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        // Only slot 1 with type 1 is enabled, so the drawer command arrives as the first file,
        // print-1.bin.
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);

        ActivityController<TakeOrderRetailActivity> controller = Robolectric.buildActivity(TakeOrderRetailActivity.class,
                new Intent(POSApp.getInstance(), TakeOrderRetailActivity.class)).setup().visible();
        controller.recreate();
        TakeOrderRetailActivity activity = controller.get();
        item(activity, 0);
        activity.findViewById(R.id.menu_quick_search).performClick();
        // The scanner is never run: its intent is captured and answered with RESULT_OK and a
        // SCAN_RESULT extra, and the lookup dialog's field must then show that text.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-123"));
        idle();
        View result = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("QR-123", OpOrderOtherScreensTest.find(result, EditText.class).getText().toString());

        activity.findViewById(R.id.menu_drawer).performClick();
        File kick = new File(folder, "print-1.bin");
        // The test polls every 50 ms for up to about 10 seconds for the drawer file, then checks
        // only its first byte.
        for (int i = 0; i < 200 && !kick.exists(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0x1B, Files.readAllBytes(kick.toPath())[0]);
    }

    @Test
    public void quickPayPaysTheOrderExactlyInCash() {
        pref("prefQuickPay");
        Order order = OpOrderPaymentActivityTest.storedOrder();
        Intent intent = new Intent(POSApp.getInstance(), TakeOrderActivity.class).putExtra("isOrdered", true)
                .putExtra("bundleOrder", (Parcelable) order);
        TakeOrderActivity activity = Robolectric.buildActivity(TakeOrderActivity.class, intent).setup().visible().get();
        activity.findViewById(R.id.menu_pay_exactly).performClick();
        idle();
        // Quick pay closes the order at status 1 with today's end_time, records a paid_amt of 7
        // for the order's amount, and closes the screen.
        assertEquals(1, number("SELECT status FROM orders WHERE id = " + order.getId() + " AND end_time LIKE '"
                + datetime.DateUtil.getCurrentDate() + "%'"), 0.001);
        assertEquals(7, number("SELECT paid_amt FROM order_payment WHERE order_id = " + order.getId()), 0.001);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickServiceMoreMenuOpensTheEndOfDayChecklistAndTheStaffReport() throws Exception {
        pref("prefUseEndOfDayReport");
        TakeOrderQuickServiceActivity activity = fromTableMap(R.id.menu_takeout, TakeOrderQuickServiceActivity.class).get();
        more(activity, R.id.menuEndOfDay);
        // The checklist is a fragment tagged "dialog" in the support fragment manager, and its
        // view must be shown.
        View checklist = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertTrue(checklist.isShown());
        OpOrderTableActivityTest.picture(checklist.getRootView(), "takeorder_end_of_day");

        more(activity, R.id.menuReportStaff);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportListActivity.class.getName(), report.getComponent().getClassName());
        // The staff report opens ReportListActivity with bundleReportType 1; getIntExtra's default
        // of 0 would show if the extra were absent.
        assertEquals(1, report.getIntExtra("bundleReportType", 0));
    }
}
