/*
 * Renders the per-item label and the multi-order summary and compares heights against a baseline,
 * so only the lines that a setting or an extra order adds are pinned down. The order helper gives
 * each order a customer address and one payment equal to the order amount. Each extra order
 * therefore brings exactly one address and one payment method. The setting is fresh for every
 * test, and its display flags are changed inside the tests.
 */
package app.print.receipt;

import static app.print.receipt.ReceiptImages.LINE;
import static app.print.receipt.ReceiptImages.PAGE_WIDTH;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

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

import java.util.Arrays;
import java.util.Collections;

/** The per-item label and the summary of several orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderReceiptsTest {

    private final POSPrinterSetting setting = new POSPrinterSetting();

    /**
     * The order number is always the same, and the address, payment method and amount vary by
     * call. An empty address still creates a Customer, which the walk-in test relies on.
     */
    private static Order order(String address, String method, double amount) {
        Order order = new Order();
        order.setOrderNum("7");
        order.setOrderTime("2024-05-03 12:00:00");
        order.setCustomerName("Bob");
        order.setAmount(amount);
        Customer customer = new Customer();
        customer.setAddress1(address);
        order.setCustomer(customer);
        OrderPayment payment = new OrderPayment();
        payment.setPaymentMethodName(method);
        payment.setAmount(amount);
        order.getOrderPayments().add(payment);
        return order;
    }

    @Test
    public void itemLabelPrintsTheAddressWhenAsked() {
        Order order = order("1 Elm Street", "Cash", 10);
        OrderItem item = new OrderItem();
        item.setItemName("Burger");
        // The last two arguments are passed as 1 and 2. With the default setting the label must
        // still be full page width.
        Bitmap label = OrderItemReceipt.render(POSApp.getInstance(), order, item, setting, 1, 2);
        assertEquals(PAGE_WIDTH, label.getWidth());

        setting.setDisplayCustomerDetail(true);
        // Showing customer detail adds exactly one 36 px line to the label.
        assertEquals(label.getHeight() + LINE,
                OrderItemReceipt.render(POSApp.getInstance(), order, item, setting, 1, 2).getHeight());
    }

    @Test
    public void summaryAddsEachOrderAndEachPaymentMethod() {
        // The baseline is a summary of one order paid in cash, with the time range and print time
        // passed as strings.
        Bitmap one = OrderSummaryReceipt.create(POSApp.getInstance(), setting, "Deliveries",
                Collections.singletonList(order("1 Elm Street", "Cash", 10)), "Joe", "2024-05-03 08:00:00",
                "2024-05-03 20:00:00", "2024-05-03 20:05:00", "ann");
        assertEquals(PAGE_WIDTH, one.getWidth());

        // A second order paid by a different method adds 24 + 4 + 9 + 36 = 73 px; integer division
        // makes 36 / 8 = 4 and 36 / 4 = 9.
        Bitmap two = OrderSummaryReceipt.create(POSApp.getInstance(), setting, "Deliveries",
                Arrays.asList(order("1 Elm Street", "Cash", 10), order("2 Oak Road", "Card", 5)), "Joe",
                "2024-05-03 08:00:00", "2024-05-03 20:00:00", "2024-05-03 20:05:00", "ann");
        // the order's address line with its payment beside it, then a total row for the card
        assertEquals(one.getHeight() + 24 + LINE / 8 + LINE / 4 + LINE, two.getHeight());
    }

    @Test
    public void summaryPrintsAWalkInOrderWithoutACustomer() {
        // An order whose customer has an empty address and an order with no customer at all must
        // give summaries of equal height. The range strings here are empty too.
        Order walkIn = order("", "Cash", 10);
        int withoutAddress = OrderSummaryReceipt.create(POSApp.getInstance(), setting, "Deliveries",
                Collections.singletonList(walkIn), "Joe", "", "", "2024-05-03 20:05:00", "ann").getHeight();
        walkIn.setCustomer(null);
        assertEquals(withoutAddress, OrderSummaryReceipt.create(POSApp.getInstance(), setting, "Deliveries",
                Collections.singletonList(walkIn), "Joe", "", "", "2024-05-03 20:05:00", "ann").getHeight());
    }
}
