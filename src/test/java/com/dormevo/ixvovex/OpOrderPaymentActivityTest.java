/*
 * Tests the payment screen together with the hand-off from the order screen, splitting, the
 * pay-later list, gift cards and the receipt list, under Robolectric with native graphics on a
 * wide layout. Orders are stored as rows, by storedOrder directly or by taxedOrder through
 * OrderTotals and MenuData, and controller opens the payment screen on one. press, method, pick
 * and type drive the keypad, the payment-method buttons and dialogs, idling the main looper after
 * each step. Results are read back with SQL through value, number and stored. Receipts are checked
 * as PNG files that a separate Java process writes once startPrinter has pointed printer 1,1 at
 * it. Many helpers are static because other test classes call them.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertArrayEquals;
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

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.settings.OrderTotals;
import data.MenuData;
import service.OrderReportService;
import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderPaymentActivityTest extends ScreenTestBase {

    /**
     * Set by startPrinter, and null in tests that never print.
     */
    private Process printer;

    /**
     * Runs after every test, so a printer process never outlives the test that started it.
     */
    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /** The receipt printer is a LAN printer stand-in; returns the folder it keeps prints in. */
    File startPrinter() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // Blocks until the process writes its first line, which ends with the port it bound after
        // being given port 0.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        // Printer 1,1 gets the local address and port and is enabled. The save stores it where
        // printing screens will find it.
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);
        return folder;
    }

    /** The images the printer stand-in received, once it has the expected count (or after 10 s). */
    static int prints(File folder, int expected) throws InterruptedException {
        // Only names ending .png count. The loop stops as soon as expected files exist, so the
        // returned count is lower on a 10 s time-out and may be higher if more arrived.
        for (int i = 0; i < 200 && folder.list((dir, name) -> name.endsWith(".png")).length < expected; i++) {
            Thread.sleep(50);
        }
        return folder.list((dir, name) -> name.endsWith(".png")).length;
    }

    /** A dine-in order of Cola 2 x 2.50 and Tea 2.00, stored as the order screen stores it. */
    static Order storedOrder() {
        // The object mirrors the row: its id comes from insert, and sub total and amount are 7.0,
        // that is 2 x 2.50 + 2.00.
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

    /** Soup 4.50 carrying tax 1 and Lemonade 3.25 without, GST 10 %, sent on T1 as the order screens store it. */
    static Order taxedOrder() {
        // apply updates the preferences in memory at once, so screens built afterwards see GST at
        // 10 and gratuity enabled.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefTaxEnable", true)
                .putString("prefTax1Name", "GST").putString("prefTax1", "10").putBoolean("prefGratuityEnable", true).apply();
        Order order = new Order();
        order.setTableName("T1");
        order.setPersonNum(2);
        order.setWaiterName("admin");
        // Each row is name, price, tax1_id and member_price1. Member prices 4 and 3 replace the
        // prices once a member customer is chosen.
        for (String[] row : new String[][] {{"Soup", "4.5", "1", "4"}, {"Lemonade", "3.25", "0", "3"}}) {
            OrderItem item = new OrderItem();
            item.setItemId(insert("item", "category_id", 1, "name", row[0], "price", row[1], "tax1_id", row[2],
                    "member_price1", row[3]));
            item.setItemName(row[0]);
            item.setQty(1);
            item.setPrice(Double.parseDouble(row[1]));
            item.setTax1Id(Integer.parseInt(row[2]));
            order.getOrderItems().add(item);
        }
        // Totals are computed before submitOrder so the stored row has its amounts. 4.50 + 3.25 =
        // 7.75, plus 10 % of the taxed 4.50, 0.45, gives 8.20.
        OrderTotals.calculate(order, order.getOrderItems());
        new MenuData(POSApp.getInstance()).submitOrder(order);
        // Reloaded by the id submitOrder set, so callers get the order as it was stored.
        return new MenuData(POSApp.getInstance()).loadOrder(order.getId());
    }

    /** The stored amount, taxes and the sum of the payments of the order, to the cent. */
    static String stored(Order order) {
        // printf rounds each value to two decimals. The payment sum is a subquery per order id, so
        // several payments add up to one figure.
        return value("SELECT printf('%.2f %.2f %.2f', amount, tax1_amt, (SELECT SUM(amount) FROM order_payment"
                + " WHERE order_id = o.id)) FROM orders o WHERE id = " + order.getId());
    }

    /**
     * Reads the first column of the first row as text. A query with no rows throws, because
     * getString fails on a cursor that is not on a row.
     */
    static String value(String sql) {
        try (android.database.Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Needs an order that already has its id. It inserts an order_item row with status 0 and adds
     * a matching object. Quantity and price are kept as given, including fractions.
     */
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

    /**
     * Puts the order in as bundleOrder and idles after setup, so the screen's posted work has run
     * before the test reads it.
     */
    static ActivityController<OpOrderPaymentActivity> controller(Order order) {
        Intent intent = new Intent(POSApp.getInstance(), OpOrderPaymentActivity.class)
                .putExtra("bundleOrder", (Parcelable) order);
        ActivityController<OpOrderPaymentActivity> controller =
                Robolectric.buildActivity(OpOrderPaymentActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    /**
     * Clicks each id in turn and advances the main looper one second after each, so runnables a
     * click delays also fire before the next press.
     */
    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Clicks every payment-method button whose label equals name. An unknown name clicks nothing.
     */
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
        // Child 1 of the detail's item list is Tea, the second line storedOrder adds.
        assertEquals("Tea", text(((ViewGroup) detail.findViewById(R.id.layoutItems)).getChildAt(1), R.id.valName));
        assertEquals("$7.00", text(detail, R.id.tvTotal));

        // A tender of 0 is refused with errorZero.
        press(activity, R.id.number0, R.id.btnPay);
        assertEquals(activity.getString(R.string.errorZero), ShadowToast.getTextOfLatestToast());

        method(activity, "Card");
        // Card pays 3.00, which leaves the order at status 0.
        press(activity, R.id.number3, R.id.btnPay);
        assertEquals("$3.00", text(activity.getWindow().getDecorView(), R.id.tvPaid));
        assertEquals(0, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));

        method(activity, "Cash");
        // Keys 1 then 0 tender 10 in cash against the 4.00 left, so the change is 6.00.
        press(activity, R.id.number1, R.id.number0);
        assertEquals("$6.00", text(activity.getWindow().getDecorView(), R.id.tvChange));
        press(activity, R.id.btnPay);

        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(1, (int) number("SELECT status" + id));
        assertEquals(1, (int) number("SELECT end_time IS NOT NULL" + id));
        // The card row stores 3 and the cash row stores 4, the part it settled, with change 6 kept
        // beside it.
        assertEquals(3, number("SELECT amount FROM order_payment WHERE payment_name = 'Card'"), 0.001);
        assertEquals(4, number("SELECT amount FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        assertEquals(6, number("SELECT change_amt FROM order_payment WHERE payment_name = 'Cash'"), 0.001);
        // One receipt image arrives, and the screen finishes after the full payment.
        assertEquals(1, prints(folder, 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReprintFromTheSalesReceiptsIsThePaymentsReceiptMarkedAsAReprint() throws Exception {
        File folder = startPrinter();
        // A 10 % discount, a 5 % service fee and a customer, chosen below at rows 1, 1 and 0 of
        // their lists, plus a typed delivery fee of 3, so the receipt carries more than plain
        // lines.
        insert("discount", "reason", "Staff", "amount", 10, "percentage", 1);
        insert("service_fee", "name", "Service", "amount", 5, "percentage", 1);
        insert("customer", "name", "Eve", "tel", "555", "address1", "1 Elm St");
        Order order = storedOrder();
        order.setOrderType(2);
        order.setInvoiceNum("0001");
        OpOrderPaymentActivity activity = controller(order).get();
        press(activity, R.id.menu_discount);
        pick(1);
        press(activity, R.id.menu_subcharge);
        pick(1);
        press(activity, R.id.menu_delivery_fee);
        type("3");
        press(activity, R.id.btnCustomer);
        pick(0);
        // Exact tenders the whole amount, and one print arrives.
        press(activity, R.id.btnExact, R.id.btnPay);
        assertEquals(1, prints(folder, 1));

        ActivityController<ReceiptListActivity> list = Robolectric.buildActivity(ReceiptListActivity.class).setup();
        // Recreated before the row click, so the receipt list is used as rebuilt.
        list.recreate();
        ((ListView) list.get().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Confirming the dialog sends the second image.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, prints(folder, 2));
        String[] images = folder.list((dir, name) -> name.endsWith(".png"));
        // Sorting the names puts the image that arrived first, the paid receipt, at index 0 and
        // the reprint at 1.
        Arrays.sort(images);
        BufferedImage paid = ImageIO.read(new File(folder, images[0]));
        BufferedImage reprint = ImageIO.read(new File(folder, images[1]));
        // the same receipt with one line more, the reprint mark, above the end that both share
        int shift = reprint.getHeight() - paid.getHeight();
        int top = 0;
        // Counts the rows that are equal from the top. The assertions need the reprint to be
        // taller and this shared head to exceed half the paid receipt.
        while (top < paid.getHeight() && Arrays.equals(row(paid, top), row(reprint, top))) {
            top++;
        }
        assertTrue(shift > 0 && top > paid.getHeight() / 2);
        for (int y = top; y < paid.getHeight(); y++) {
            assertArrayEquals(row(paid, y), row(reprint, y + shift));
        }
    }

    /**
     * One full-width row of packed ARGB pixels, the unit that receipts are compared in.
     */
    private static int[] row(BufferedImage image, int y) {
        return image.getRGB(0, y, image.getWidth(), 1, null, 0, image.getWidth());
    }

    @Test
    public void theOrderScreensTotalIsShownPaidPartlyWithoutASplitAndStored() {
        Order order = taxedOrder();
        // The order screen opened on the stored order must show the same 8.20 the payment screen
        // shows.
        OpOrderTakeActivity orderScreen = OpOrderTakeActivityTest.start(order, true);
        assertEquals("$8.20", text(orderScreen.getWindow().getDecorView(), R.id.tvTotal));
        orderScreen.findViewById(R.id.btnPayment).performClick();
        // The payment screen is built from the intent the order screen started for a result.
        Intent pay = shadowOf(orderScreen).getNextStartedActivityForResult().intent;
        ActivityController<OpOrderPaymentActivity> controller = Robolectric.buildActivity(OpOrderPaymentActivity.class, pay)
                .setup().visible();
        idle();
        OpOrderPaymentActivity activity = controller.get();
        assertEquals("$8.20", text(activity.getWindow().getDecorView(), R.id.tvTotal));

        // Keys 4, point, 1, 9 pay 4.19 and leave 4.01. After that partial payment the split entry
        // is hidden, and stays hidden after recreate.
        press(activity, R.id.number4, R.id.btnPoint, R.id.number1, R.id.number9, R.id.btnPay);
        assertEquals(View.GONE, activity.findViewById(R.id.menu_split).getVisibility());
        activity = controller.recreate().get();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_split).getVisibility());
        press(activity, R.id.btnExact, R.id.btnPay);
        // Amount 8.20, tax 0.45, and payments 4.19 + 4.01 = 8.20.
        assertEquals("8.20 0.45 8.20", stored(order));
        assertEquals(4.19, number("SELECT MAX(amount) FROM order_payment"), 0);
        String today = datetime.DateUtil.getCurrentDate();
        // Today's report lists the paid order with the tax name GST kept on it.
        Order receipt = new OrderReportService(activity).getOrders(1, today + " 00:00", today + " 23:59", -1).get(0);
        assertEquals("GST", receipt.getTax1Name());
    }

    @Test
    public void theOrderScreenAnOrderIsPaidFromClosesOnceItIsPaid() {
        // The order screen is recreated before paying, so its result handling must work from a
        // rebuilt activity.
        OpOrderTakeActivity orderScreen = OpOrderTakeActivityTest.controller(taxedOrder(), true).recreate().get();
        orderScreen.findViewById(R.id.btnPayment).performClick();
        Intent pay = shadowOf(orderScreen).getNextStartedActivityForResult().intent;
        OpOrderPaymentActivity activity = Robolectric.buildActivity(OpOrderPaymentActivity.class, pay).setup().visible().get();
        idle();
        press(activity, R.id.btnExact, R.id.btnPay);
        // The payment screen's result code and intent are handed back to the order screen by hand.
        shadowOf(orderScreen).receiveResult(pay, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue(orderScreen.isFinishing());
    }

    /** Picks a row of the shown list dialog. */
    static void pick(int row) {
        dialog().getListView().performItemClick(null, row, 0);
        idle();
    }

    /**
     * Fills the first EditText of the latest dialog and presses its positive button.
     */
    static void type(String value) {
        EditText input = find(dialog().getWindow().getDecorView(), EditText.class);
        input.setText(value);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search that returns the first view of the type, root first. Returns null when
     * none is found.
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

    @Test
    public void discountTaxModeSurchargeAndGratuityAreRoundedAndKeptWithThePaymentUndone() {
        // A 10 % discount and a 10 % service fee, each chosen at row 1 of its list.
        insert("discount", "reason", "Staff", "amount", 10, "percentage", 1);
        insert("service_fee", "name", "Service", "amount", 10, "percentage", 1);
        Order order = taxedOrder();
        ActivityController<OpOrderPaymentActivity> controller = controller(order);
        OpOrderPaymentActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        String id = " FROM orders WHERE id = " + order.getId();

        press(activity, R.id.menu_discount);
        pick(1);
        // 0.78 is 10 % of the 7.75 of lines rounded to the cent. 7.75 - 0.78 leaves 6.97, so the
        // other 0.41 of 7.38 is tax.
        assertEquals("$7.38", text(root, R.id.tvTotal));
        assertEquals("0.78 7.38", value("SELECT discount_amt || ' ' || amount" + id));
        press(activity, R.id.menu_tax);
        pick(2);
        // With the tax option at row 2, the total drops by those 0.41 to 6.97.
        assertEquals("$6.97", text(root, R.id.tvTotal));
        press(activity, R.id.menu_subcharge);
        pick(1);
        // The service fee is 10 % of 6.97, which is 0.697 and is stored as 0.7, raising the amount
        // to 7.67.
        assertEquals("0.7 7.67", value("SELECT service_amt || ' ' || amount" + id));
        press(activity, R.id.menu_gratuity);
        type("10");
        // The gratuity is 10 % of 7.67, which is 0.767 or 0.77, giving 8.44.
        assertEquals("$8.44", text(root, R.id.tvTotal));

        press(activity, R.id.menu_email);
        // The email is a chooser that wraps the mail intent under EXTRA_INTENT. The body must
        // contain the 8.44 total.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(" - Receipt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("TOTAL: 8.44\n"));
        // With a tender of 5, the payment row records 4.23 of the bill plus the whole 0.77
        // gratuity.
        press(activity, R.id.number5, R.id.btnPay);
        assertEquals("4.23 4.23 0.77 Gratuity", value("SELECT amount || ' ' || paid_amt || ' ' || gratuity_amt || ' '"
                + " || gratuity_name FROM order_payment"));
        controller.recreate();
        activity = controller.get();
        idle();
        // Undo, done after recreate, removes the only payment chosen at row 0, and the paid label
        // returns to 0.00.
        press(activity, R.id.menu_undoPayment);
        pick(0);
        assertEquals(0, (int) number("SELECT COUNT(*) FROM order_payment"));
        assertEquals("$0.00", text(activity.getWindow().getDecorView(), R.id.tvPaid));
    }

    @Test
    public void discountedLinesVoidedOrRefundedKeepTheDashAndTheMinus() {
        Order order = storedOrder();
        for (OrderItem line : order.getOrderItems()) {
            line.setDiscountAmt(0.5);
        }
        order.getOrderItems().get(0).setStatus(1);
        order.getOrderItems().get(1).setStatus(5);
        ViewGroup lines = controller(order).get().findViewById(R.id.layoutItems);
        assertEquals("- |-$1.50", ((TextView) lines.getChildAt(0).findViewById(R.id.valPrice)).getText() + "|"
                + ((TextView) lines.getChildAt(1).findViewById(R.id.valPrice)).getText());
    }

    @Test
    public void splitIntoTwoChecksThenPayTheFirst() {
        Order order = storedOrder();
        // Soup at 4.00 with tax1 and Cake at 3.00 join the 7.00 order, 14.00 in all. The order
        // number 7 is checked later on the new check.
        line(order, "Soup", 1, 4.0);
        line(order, "Cake", 1, 3.0);
        order.getOrderItems().get(2).setTax1Id(1);
        order.setOrderNum("7");
        OpOrderPaymentActivity activity = controller(order).get();
        press(activity, R.id.menu_split);
        Intent split = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<OpOrderSplitActivity> splitScreen =
                Robolectric.buildActivity(OpOrderSplitActivity.class, split).setup().visible();
        // Splitting equally gives two checks. The recreate that follows shows they survive a
        // rebuild.
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_split_equal);
        idle();
        splitScreen.recreate();
        RecyclerView checks = splitScreen.get().findViewById(R.id.recyclerView);
        // An exact 1000 by 700 measure and layout make the view holders exist. The layout is
        // repeated after each change so the holders are current.
        checks.measure(1 << 30 | 1000, 1 << 30 | 700);
        checks.layout(0, 0, 1000, 700);
        assertEquals(2, checks.getAdapter().getItemCount());
        // Clearing and then adding a split leaves check 0 to be filled by hand.
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_clean_split);
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_add_split);
        idle();
        checks.layout(0, 0, 1000, 700);
        ViewGroup first = (ViewGroup) checks.findViewHolderForAdapterPosition(0).itemView;
        // Child 1 of the check opens a list, and its row 0 puts Cake on the check, shown in child
        // 3. Clicking child 3 then opens a second list, answered at row 1.
        first.getChildAt(1).performClick();
        pick(0);
        checks.layout(0, 0, 1000, 700);
        first = (ViewGroup) checks.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1  Cake  $3.00", ((TextView) first.getChildAt(3)).getText().toString());
        first.getChildAt(3).performClick();
        pick(1);
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_save_split);
        // The split leaves 7.50 on the original order and 6.50 on the new one, 14.00 together. The
        // new order keeps number 7, and Soup keeps tax1_id 1.
        assertEquals(7.5, number("SELECT amount FROM orders WHERE id = " + order.getId()), 0.001);
        assertEquals(6.5, number("SELECT amount FROM orders WHERE id != " + order.getId()), 0.001);
        assertEquals("7 1", value("SELECT order_num || ' ' || (SELECT tax1_id FROM order_item WHERE item_name = 'Soup')"
                + " FROM orders WHERE id != " + order.getId()));

        // Handing back the split result restarts payment for the original order, now at 7.50.
        shadowOf(activity).receiveResult(split, Activity.RESULT_OK, shadowOf(splitScreen.get()).getResultIntent());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        OpOrderPaymentActivity firstCheck = Robolectric.buildActivity(OpOrderPaymentActivity.class, restarted)
                .setup().visible().get();
        idle();
        assertEquals("$7.50", text(firstCheck.getWindow().getDecorView(), R.id.tvTotal));
        press(firstCheck, R.id.btnExact, R.id.btnPay);
        // Only the paid check's status changes, and the other stays at 0.
        assertEquals(1, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));
        assertEquals(0, (int) number("SELECT status FROM orders WHERE id != " + order.getId()));
    }

    @Test
    public void aCheckOfALineSplitInThreeShowsAndPrintsItsQuantityAsTheSplitScreen() throws Exception {
        File folder = startPrinter();
        // First a third of a line at 6.00 each, 2.00 in all, shown as 0.33, and then a whole line
        // at 2.00.
        for (double qty : new double[] {1.0 / 3, 1}) {
            Order order = new Order();
            order.setId(insert("orders", "order_type", 0, "status", 0, "table_name", "T1", "invoice_num", "0001"));
            line(order, "Iced lemon tea, mint", qty, 2 / qty);
            // Recreated, so the quantity text is checked after a rebuild.
            ActivityController<OpOrderPaymentActivity> controller = controller(order).recreate();
            idle();
            OpOrderPaymentActivity activity = controller.get();
            View detail = ((ViewGroup) activity.findViewById(R.id.layoutItems)).getChildAt(0);
            assertEquals(qty == 1 ? "1" : "0.33", text(detail, R.id.valNum));
            press(activity, R.id.btnExact, R.id.btnPay);
        }
        // Both receipts are printed. Sorting the names puts the third's receipt first.
        assertEquals(2, prints(folder, 2));
        String[] receipts = folder.list((dir, name) -> name.endsWith(".png"));
        Arrays.sort(receipts);
        // the check's receipt is as tall as a whole tea's: its quantity takes no second line
        assertEquals(ImageIO.read(new File(folder, receipts[1])).getHeight(),
                ImageIO.read(new File(folder, receipts[0])).getHeight());
    }

    @Test
    public void payLaterNeedsACustomerAndTheMemberPricedOrderIsPaidLaterAtItsPrices() {
        // A customer with member_type_id 1, so taxedOrder's member prices apply once she is
        // chosen.
        insert("customer", "name", "Ann", "tel", "555", "member_type_id", 1);
        Order order = taxedOrder();
        OpOrderPaymentActivity activity = controller(order).get();
        // Pay later without a customer only shows the emptyCustomer message.
        press(activity, R.id.menu_payLater);
        assertEquals(activity.getString(R.string.emptyCustomer),
                text(dialog().getWindow().getDecorView(), android.R.id.message));
        button(AlertDialog.BUTTON_POSITIVE);

        press(activity, R.id.btnCustomer);
        pick(0);
        assertEquals("Ann", text(activity.getWindow().getDecorView(), R.id.btnCustomer));
        // Member prices 4.00 + 3.00, plus 10 % tax on the taxed Soup at 4.00, which is 0.40, give
        // 7.40.
        assertEquals("$7.40", text(activity.getWindow().getDecorView(), R.id.tvTotal));
        press(activity, R.id.menu_payLater);
        // Pay later stores status 5 and the customer name on the order, and the member prices on
        // its lines.
        assertEquals("5 Ann 4.0 3.0", value("SELECT o.status || ' ' || customer_name || ' ' || group_concat(price, ' ')"
                + " FROM orders o JOIN order_item i ON i.order_id = o.id"));

        // The pay-later list reopens the order with its number, waiter and customer. Paying it
        // from there keeps 7.40 with tax 0.40.
        OpOrderPayLaterActivity later = Robolectric.buildActivity(OpOrderPayLaterActivity.class).setup().get();
        idle();
        find(later.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        Intent pay = shadowOf(later).getNextStartedActivity();
        Order paidLater = pay.getParcelableExtra("bundleOrder");
        assertEquals(order.getOrderNum() + " admin Ann", paidLater.getOrderNum() + " " + paidLater.getWaiterName() + " "
                + paidLater.getCustomer().getName());
        OpOrderPaymentActivity payment = Robolectric.buildActivity(OpOrderPaymentActivity.class, pay).setup().get();
        idle();
        assertEquals("$7.40", text(payment.getWindow().getDecorView(), R.id.tvTotal));
        press(payment, R.id.btnExact, R.id.btnPay);
        assertEquals("7.40 0.40 7.40", stored(order));
    }

    @Test
    public void sellTopUpAndPayWithAGiftCard() throws Exception {
        File folder = startPrinter();
        Order order = storedOrder();
        OpOrderPaymentActivity activity = controller(order).get();
        // Card G1 is sold for 20, and the neutral button tops it up by 5 to 25. The positive
        // button then pays the 7.00 order, leaving 18, with three log rows and three prints.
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
        // The card list shows the number and balance, and its row opens a log dialog with the
        // three entries.
        assertEquals("G1   $18.00", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals(3, dialog().getListView().getCount());
    }

    @Test
    public void aGiftCardPaymentUndoneGoesBackOntoTheCardWithItsLogLine() {
        OpOrderPaymentActivity activity = controller(storedOrder()).get();
        method(activity, activity.getString(R.string.lbGiftCard));
        type("G1");
        type("20");
        // The dialog for the sold card shows its balance before the payment of 5 leaves 15.
        assertEquals("Balance: $20.00", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        type("5");
        assertEquals(15, number("SELECT balance FROM gift_card"), 0.001);
        press(activity, R.id.menu_undoPayment);
        // The undo list offers the gift-card payment of 5. Choosing it puts the 5 back, returning
        // the balance to 20.
        assertEquals("Gift card  $5.00", dialog().getListView().getAdapter().getItem(0));
        pick(0);
        assertEquals(20, number("SELECT balance FROM gift_card"), 0.001);

        OpGiftCardListActivity cards = Robolectric.buildActivity(OpGiftCardListActivity.class).setup().visible().get();
        find(cards.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        ListView log = dialog().getListView();
        // Log entries in order: the sale, the payment, and the undo as a negative amount followed
        // by the balance after it.
        String[] kinds = {"Sale   $20.00", "Pay   $5.00", "Undo payment   $-5.00   Balance: $20.00"};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(log.getAdapter().getItem(i).toString(), log.getAdapter().getItem(i).toString().contains(kinds[i]));
        }
    }

    @Test
    public void listPayLaterOrdersAndExport() {
        // A row with status 5 and a customer name is what the pay-later list shows. The list text
        // joins invoice number, customer, end time and amount.
        long id = insert("orders", "order_type", 0, "status", 5, "invoice_num", "0009", "customer_name", "Ann",
                "end_time", "2026-01-02 10:00", "amount", 12.5);
        insert("order_item", "order_id", id, "item_name", "Soup", "qty", 1, "price", 12.5, "status", 0);
        OpOrderPayLaterActivity activity = Robolectric.buildActivity(OpOrderPayLaterActivity.class).setup().visible().get();
        idle();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        assertEquals("0009   Ann   2026-01-02 10:00   $12.50", list.getAdapter().getItem(0));
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        Intent export = shadowOf(activity).getNextStartedActivity();
        // Export shares through a chooser whose wrapped intent is ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) export.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void theWideScreenShowsTheInvoiceIdButtonsThatExcludeEachOther() {
        OpOrderPaymentActivity activity = controller(storedOrder()).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEinvoiceCustomerToolId).getVisibility());
        // Entering C1 for the customer tool id stores it on the order and hides the other id
        // button.
        press(activity, R.id.btnEinvoiceCustomerToolId);
        type("C1");
        assertEquals("C1", activity.getOrder().getInvoiceCustomerToolId());
        assertEquals(View.GONE, activity.findViewById(R.id.btnEInvoiceCustomerId).getVisibility());
    }

    @Test
    public void backAfterTheCustomerIsSavedReturnsTheOrderWithoutTheUnsavedGratuity() {
        insert("customer", "name", "Ann", "tel", "555");
        OpOrderPaymentActivity activity = controller(taxedOrder()).get();
        press(activity, R.id.btnCustomer);
        pick(0);
        // Exact is pressed before a 10 % gratuity that is never paid. Back returns the order with
        // the customer but with gratuity 0.0.
        press(activity, R.id.btnExact, R.id.menu_gratuity);
        type("10");
        press(activity, R.id.menu_back);
        Order back = shadowOf(activity).getResultIntent().getParcelableExtra("bundleOrder");
        assertEquals("Ann 0.0", back.getCustomerName() + " " + back.getGratuityAmount());
    }

    @Test
    public void aGratuityNotPaidAtZeroTenderOrACancelledConfirmationIsPaidLater() {
        Order order = taxedOrder();
        // prefConfirmPay puts a confirmation dialog before a payment is stored.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefConfirmPay", true).apply();
        OpOrderPaymentActivity activity = controller(order).get();
        press(activity, R.id.menu_gratuity);
        type("10");
        // A zero tender and then a cancelled confirmation pay nothing. The confirmed second try
        // stores 8.2 with gratuity 0.82, which is 10 % of 8.20.
        press(activity, R.id.number0, R.id.btnPay, R.id.btnExact, R.id.btnPay);
        button(AlertDialog.BUTTON_NEGATIVE);
        press(activity, R.id.btnExact, R.id.btnPay);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("8.2 0.82", value("SELECT amount || ' ' || gratuity_amt FROM order_payment"));
    }

    @Test
    public void payAfterAChosenCustomerPaysWhatTheScreenShows() {
        insert("customer", "name", "Ann", "tel", "555");
        Order order = storedOrder();
        OpOrderPaymentActivity activity = controller(order).get();
        press(activity, R.id.btnCustomer);
        pick(0);
        // After a customer is chosen the pay field still shows 7.00, and paying stores exactly
        // that as status 1.
        assertEquals("$7.00", text(activity.getWindow().getDecorView(), R.id.tvPay));
        press(activity, R.id.btnPay);
        assertEquals("1 7.0", value("SELECT status || ' ' || (SELECT amount FROM order_payment) FROM orders WHERE id = "
                + order.getId()));
    }

    @Test
    public void moreMenuReachesTheInvoiceIds() {
        OpOrderPaymentActivity activity = controller(storedOrder()).get();
        // OpOrderOtherScreensTest.menu reaches the customer tool entry. An empty answer still
        // leaves the customer id button visible.
        OpOrderOtherScreensTest.menu(activity, R.id.menu_more, R.id.menuCustomerTool);
        type("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEInvoiceCustomerId).getVisibility());
    }
}
