/*
 * Drives the payment screen end to end through its cash, card, gift card and gratuity paths, then
 * checks the stored rows and the printed receipts. Each test builds a stored or new order, opens
 * the payment screen on it through the "bundleOrder" extra, presses keypad and menu views with
 * helpers shared with OpOrderPaymentActivityTest, and then reads the database with SQL. Tests that
 * print first start a separate printer process, and the after-test hook stops it. It also resets
 * the reader approval flag that the card test sets, so the next test does not inherit it.
 */
package com.dormevo.ixvovex;

import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.method;
import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.press;
import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.prints;
import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.mintwireless.mintegrate.core.Session;
import com.mintwireless.mintegrate.sdk.Mintegrate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import service.OrderReportService;
import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class PaymentActivityTest extends ScreenTestBase {

    /**
     * Printer process started by startPrinter. It stays null in tests that never print, and the
     * after-test hook checks for that.
     */
    private Process printer;

    /**
     * Resets the reader approval and kills the printer process after every test, so no process or
     * approval outlives the test that set it up.
     */
    @After
    public void stopPrinter() {
        Mintegrate.setApprove(null);
        if (printer != null) {
            printer.destroy();
        }
    }

    /**
     * Runs the printer source file in a new JVM from the running JDK, with "0" and a temp folder
     * as arguments. Printer 1/1 is then pointed at that process on localhost and enabled, so
     * receipts land as files that prints(folder, n) can count.
     */
    private File startPrinter() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // The port is not fixed: it is read from the process's first output line, "listening
        // <port>". Because stderr is merged into stdout, a failed start shows up here as a line
        // that will not parse as a port.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(1, 1);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);
        return folder;
    }

    /**
     * Passes the order as a Parcelable extra, brings the activity up and visible, and lets queued
     * work finish before any test reads the screen.
     */
    private static PaymentActivity start(Order order) {
        Intent intent = new Intent(POSApp.getInstance(), PaymentActivity.class).putExtra("bundleOrder", (Parcelable) order);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    @Test
    public void cashRefusedAtZeroThenPartlyThenFullyWithChange() throws Exception {
        File folder = startPrinter();
        Order order = OpOrderPaymentActivityTest.storedOrder();
        PaymentActivity activity = start(order);
        View root = activity.getWindow().getDecorView();
        assertEquals("$7.00", text(root, R.id.tvTotal));

        method(activity, "Cash");
        // A zero amount must be refused with a toast and must leave order_payment empty.
        press(activity, R.id.number0, R.id.btnPay);
        assertEquals(activity.getString(R.string.errorZero), ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) number("SELECT COUNT(*) FROM order_payment"));

        // Pays 3.00 of the 7.00 total. The order stays at status 0 with 4.00 still owing.
        press(activity, R.id.number3, R.id.btnPay);
        assertEquals("$3.00", text(root, R.id.tvPaid));
        assertEquals(3, number("SELECT amount FROM order_payment"), 0.001);
        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(0, (int) number("SELECT status" + id));

        // Typing 10 against the 4.00 still owing shows 10 - 4 = 6.00 change before anything is
        // paid.
        press(activity, R.id.number1, R.id.number0);
        assertEquals("$6.00", text(root, R.id.tvChange));
        press(activity, R.id.btnPay);
        // The second payment closes the order: status becomes 1, end_time is set, and there are
        // two Cash rows, the second with paid_amt 10 and change_amt 6. Exactly one receipt prints,
        // and the screen finishes.
        assertEquals(1, (int) number("SELECT status" + id));
        assertEquals(1, (int) number("SELECT end_time IS NOT NULL" + id));
        assertEquals(2, (int) number("SELECT COUNT(*) FROM order_payment WHERE payment_name = 'Cash'"));
        assertEquals(6, number("SELECT change_amt FROM order_payment WHERE paid_amt = 10"), 0.001);
        assertEquals(1, prints(folder, 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTakeOrderTotalIsShownPaidPartlyWithoutASplitThenWithGratuityAndStored() {
        Order order = OpOrderPaymentActivityTest.taxedOrder();
        // Opens the order screen as an already ordered order, so that the payment screen is
        // reached through its Pay button rather than built directly.
        Intent intent = new Intent(POSApp.getInstance(), TakeOrderActivity.class).putExtra("isOrdered", true)
                .putExtra("bundleOrder", (Parcelable) order);
        TakeOrderActivity orderScreen = Robolectric.buildActivity(TakeOrderActivity.class, intent).setup().visible().get();
        idle();
        assertEquals("$8.20", text(orderScreen.getWindow().getDecorView(), R.id.tvTotal));
        orderScreen.findViewById(R.id.btnPayment).performClick();
        // Builds the payment screen from the intent the order screen started for a result, so the
        // order it gets is the one the order screen passed on.
        Intent pay = shadowOf(orderScreen).getNextStartedActivityForResult().intent;
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, pay).setup().visible().get();
        idle();
        View root = activity.getWindow().getDecorView();
        assertEquals("$8.20", text(root, R.id.tvTotal));

        method(activity, "Cash");
        press(activity, R.id.number5, R.id.btnPay);
        // After a partial payment the split menu is hidden, so a half-paid order cannot be split.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_split).getVisibility());
        press(activity, R.id.menu_gratuity);
        // A 20% gratuity on the 3.20 still owing is 0.64, which lifts the total from $8.20 to
        // $8.84.
        type("20");
        assertEquals("$8.84", text(root, R.id.tvTotal));
        press(activity, R.id.number1, R.id.number0, R.id.btnPay);
        assertEquals("8.20 0.45 8.20", OpOrderPaymentActivityTest.stored(order));
        // Paying 10 stores amount 3.2, paid_amt 9.36 (that is 10 less the 0.64 gratuity) and
        // change 9.36 - 3.2 = 6.16, with the gratuity kept in its own columns.
        assertEquals("3.2 9.36 6.16 0.64 Gratuity", OpOrderPaymentActivityTest.value("SELECT amount || ' ' || paid_amt"
                + " || ' ' || change_amt || ' ' || gratuity_amt || ' ' || gratuity_name FROM order_payment WHERE gratuity_amt > 0"));
        String today = datetime.DateUtil.getCurrentDate();
        // The report service must read the gratuity back on the second payment of today's order.
        Order receipt = new OrderReportService(activity).getOrders(1, today + " 00:00", today + " 23:59", -1).get(0);
        assertEquals(0.64, receipt.getOrderPayments().get(1).getGratuityAmount(), 0.001);
    }

    @Test
    public void newTakeoutOrderPaidIsStoredWithItsInvoiceNumberAndModifiers() {
        // A new takeout order with one Tea line and a Lemon modifier, totalling 2. Paying it
        // exactly with Cash must store it with invoice number 00001 and keep the modifier joined
        // to its item.
        Order order = new Order();
        order.setOrderType(1);
        OpOrderPaymentActivityTest.line(order, "Tea", 1, 2.0);
        com.dormevo.pos.bean.OrderModifier lemon = new com.dormevo.pos.bean.OrderModifier();
        lemon.setModifierName("Lemon");
        lemon.setQty(1);
        order.getOrderItems().get(0).getOrderModifiers().add(lemon);
        order.setSubTotal(2);
        order.setAmount(2);
        PaymentActivity activity = start(order);
        method(activity, "Cash");
        press(activity, R.id.btnPay);

        assertEquals(1, (int) number("SELECT COUNT(*) FROM orders WHERE status = 1 AND invoice_num = '00001'"));
        assertEquals(1, (int) number("SELECT COUNT(*) FROM order_modifier m JOIN order_item i ON i.id = m.order_item_id"
                + " WHERE i.item_name = 'Tea' AND m.name = 'Lemon'"));
    }

    @Test
    public void cardDeclinedThenApprovedAtTheReaderPrintsItsReceipt() throws Exception {
        File folder = startPrinter();
        // A default, enabled payment gateway row makes the Card method go to the reader.
        insert("payment_gateway", "name", "Reader", "type", 1, "register_id", "R1", "enable", 1, "is_default", 1);
        // The reader's receipt image is a solid 200x60 PNG. Its width of 200 later tells the
        // reader slip apart from the other printed images.
        Bitmap slip = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        slip.eraseColor(0xFF000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        slip.compress(Bitmap.CompressFormat.PNG, 100, png);
        Mintegrate.setReceiptImage(png.toByteArray());
        Order order = OpOrderPaymentActivityTest.storedOrder();
        PaymentActivity activity = start(order);

        // A declined transaction must show the decline toast and store no payment.
        Mintegrate.setApprove(false);
        method(activity, "Card");
        press(activity, R.id.btnPay);
        assertEquals(activity.getString(R.string.msgCreditCardTransactionDeclined), ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) number("SELECT COUNT(*) FROM order_payment"));

        // Once approved, the order closes with a 7.00 Card payment.
        Mintegrate.setApprove(true);
        press(activity, R.id.btnPay);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.msgCreditCardTransactionApproved)));
        assertEquals(1, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));
        assertEquals(7, number("SELECT amount FROM order_payment WHERE payment_name = 'Card'"), 0.001);
        // Two prints are expected: the order receipt and the reader slip. The loop counts the PNGs
        // that are 200 pixels wide, and exactly one must be.
        assertEquals(2, prints(folder, 2));
        int slips = 0;
        for (File print : folder.listFiles((dir, name) -> name.endsWith(".png"))) {
            slips += ImageIO.read(print).getWidth() == 200 ? 1 : 0;
        }
        assertEquals(1, slips);
    }

    @Test
    public void theReaderVerifiesASignatureOnlyWithThePinTheMerchantEnters() {
        PaymentActivity activity = start(OpOrderPaymentActivityTest.storedOrder());
        boolean[] wentOn = new boolean[1];
        // The session callback must not run when verification is asked for. It runs only after the
        // merchant types the PIN in the dialog.
        activity.onWaitForSignatureVerification(new Session(() -> wentOn[0] = true));
        assertFalse(wentOn[0]);
        type("1234");
        assertTrue(wentOn[0]);
    }

    @Test
    public void sellTopUpAndPayWithAGiftCard() throws Exception {
        File folder = startPrinter();
        Order order = OpOrderPaymentActivityTest.storedOrder();
        PaymentActivity activity = start(order);
        method(activity, activity.getString(R.string.lbGiftCard));
        // Sells card G1 for 20 and tops it up with 5 through the neutral button, for a balance of
        // 25. Paying the 7.00 order leaves 18, and three prints come out.
        type("G1");
        type("20");
        button(AlertDialog.BUTTON_NEUTRAL);
        type("5");
        assertEquals(25, number("SELECT balance FROM gift_card WHERE card_number = 'G1'"), 0.001);
        button(AlertDialog.BUTTON_POSITIVE);

        assertEquals(18, number("SELECT balance FROM gift_card WHERE card_number = 'G1'"), 0.001);
        assertEquals(1, (int) number("SELECT status FROM orders WHERE id = " + order.getId()));
        assertEquals(7, number("SELECT amount FROM order_payment WHERE payment_name = 'Gift card'"), 0.001);
        assertEquals(3, prints(folder, 3));
    }
}
