/*
 * Checks how the kitchen ticket's bitmap height changes as each option is switched on, predicting
 * every difference exactly from the line sizes in ReceiptImages. setUp logs in a user on the app
 * singleton, names the printer and fills a shared order with two identical one-line items. Each
 * test then renders through the ticket helper, which also checks the page width. Every expected
 * height is a baseline plus a fixed sum, so any change to spacing or fonts in the renderer shows
 * up here as a mismatch of a few pixels.
 */
package app.print.receipt;

import static app.print.receipt.ReceiptImages.LINE;
import static app.print.receipt.ReceiptImages.PAGE_WIDTH;
import static app.print.receipt.ReceiptImages.WRAPPED_LINE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KitchenReceiptTest {

    /** An item of one line: half a line before it, then its wrapped line. */
    private static final int ITEM = LINE / 2 + WRAPPED_LINE;

    /**
     * JUnit makes a new instance for each test, so changes a test makes to this setting or order
     * never reach the next test.
     */
    private final POSPrinterSetting setting = new POSPrinterSetting();
    private final Order order = new Order();

    @Before
    public void setUp() {
        User cook = new User();
        cook.setAccount("ann");
        POSApp.getInstance().setCurrentUser(cook);
        setting.setPrinterName("Kitchen");
        order.setTableName("T1");
        order.setPersonNum(2);
        order.setOrderNum("7");
        order.setAmount(99);
        // Two equal items give the combine-kitchen-items option something to merge.
        order.getOrderItems().add(item("Burger"));
        order.getOrderItems().add(item("Burger"));
    }

    private static OrderItem item(String name) {
        OrderItem item = new OrderItem();
        item.setItemName(name);
        item.setPrice(10);
        item.setQty(1);
        return item;
    }

    private Bitmap ticket(List<OrderItem> items, boolean reprint, String barcode) {
        // Index 1 is always passed, and the reprint flag and barcode pass straight through;
        // whatever the content, the ticket must be exactly PAGE_WIDTH wide.
        Bitmap ticket = KitchenReceipt.renderIndexed(POSApp.getInstance(), order, items, setting, reprint, barcode, 1);
        assertEquals(PAGE_WIDTH, ticket.getWidth());
        return ticket;
    }

    @Test
    public void reprintAndVoidAreMarked() {
        int plain = KitchenReceipt.render(POSApp.getInstance(), order, order.getOrderItems(), setting).getHeight();
        // The reprint mark costs one line: the plain height plus 36 px.
        assertEquals(plain + LINE, ticket(order.getOrderItems(), true, null).getHeight());

        // The list is fixed in size but its element can still change, so setting the status below
        // changes what the next render sees.
        List<OrderItem> one = Collections.singletonList(item("Burger"));
        int single = ticket(one, false, null).getHeight();
        one.get(0).setStatus(1);
        // Status 1 on the single item adds a full line and a wrapped line: 36 + 30 = 66 px over
        // the single-item ticket.
        assertEquals(single + LINE + WRAPPED_LINE, ticket(one, false, null).getHeight());
    }

    @Test
    public void kitchenBarcodePrintedUnderTheItems() {
        int plain = ticket(order.getOrderItems(), false, null).getHeight();
        Bitmap withBarcode = ticket(order.getOrderItems(), false, "K1001");
        // The barcode adds three line steps plus bars an eighth of the page tall: 3 × 36 + 576 / 8
        // = 180 px. The bars must also give at least 71 identical inked rows.
        assertEquals(plain + 3 * LINE + PAGE_WIDTH / 8, withBarcode.getHeight());
        assertTrue(ReceiptImages.longestBarRun(withBarcode) >= PAGE_WIDTH / 8 - 1);
    }

    @Test
    public void separatePrintingCountsInsteadOfFooter() {
        // The footer preference is already on when the baseline is taken, so the difference below
        // measures only the footer text.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefKitchenPrintFooter", true).commit();
        int plain = ticket(order.getOrderItems(), false, null).getHeight();
        // Footer text "Rush" adds a line and a wrapped line: 36 + 30 = 66 px.
        assertEquals(plain + LINE + WRAPPED_LINE, KitchenReceipt.renderWithFooter(POSApp.getInstance(), order,
                order.getOrderItems(), setting, false, null, "Rush").getHeight());

        // With separate printing on, the footer's 66 px gives way to a single 36 px line.
        setting.setPrintSeparate(true);
        assertEquals(plain + LINE, KitchenReceipt.renderWithFooter(POSApp.getInstance(), order,
                order.getOrderItems(), setting, false, null, "Rush").getHeight());
    }

    @Test
    public void combinedLinesAndTotalLeaveTheOrderAsItWas() {
        // A copy of the order's items is used, so afterwards the test can check that rendering
        // left each item's quantity alone.
        List<OrderItem> items = new ArrayList<>(order.getOrderItems());
        int apart = ticket(items, false, null).getHeight();
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit()
                .putBoolean("prefCombineKitchenItem", true).commit();
        int combined = ticket(items, false, null).getHeight();
        // Merging the two equal items saves one item's height: 18 + 30 = 48 px.
        assertEquals(apart - ITEM, combined);

        setting.setDisplayKitchenAmount(true);
        // Showing the kitchen amount adds one line.
        assertEquals(combined + LINE, ticket(items, false, null).getHeight());
        // Neither the combined ticket nor the amount line may change the order's amount or fold
        // quantities in place: both items still hold 1.0.
        assertEquals(99, order.getAmount(), 0);
        assertEquals(Arrays.asList(1.0, 1.0), Arrays.asList(items.get(0).getQty(), items.get(1).getQty()));
    }

    @Test
    public void bothNamesTakeALineEach() {
        List<OrderItem> one = Collections.singletonList(item("Burger"));
        int single = ticket(one, false, null).getHeight();
        // The kitchen name is written straight into its field by reflection. With both names
        // shown, the second name adds one wrapped line of 30 px.
        org.robolectric.util.ReflectionHelpers.setField(one.get(0), "kitchenItemName", "Hamburger");
        setting.setDisplayBothNames(true);
        assertEquals(single + WRAPPED_LINE, ticket(one, false, null).getHeight());
    }
}
