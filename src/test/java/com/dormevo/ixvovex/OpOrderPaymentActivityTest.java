package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderPaymentActivityTest extends ScreenTestBase {

    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /** The receipt printer is a LAN printer stand-in; returns the folder it keeps prints in. */
    private File startPrinter() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);
        return folder;
    }

    /** The images the printer stand-in received, once it has the expected count (or after 10 s). */
    static int prints(File folder, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && folder.list((dir, name) -> name.endsWith(".png")).length < expected; i++) {
            Thread.sleep(50);
        }
        return folder.list((dir, name) -> name.endsWith(".png")).length;
    }

    /** A dine-in order of Cola 2 x 2.50 and Tea 2.00, stored as the order screen stores it. */
    static Order storedOrder() {
        Order order = new Order();
        order.setOrderType(0);
        order.setTableName("T1");
        order.setPersonNum(2);
        order.setId(insert("orders", "order_type", 0, "status", 0, "table_name", "T1", "person_num", 2,
                "invoice_num", "0001", "sub_total", 7.0, "amount", 7.0));
        line(order, "Cola", 2, 2.5);
        line(order, "Tea", 1, 2.0);
        order.setSubTotal(7);
        order.setAmount(7);
        return order;
    }

    static void line(Order order, String name, double qty, double price) {
        OrderItem item = new OrderItem();
        item.setItemName(name);
        item.setQty(qty);
        item.setPrice(price);
        item.setOrderId(order.getId());
        item.setId(insert("order_item", "order_id", order.getId(), "item_name", name, "qty", qty, "price", price,
                "status", 0));
        order.getOrderItems().add(item);
    }

    static ActivityController<OpOrderPaymentActivity> controller(Order order) {
        Intent intent = new Intent(POSApp.getInstance(), OpOrderPaymentActivity.class)
                .putExtra("bundleOrder", (Parcelable) order);
        ActivityController<OpOrderPaymentActivity> controller =
                Robolectric.buildActivity(OpOrderPaymentActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    static void method(Activity activity, String name) {
        ViewGroup methods = activity.findViewById(R.id.paymentMethodLayout);
        for (int i = 0; i < methods.getChildCount(); i++) {
            TextView view = methods.getChildAt(i).findViewById(R.id.btnPaymentMethod);
            if (view.getText().toString().equals(name)) {
                view.performClick();
                idle();
            }
        }
    }

    @Test
    public void payByCardThenCashWithChangeStoresPaidAndPrints() throws Exception {
        File folder = startPrinter();
        Order order = storedOrder();
        OpOrderPaymentActivity activity = controller(order).get();
        assertEquals("$7.00", text(activity.getWindow().getDecorView(), R.id.tvTotal));
        View detail = activity.findViewById(R.id.leftFragment);
        assertEquals("Tea", text(((ViewGroup) detail.findViewById(R.id.layoutItems)).getChildAt(1), R.id.valName));
        assertEquals("$7.00", text(detail, R.id.tvTotal));

        press(activity, R.id.number0, R.id.btnPay);
        assertEquals(activity.getString(R.string.errorZero), ShadowToast.getTextOfLatestToast());

        method(activity, "Card");
        press(activity, R.id.number3, R.id.btnPay);
        assertEquals("$3.00", text(activity.getWindow().getDecorView(), R.id.tvPaid));
        assertEquals(0, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));

        method(activity, "Cash");
        press(activity, R.id.number1, R.id.number0);
        assertEquals("$6.00", text(activity.getWindow().getDecorView(), R.id.tvChange));
        press(activity, R.id.btnPay);

        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(1, (int) number("SELECT status" + id));
        assertEquals(1, (int) number("SELECT end_time IS NOT NULL" + id));
        assertEquals(3, number("SELECT amount FROM order_payment WHERE payment_name = 'Card'"), 0.001);
        assertEquals(4, number("SELECT amount FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        assertEquals(6, number("SELECT change_amt FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        assertEquals(1, prints(folder, 1));
        assertTrue(activity.isFinishing());
    }

    /** Picks a row of the shown list dialog. */
    static void pick(int row) {
        dialog().getListView().performItemClick(null, row, 0);
        idle();
    }

    static void type(String value) {
        EditText input = find(dialog().getWindow().getDecorView(), EditText.class);
        input.setText(value);
        button(AlertDialog.BUTTON_POSITIVE);
    }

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

    @Test
    public void discountTaxModeSurchargeGratuityAndUndo() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefTaxEnable", true)
                .putString("prefTax1Name", "GST").putString("prefTax1", "10").putBoolean("prefGratuityEnable", true).apply();
        insert("discount", "reason", "Staff", "amount", 10, "percentage", 1);
        insert("service_fee", "name", "Service", "amount", 10, "percentage", 1);
        Order order = storedOrder();
        ActivityController<OpOrderPaymentActivity> controller = controller(order);
        OpOrderPaymentActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        press(activity, R.id.menu_discount);
        pick(1);
        assertEquals("$6.93", text(root, R.id.tvTotal));
        assertEquals(6.93, number("SELECT amount FROM orders WHERE id = " + order.getId()), 0.001);
        press(activity, R.id.menu_tax);
        pick(2);
        assertEquals("$6.30", text(root, R.id.tvTotal));
        press(activity, R.id.menu_subcharge);
        pick(1);
        assertEquals("$6.93", text(root, R.id.tvTotal));
        press(activity, R.id.menu_gratuity);
        type("10");
        assertEquals("$7.62", text(root, R.id.tvTotal));

        press(activity, R.id.menu_email);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(" - Receipt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        press(activity, R.id.number5, R.id.btnPay);
        assertEquals(1, (int) number("SELECT COUNT(*) FROM order_payment"));
        controller.recreate();
        activity = controller.get();
        idle();
        press(activity, R.id.menu_undoPayment);
        pick(0);
        assertEquals(0, (int) number("SELECT COUNT(*) FROM order_payment"));
        assertEquals("$0.00", text(activity.getWindow().getDecorView(), R.id.tvPaid));
    }

    @Test
    public void splitIntoTwoChecksThenPayTheFirst() {
        Order order = storedOrder();
        line(order, "Soup", 1, 4.0);
        line(order, "Cake", 1, 3.0);
        OpOrderPaymentActivity activity = controller(order).get();
        press(activity, R.id.menu_split);
        Intent split = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<OpOrderSplitActivity> splitScreen =
                Robolectric.buildActivity(OpOrderSplitActivity.class, split).setup().visible();
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_split_equal);
        idle();
        RecyclerView checks = splitScreen.get().findViewById(R.id.recyclerView);
        checks.measure(1 << 30 | 1000, 1 << 30 | 700);
        checks.layout(0, 0, 1000, 700);
        assertEquals(2, checks.getAdapter().getItemCount());
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_clean_split);
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_add_split);
        idle();
        checks.layout(0, 0, 1000, 700);
        ViewGroup first = (ViewGroup) checks.findViewHolderForAdapterPosition(0).itemView;
        first.getChildAt(1).performClick();
        pick(0);
        checks.layout(0, 0, 1000, 700);
        first = (ViewGroup) checks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1  Cake  $3.00", ((TextView) first.getChildAt(3)).getText().toString());
        first.getChildAt(3).performClick();
        pick(1);
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_save_split);
        assertEquals(7.5, number("SELECT amount FROM orders WHERE id = " + order.getId()), 0.001);
        assertEquals(6.5, number("SELECT amount FROM orders WHERE id != " + order.getId()), 0.001);

        shadowOf(activity).receiveResult(split, Activity.RESULT_OK, shadowOf(splitScreen.get()).getResultIntent());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        OpOrderPaymentActivity firstCheck = Robolectric.buildActivity(OpOrderPaymentActivity.class, restarted)
                .setup().visible().get();
        idle();
        assertEquals("$7.50", text(firstCheck.getWindow().getDecorView(), R.id.tvTotal));
        press(firstCheck, R.id.btnExact, R.id.btnPay);
        assertEquals(1, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));
        assertEquals(0, (int) number("SELECT status FROM orders WHERE id != " + order.getId()));
    }

    @Test
    public void payLaterNeedsACustomer() {
        insert("customer", "name", "Ann", "tel", "555", "member_type_id", 1);
        long cola = insert("item", "category_id", 1, "name", "Cola", "price", 2.5, "member_price1", 2.0);
        Order order = storedOrder();
        order.getOrderItems().get(0).setItemId(cola);
        OpOrderPaymentActivity activity = controller(order).get();
        press(activity, R.id.menu_payLater);
        assertEquals(activity.getString(R.string.emptyCustomer),
                text(dialog().getWindow().getDecorView(), android.R.id.message));
        button(AlertDialog.BUTTON_POSITIVE);

        press(activity, R.id.btnCustomer);
        pick(0);
        assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.btnCustomer));
        assertEquals("$6.00", text(activity.getWindow().getDecorView(), R.id.tvTotal));
        press(activity, R.id.menu_payLater);
        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(5, (int) number("SELECT status" + id));
        try (android.database.Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT customer_name" + id, null)) {
            assertTrue(c.moveToFirst() && "Ann".equals(c.getString(0)));
        }
    }

    @Test
    public void sellTopUpAndPayWithAGiftCard() throws Exception {
        File folder = startPrinter();
        Order order = storedOrder();
        OpOrderPaymentActivity activity = controller(order).get();
        method(activity, activity.getString(R.string.lbGiftCard));
        type("G1");
        type("20");
        button(AlertDialog.BUTTON_NEUTRAL);
        type("5");
        assertEquals(25, number("SELECT balance FROM gift_card WHERE card_number = 'G1'"), 0.001);
        button(AlertDialog.BUTTON_POSITIVE);

        assertEquals(18, number("SELECT balance FROM gift_card WHERE card_number = 'G1'"), 0.001);
        assertEquals(3, (int) number("SELECT COUNT(*) FROM gift_card_log"));
        assertEquals(1, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));
        assertEquals(7, number("SELECT amount FROM order_payment WHERE payment_name = 'Gift card'"), 0.001);
        assertEquals(3, prints(folder, 3));

        OpGiftCardListActivity cards = Robolectric.buildActivity(OpGiftCardListActivity.class).setup().visible().get();
        ListView list = find(cards.getWindow().getDecorView(), ListView.class);
        assertEquals("G1   $18.00", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(3, dialog().getListView().getCount());
    }

    @Test
    public void listPayLaterOrdersAndExport() {
        long id = insert("orders", "order_type", 0, "status", 5, "invoice_num", "0009", "customer_name", "Ann",
                "end_time", "2026-01-02 10:00", "amount", 12.5);
        insert("order_item", "order_id", id, "item_name", "Soup", "qty", 1, "price", 12.5, "status", 0);
        OpOrderPayLaterActivity activity = Robolectric.buildActivity(OpOrderPayLaterActivity.class).setup().visible().get();
        idle();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        assertEquals("0009   Ann   2026-01-02 10:00   $12.50", list.getAdapter().getItem(0));
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) export.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        list.performItemClick(null, 0, 0);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        OpOrderPaymentActivity payment = Robolectric.buildActivity(OpOrderPaymentActivity.class, pay).setup().get();
        idle();
        press(payment, R.id.btnExact, R.id.btnPay);
        assertEquals(1, (int) number("SELECT status FROM orders WHERE id = " + id));
    }

    @Test
    public void moreMenuReachesTheInvoiceIds() {
        OpOrderPaymentActivity activity = controller(storedOrder()).get();
        OpOrderOtherScreensTest.menu(activity, R.id.menu_more, R.id.menuCustomerTool);
        type("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEInvoiceCustomerId).getVisibility());
    }
}
