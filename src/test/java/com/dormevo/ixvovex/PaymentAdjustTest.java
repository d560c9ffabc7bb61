/*
 * Covers the payment screen's adjustments: member prices and customers, prepaid balances,
 * pay-later, discount, tax, surcharge, gratuity, delivery fee, email, undo, and equal splitting.
 * Each test puts rows in with insert, opens the screen on an order, uses menus and dialogs, and
 * then checks what the screen shows against what the orders and order_payment tables hold.
 * splitEqually goes through the split screen and hands its result back, so the split tests can
 * look at the checks that get saved.
 */
package com.dormevo.ixvovex;

import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.pick;
import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.storedOrder;
import static com.dormevo.ixvovex.OpOrderPaymentActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class PaymentAdjustTest extends ScreenTestBase {

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen and check
     * what survives.
     */
    static ActivityController<PaymentActivity> start(Order order) {
        Intent intent = new Intent(POSApp.getInstance(), PaymentActivity.class).putExtra("bundleOrder", (Parcelable) order);
        ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, intent).setup().visible();
        idle();
        return controller;
    }

    /**
     * Waits for the looper after each click, so each press has taken effect before the next one.
     */
    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            idle();
        }
    }

    static String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void memberPricesPrepaidBalanceAndPayLater() {
        // A prepaid Gold member type, a customer Ann with 50 prepaid, and an item Cola with a
        // member price of 2.0 against 2.5. Item 0 of the order is pointed at Cola.
        long gold = insert("member_type", "name", "Gold", "is_reward", 0, "is_prepaid", 1);
        insert("customer", "name", "Ann", "member_type_id", gold, "prepaid_amount", 50);
        long cola = insert("item", "category_id", 1, "name", "Cola", "price", 2.5, "member_price1", 2.0);
        Order order = storedOrder();
        order.getOrderItems().get(0).setItemId(cola);
        PaymentActivity activity = start(order).get();
        // Pay later with no customer is refused, and the dialog says a customer is needed.
        press(activity, R.id.menu_payLater);
        assertEquals(activity.getString(R.string.emptyCustomer), text(dialog().getWindow().getDecorView(), android.R.id.message));
        button(AlertDialog.BUTTON_POSITIVE);

        press(activity, R.id.btnCustomer);
        pick(0);
        assertEquals("Ann($50.00)", shown(activity, R.id.btnCustomer));
        // Choosing Ann brings in member pricing. The drop from $7.00 to $6.00 matches 0.50 off
        // each of two Cola units.
        assertEquals("$6.00", shown(activity, R.id.tvTotal));
        press(activity, R.id.menu_payLater);
        String id = " FROM orders WHERE id = " + order.getId();
        // Pay later now stores the order as status 5, at the member-priced 6.00 amount and with
        // Ann as its customer.
        assertEquals(5, (int) number("SELECT status" + id));
        assertEquals(6, number("SELECT amount" + id), 0.001);
        assertEquals(1, (int) number("SELECT COUNT(*)" + id + " AND customer_name = 'Ann' AND customer_id = 1"));
    }

    @Test
    public void prepaidPaymentIsRefusedBeyondTheBalanceAndTakenOffIt() {
        long gold = insert("member_type", "name", "Gold", "is_reward", 0, "is_prepaid", 1);
        // Ann's prepaid 5 is below the 7.00 total, so the prepaid payment is refused and nothing
        // is stored.
        long ann = insert("customer", "name", "Ann", "member_type_id", gold, "prepaid_amount", 5);
        PaymentActivity activity = start(storedOrder()).get();
        press(activity, R.id.btnCustomer);
        pick(0);
        OpOrderPaymentActivityTest.method(activity, "Prepaid");
        OpOrderPaymentActivityTest.press(activity, R.id.btnPay);
        assertEquals(activity.getString(R.string.depositInsufficient), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) number("SELECT COUNT(*) FROM order_payment"));

        insert("customer", "name", "Bob", "member_type_id", gold, "prepaid_amount", 50);
        press(activity, R.id.btnCustomer);
        // Bob is the second customer in the list. Paying the 7.00 total from his balance leaves 50
        // - 7 = 43, and Ann's 5 stays untouched.
        pick(1);
        OpOrderPaymentActivityTest.method(activity, "Prepaid");
        OpOrderPaymentActivityTest.press(activity, R.id.btnPay);
        assertEquals(43, number("SELECT prepaid_amount FROM customer WHERE name = 'Bob'"), 0.001);
        assertEquals(5, number("SELECT prepaid_amount FROM customer WHERE id = " + ann), 0.001);
        assertEquals(7, number("SELECT amount FROM order_payment WHERE payment_name = 'Prepaid'"), 0.001);
    }

    @Test
    public void discountTaxSurchargeGratuityEmailThenUndoPayment() {
        // Tax is turned on as GST at 10%, and email receipts are turned on so the email menu can
        // be used.
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putBoolean("prefTaxEnable", true)
                .putString("prefTax1Name", "GST").putString("prefTax1", "10").putBoolean("prefEmailReceipt", true).apply();
        insert("discount", "reason", "Staff", "amount", 10, "percentage", 1);
        insert("service_fee", "name", "Service", "amount", 10, "percentage", 1);
        Order order = storedOrder();
        ActivityController<PaymentActivity> controller = start(order);
        PaymentActivity activity = controller.get();
        String id = " FROM orders WHERE id = " + order.getId();

        press(activity, R.id.menu_discount);
        // The second discount choice, Staff at 10%, takes 0.70 off 7.00 for $6.30. It is stored on
        // the order right away.
        pick(1);
        assertEquals("$6.30", shown(activity, R.id.tvTotal));
        assertEquals(0.7, number("SELECT discount_amt" + id), 0.001);
        press(activity, R.id.menu_tax);
        // The third tax choice leaves the total at $6.30.
        pick(2);
        assertEquals("$6.30", shown(activity, R.id.tvTotal));
        press(activity, R.id.menu_subcharge);
        // A 10% surcharge on 6.30 is 0.63, making 6.93, and both the surcharge and the new amount
        // are stored on the order.
        pick(1);
        assertEquals("$6.93", shown(activity, R.id.tvTotal));
        assertEquals(0.63, number("SELECT service_amt" + id), 0.001);
        assertEquals(6.93, number("SELECT amount" + id), 0.001);
        press(activity, R.id.menu_gratuity);
        // A 10% gratuity on 6.93 rounds to 0.69, for a total of $7.62.
        type("10");
        assertEquals("$7.62", shown(activity, R.id.tvTotal));

        press(activity, R.id.menu_email);
        // The email menu starts a chooser that wraps an ACTION_SEND intent, and its text lists the
        // order lines.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Cola x2.0"));
        // After one partial payment the undo menu appears. Undoing the first payment deletes the
        // row, resets the paid amount and hides the menu again.
        press(activity, R.id.number5, R.id.btnPay);
        assertEquals(1, (int) number("SELECT COUNT(*) FROM order_payment"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_undoPayment).getVisibility());
        press(activity, R.id.menu_undoPayment);
        pick(0);
        assertEquals(0, (int) number("SELECT COUNT(*) FROM order_payment"));
        assertEquals("$0.00", shown(activity, R.id.tvPaid));
        assertEquals(View.GONE, activity.findViewById(R.id.menu_undoPayment).getVisibility());
        // After the screen is recreated the total is back to $6.93. The stored discount and
        // surcharge stay, and the gratuity is not kept.
        controller.recreate();
        idle();
        assertEquals("$6.93", shown(controller.get(), R.id.tvTotal));
    }

    /** Splits the shown order equally among its guests (the split screen recreated) and saves the checks. */
    static ActivityController<OpOrderSplitActivity> splitEqually(PaymentActivity activity) {
        press(activity, R.id.menu_split);
        org.robolectric.shadows.ShadowActivity.IntentForResult split = shadowOf(activity).getNextStartedActivityForResult();
        // The split screen is started for a result with request code 7, and that code is checked
        // here.
        assertEquals(7, split.requestCode);
        assertEquals(OpOrderSplitActivity.class.getName(), split.intent.getComponent().getClassName());
        ActivityController<OpOrderSplitActivity> splitScreen =
                Robolectric.buildActivity(OpOrderSplitActivity.class, split.intent).setup().visible();
        shadowOf(splitScreen.get()).clickMenuItem(R.id.menu_split_equal);
        // The split screen is recreated between splitting and saving, so the equal split has to
        // survive recreation before the checks are saved.
        shadowOf(splitScreen.recreate().get()).clickMenuItem(R.id.menu_save_split);
        // Feeds the split screen's result back into the payment screen, as the framework would
        // when the split screen closes.
        shadowOf(activity).receiveResult(split.intent, Activity.RESULT_OK, shadowOf(splitScreen.get()).getResultIntent());
        return splitScreen;
    }

    @Test
    public void splitEquallyAndComeBackWithChecksThatAddUpToTheOrder() {
        Order order = storedOrder();
        // Three guests share the 7.00 total. Two checks take 2.34 each, and the last takes 7.00 -
        // 4.68 = 2.32, so the stored orders still add up to 7.
        order.setPersonNum(3);
        PaymentActivity activity = start(order).get();
        splitEqually(activity);
        // After the split the payment screen starts again on the first check, which shows $2.34.
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, restarted).setup().visible().get();
        idle();
        assertEquals("$2.34", shown(again, R.id.tvTotal));
        assertEquals(7, number("SELECT SUM(amount) FROM orders"), 0.001);
        Order last = new data.MenuData(activity).loadOrder((long) number("SELECT MAX(id) FROM orders"));
        assertEquals("$2.32", shown(start(last).get(), R.id.tvTotal));
    }

    @Test
    public void aGratuityMinimumChargeOrDeliveryFeeSetBeforeTheSplitIsSharedAmongTheChecks() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putFloat("prefMinimumCharge", 10).apply();
        // Runs the same split test once for each adjustment made before the split. The minimum
        // charge setting is 10, and the delivery-fee pass uses order type 2.
        for (int adjust : new int[] {R.id.menu_gratuity, R.id.menu_minimum_charge, R.id.menu_delivery_fee}) {
            Order order = storedOrder();
            order.setPersonNum(3);
            order.setOrderType(adjust == R.id.menu_delivery_fee ? 2 : order.getOrderType());
            order.setCustomerId(insert("customer", "name", "Ines Varga", "tel", "555-0142"));
            PaymentActivity activity = start(order).get();
            press(activity, adjust);
            if (adjust != R.id.menu_minimum_charge) {
                // The minimum charge needs no amount. The gratuity is 10%, and the delivery fee is
                // 4.75.
                type(adjust == R.id.menu_gratuity ? "10" : "4.75");
            }
            String total = shown(activity, R.id.tvTotal);
            Order whole = activity.getCurrentOrder();
            // The adjustment total from before the split, which the three checks must add back up
            // to.
            double shared = whole.getGratuityAmount() + whole.getMinimumCharge() + whole.getDeliveryFee();
            splitEqually(activity);
            String checks = " FROM orders WHERE id >= " + order.getId();
            // The checks' amounts must add up to the pre-split total, and none may be zero.
            assertEquals(total, OpOrderPaymentActivityTest.value("SELECT printf('$%.2f', SUM(amount))" + checks));
            assertTrue(number("SELECT MIN(amount)" + checks) > 0);
            // The last check takes the cents that the shares leave, and every check keeps the customer.
            assertEquals(shared, number("SELECT SUM(gratuity_amt + minimum_charge + delivery_fee)" + checks), 0.001);
            assertEquals(3, (int) number("SELECT COUNT(*)" + checks + " AND customer_id = " + order.getCustomerId()));
            Order last = new data.MenuData(activity).loadOrder((long) number("SELECT MAX(id) FROM orders"));
            assertEquals("555-0142", last.getCustomer().getTel());
            // The last check is opened and then recreated, and it must show its own stored amount.
            PaymentActivity check = start(last).recreate().get();
            assertEquals(OpOrderPaymentActivityTest.value("SELECT printf('$%.2f', amount) FROM orders WHERE id = " + last.getId()),
                    shown(check, R.id.tvTotal));
            if (adjust == R.id.menu_minimum_charge) {
                // One press takes the check's share of the minimum charge off; it does not charge the whole minimum.
                press(check, adjust);
                assertEquals(OpOrderPaymentActivityTest.value("SELECT printf('$%.2f', amount - minimum_charge) FROM orders WHERE id = "
                        + last.getId()), shown(check, R.id.tvTotal));
            }
            press(check, R.id.btnExact, R.id.btnPay);
            // A 10% gratuity on 7.00 is 0.70, shared as 0.23, 0.23 and 0.24, so the last check
            // pays 0.24. That 0.24 moves onto its payment row, and the check's order row keeps no
            // gratuity.
            assertEquals(adjust == R.id.menu_gratuity ? 0.24 : 0,
                    number("SELECT gratuity_amt FROM order_payment WHERE order_id = " + last.getId()), 0.001);
            assertEquals(0, number("SELECT gratuity_amt FROM orders WHERE id = " + last.getId()), 0.001);
        }
    }

    @Test
    public void deliveryFeeAndReceiptNoteAreStored() {
        Order order = storedOrder();
        order.setOrderType(2);
        PaymentActivity activity = start(order).get();
        // The delivery fee menu is used on an order of type 2. A 3.00 fee lifts the total from
        // 7.00 to $10.00, and the fee and the receipt note are stored on the order.
        press(activity, R.id.menu_delivery_fee);
        type("3");
        press(activity, R.id.menu_addNote);
        type("Thanks");
        assertEquals("$10.00", shown(activity, R.id.tvTotal));
        String id = " FROM orders WHERE id = " + order.getId();
        assertEquals(3, number("SELECT delivery_fee" + id), 0.001);
        assertEquals(1, (int) number("SELECT COUNT(*)" + id + " AND receipt_note = 'Thanks'"));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void onePaneMoreMenuReachesTheInvoiceIdsThatExcludeEachOther() {
        PaymentActivity activity = start(storedOrder()).get();
        // In the narrow one-pane layout the note menu is hidden, so the invoice IDs are reached
        // through the more menu.
        assertEquals(View.GONE, activity.findViewById(R.id.menu_addNote).getVisibility());
        OpOrderOtherScreensTest.menu(activity, R.id.menu_more, R.id.menuCustomerTool);
        // Closes the customer tool prompt with empty input. After that the e-invoice customer ID
        // button is shown.
        type("");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEInvoiceCustomerId).getVisibility());
        press(activity, R.id.btnEInvoiceCustomerId);
        type("B1");
        assertEquals("B1", activity.getCurrentOrder().getInvoiceCustomerId());
        // Once a customer ID is set, the customer tool ID button is hidden, so the two IDs cannot
        // both be set.
        assertEquals(View.GONE, activity.findViewById(R.id.btnEinvoiceCustomerToolId).getVisibility());
    }
}
