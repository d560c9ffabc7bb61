/*
 * Checks the customer receipt from ReceiptRenderer.createReceiptBitmap: which settings add or
 * remove lines, how the status marks share a line, the invoice barcode and reward points. order()
 * builds a fresh paid order on each call, so a test that changes a status or customer never
 * affects another render. height() asserts the page width on every render before it returns the
 * height. Expected heights are baselines plus sums of LINE and the 24 px font size.
 */
package app.print.receipt;

import static app.print.receipt.ReceiptImages.LINE;
import static app.print.receipt.ReceiptImages.PAGE_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptRendererTest {

    private final POSPrinterSetting setting = new POSPrinterSetting();

    private static OrderItem item(String name, double price) {
        OrderItem item = new OrderItem();
        item.setItemName(name);
        item.setPrice(price);
        item.setQty(1);
        return item;
    }

    /** A paid dine-in order of a burger and a free glass of water. */
    private static Order order() {
        Order order = new Order();
        order.setTableName("T1");
        order.setPersonNum(2);
        order.setInvoiceNum("A001");
        order.setOrderNum("7");
        order.setWaiterName("ann");
        order.setEndTime("2024-05-03 12:30:00");
        order.setSubTotal(10);
        order.setAmount(10);
        order.getOrderItems().add(item("Burger", 10));
        // The zero-priced item is the line that the zero-price setting hides.
        order.getOrderItems().add(item("Water", 0));
        OrderPayment cash = new OrderPayment();
        cash.setPaymentMethodName("Cash");
        cash.setAmount(10);
        cash.setPaidAmt(10);
        order.getOrderPayments().add(cash);
        return order;
    }

    private int height(Order order, boolean reprint) {
        Bitmap receipt = ReceiptRenderer.createReceiptBitmap(POSApp.getInstance(), order, order.getOrderItems(), setting, reprint);
        assertEquals(PAGE_WIDTH, receipt.getWidth());
        return receipt.getHeight();
    }

    @Test
    public void settingsChooseTheLinesPrinted() {
        int full = height(order(), false);

        setting.setDisplayItemZeroPrice(false);
        int withoutWater = height(order(), false);
        // Hiding the free item saves 24 + 24 / 3 = 32 px, the font height plus a third of it, not
        // a full 36 px line.
        assertEquals(full - (24 + 24 / 3), withoutWater);

        setting.setDisplayTableName(false);
        setting.setDisplayGuestNumber(false);
        setting.setDisplayInvoiceNumber(false);
        setting.setDisplayOrderNumber(false);
        setting.setDisplayStaffName(false);
        setting.setDisplayOrderTime(false);
        int bare = height(order(), false);
        // Six fields are turned off but only five lines go, 5 × 36 = 180 px, so two of these
        // fields share one line.
        assertEquals(withoutWater - 5 * LINE, bare);

        // With both the printer's tip guide and the gratuity preference on, three lines are added:
        // 108 px over the bare receipt.
        setting.setEnableTipGuide(true);
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefGratuityEnable", true).commit();
        assertEquals(bare + 3 * LINE, height(order(), false));
    }

    @Test
    public void aPrinterWithoutHeaderTextPrintsTheReceipt() {
        int plain = height(order(), false);
        // A null header must render at the same height as the default setting, with no failure.
        setting.setHeader(null);
        assertEquals(plain, height(order(), false));
    }

    @Test
    public void voidAndReprintShareOneStatusLine() {
        int plain = height(order(), false);
        // The reprint mark adds one 36 px line.
        assertEquals(plain + LINE, height(order(), true));

        Order voided = order();
        // Status 2 with a cancel reason, printed as a reprint, still adds only 36 px, so both
        // marks go on a single line.
        voided.setStatus(2);
        voided.setCancelReason("Wrong table");
        assertEquals(plain + LINE, height(voided, true));
    }

    @Test
    public void invoiceBarcodePrintedWhenAsked() {
        Order order = order();
        int plain = height(order, false);
        // Without the barcode setting no run of identical inked rows reaches 10, so text alone
        // never looks like bars.
        assertTrue(ReceiptImages.longestBarRun(
                ReceiptRenderer.createReceiptBitmap(POSApp.getInstance(), order, order.getOrderItems(), setting, false)) < 10);

        setting.setDisplayBarCode(true);
        Bitmap receipt = ReceiptRenderer.createReceiptBitmap(POSApp.getInstance(), order, order.getOrderItems(), setting, false);
        // The barcode adds two lines and bars an eighth of the page tall: 2 × 36 + 72 = 144 px.
        assertEquals(plain + 2 * LINE + PAGE_WIDTH / 8, receipt.getHeight());
        assertTrue(ReceiptImages.longestBarRun(receipt) >= PAGE_WIDTH / 8 - 1);
    }

    @Test
    public void rewardMembersSeeTheirPoints() {
        // A member_type row flagged is_reward is written straight into the app database, and its
        // generated row id becomes the customer's member type below.
        ContentValues type = new ContentValues();
        type.put("name", "Gold");
        type.put("is_reward", 1);
        long gold = POSApp.getInstance().getDatabase().getWritableDatabase().insert("member_type", null, type);
        Order guest = order();
        Customer customer = new Customer();
        customer.setName("Bob");
        customer.setRewardPoint(120);
        guest.setCustomer(customer);
        // Before the customer is linked to the reward type, the points are not printed.
        int plain = height(guest, false);

        customer.setMemberTypeId((int) gold);
        // Linking the customer to the reward type prints the points on one extra line.
        assertEquals(plain + LINE, height(guest, false));
    }
}
