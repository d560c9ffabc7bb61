/*
 * Walks the customer screens from the main menu under Robolectric: adding, searching, editing and
 * deleting customers, reward point adjustment, member categories, customer-app orders and
 * pre-orders. Each test seeds rows with the base class's insert and opens screens with menu() and
 * next(). next() reads the intent the previous screen started, so it must follow the click that
 * launched that screen. Results are checked through the customers() query, raw SQL via number(),
 * list adapters and dialogs. The last test borrows OpOrderPaymentActivityTest's stub printer and
 * compares printed receipts byte for byte.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevo.ixvovex.server.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The qualifiers make Robolectric pick the resources for a screen 600 dp wide and 800 dp high in
 * every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h800dp")
public class CustomerTest extends ScreenTestBase {

    static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds the screen from the intent that `from` last started, so it must come straight after
     * the click that launched it. It returns the controller so that tests can recreate or resume
     * the screen.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Joins every customer as name, phone, address2 and delivery fee, with rows separated by ';'.
     * A null address2 becomes empty, which gives the double space in "Ann 555  0.0". An empty
     * table yields one row holding NULL, so the method then returns null.
     */
    static String customers() {
        try (android.database.Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase().rawQuery("SELECT"
                + " GROUP_CONCAT(name || ' ' || tel || ' ' || IFNULL(address2, '') || ' ' || delivery_fee, ';') FROM customer", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void customersAreAddedFoundEditedByZipCodeAndDeleted() {
        // The single zip code row. After Bob picks this zip code, his address2 reads Main St and
        // his fee 4.5.
        insert("customer_zipcode", "zip_code", "1000", "street_name", "Main St", "city_name", "Oslo", "delivery_fee", 4.5);
        MainActivity main = menu();
        main.findViewById(R.id.btnCustomers).performClick();
        ActivityController<MemberMainActivity> manager = next(main, MemberMainActivity.class);
        for (String[] c : new String[][] {{"Ann", "555"}, {"Bob", "555"}, {"Bob", "556"}}) {
            manager.get().findViewById(R.id.btnAdd).performClick();
            ActivityController<OpCustomerDetailActivity> detail = next(manager.get(), OpCustomerDetailActivity.class);
            // Each fresh detail screen is recreated before anything is typed, so the typing goes
            // into the recreated views.
            detail.recreate();
            idle();
            type(detail.get(), R.id.etName, c[0]);
            type(detail.get(), R.id.etPhone, c[1]);
            detail.get().findViewById(R.id.btnSave).performClick();
            // Only the second save, Bob with Ann's phone 555, leaves the screen open, because that
            // phone is already in use. The first and third saves finish the screen.
            assertEquals(c[0].equals("Bob") && c[1].equals("555"), !detail.get().isFinishing());
        }
        assertEquals("Ann 555  0.0;Bob 556  0.0", customers());

        // Resumed so the list shows the saved rows before the search is typed.
        manager.resume();
        type(manager.get(), R.id.etSearch, "bo");
        ListView list = manager.get().findViewById(R.id.lvCustomers);
        // The search "bo" matches Bob regardless of case, and only the saved Bob 556 exists.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        OpCustomerDetailActivity bob = next(manager.get(), OpCustomerDetailActivity.class).get();
        assertEquals("Bob", ((EditText) bob.findViewById(R.id.etName)).getText().toString());
        AutoCompleteTextView zip = bob.findViewById(R.id.atvZipCode);
        // A throwaway ListView carries the autocomplete's adapter. This lets the item click
        // listener be called for suggestion 0, the only zip code, without any popup being shown.
        ListView choices = new ListView(bob);
        choices.setAdapter(zip.getAdapter());
        zip.getOnItemClickListener().onItemClick(choices, null, 0, 0);
        bob.findViewById(R.id.btnSave).performClick();
        assertEquals("Ann 555  0.0;Bob 556 Main St 4.5", customers());

        // Retyping the search filters the same list, so its item 0 is now Ann.
        type(manager.get(), R.id.etSearch, "555");
        list.performItemClick(null, 0, 0);
        OpCustomerDetailActivity ann = next(manager.get(), OpCustomerDetailActivity.class).get();
        ann.findViewById(R.id.btnDelete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // Delete asks for confirmation, and after the positive button only Bob remains.
        assertEquals("Bob 556 Main St 4.5", customers());
    }

    @Test
    public void rewardPointsAreAdjustedWithAReasonAndTheHistoryListsTheOrders() {
        insert("member_type", "name", "Gold", "is_reward", 1);
        long id = insert("customer", "name", "Ann", "tel", "555", "member_type_id", 1, "reward_point", 30);
        long order = insert("orders", "invoice_num", "A17", "order_time", "2026-12-01 12:00", "amount", 12.5, "customer_id", id);
        insert("order_item", "order_id", order, "item_name", "Soup", "qty", 2, "price", 6.25);
        MainActivity main = menu();
        main.findViewById(R.id.btnCustomers).performClick();
        MemberMainActivity manager = next(main, MemberMainActivity.class).get();
        ((ListView) manager.findViewById(R.id.lvCustomers)).performItemClick(null, 0, 0);
        OpCustomerDetailActivity detail = next(manager, OpCustomerDetailActivity.class).get();

        detail.findViewById(R.id.btnAdjustReward).performClick();
        Dialog adjust = ShadowDialog.getLatestDialog();
        ((EditText) adjust.findViewById(R.id.etReward)).setText("45");
        ((EditText) adjust.findViewById(R.id.etReason)).setText("Birthday");
        adjust.findViewById(R.id.btnSave).performClick();
        assertEquals("45.00", text(detail.findViewById(R.id.contentFragment), R.id.tvReward));
        // The log stores the change, 45 − 30 = 15. It also stores the new balance 45, the type
        // name Gold and the operator admin.
        assertEquals(15, number("SELECT reward_point FROM member_reward_log WHERE notes = 'Birthday'"
                + " AND remaining_reward_point = 45 AND member_type_name = 'Gold' AND operator = 'admin'"), 0);

        shadowOf(detail).clickMenuItem(R.id.menu_history);
        idle();
        ListView orders = detail.findViewById(R.id.lvOrders);
        // Each history line shows time, invoice and amount. The order's detail dialog lists 2 ×
        // 6.25 as "2 x Soup   $12.50".
        assertEquals("2026-12-01 12:00   #A17   $12.50", orders.getAdapter().getItem(0));
        orders.performItemClick(null, 0, 0);
        idle();
        assertTrue(((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("2 x Soup   $12.50"));
    }

    @Test
    public void memberCategoriesAreAddedEditedAndDeleted() {
        MainActivity main = menu();
        main.findViewById(R.id.btnMemberCategory).performClick();
        ActivityController<MgrMemberCategoryActivity> controller = next(main, MgrMemberCategoryActivity.class);
        controller.get().findViewById(R.id.btnAdd).performClick();
        ((EditText) dialog().findViewById(R.id.etName)).setText("Gold");
        ((CheckBox) dialog().findViewById(R.id.cbReward)).setChecked(true);
        button(DialogInterface.BUTTON_POSITIVE);
        controller.recreate();
        ListView list = controller.get().findViewById(R.id.lvMemberTypes);
        // The label names each enabled option in brackets after the category name.
        assertEquals("Gold  (Reward points)", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        ((EditText) dialog().findViewById(R.id.etName)).setText("Silver");
        ((CheckBox) dialog().findViewById(R.id.cbPrepaid)).setChecked(true);
        button(DialogInterface.BUTTON_POSITIVE);
        // Only prepaid was ticked during the edit, yet reward points still show, so the edit
        // dialog keeps the stored flags.
        assertEquals("Silver  (Reward points, Prepaid balance)", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // The neutral button starts deletion and the positive button confirms it, leaving the list
        // empty.
        button(DialogInterface.BUTTON_NEUTRAL);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void customerAppOrdersAreAcceptedRefusedAndDeleted() {
        for (String invoice : new String[] {"C1", "C2", "C3"}) {
            // The minute comes from the invoice digit, C1 at 12:01 up to C3 at 12:03. C3 starts
            // with status 1 and the others with 0.
            long id = insert("orders", "invoice_num", invoice, "order_type", 5, "amount", 9, "customer_name", "Ann",
                    "order_time", "2026-12-01 12:0" + invoice.charAt(1), "customer_order_status", invoice.equals("C3") ? 1 : 0);
            insert("order_item", "order_id", id, "item_name", "Soup", "qty", 1, "price", 9);
        }
        MainActivity main = menu();
        main.findViewById(R.id.btnCustomerAppOrders).performClick();
        ActivityController<CustomerAppOrderActivity> incoming = next(main, CustomerAppOrderActivity.class);
        incoming.recreate();
        ListView list = incoming.get().findViewById(R.id.lvOrders);
        // Only the two orders with status 0 are listed as incoming.
        assertEquals(2, list.getAdapter().getCount());
        // The newest pending order, C2, is first, and accepting it sets status 1. C1 then moves to
        // the top, and refusing it sets status 2, which empties the list.
        list.performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Soup", text(detail.findViewById(R.id.layoutItems), R.id.valName));
        detail.findViewById(R.id.btnAccept).performClick();
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRefuse).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(1, number("SELECT customer_order_status FROM orders WHERE invoice_num = 'C2'"), 0);
        assertEquals(2, number("SELECT customer_order_status FROM orders WHERE invoice_num = 'C1'"), 0);

        main.findViewById(R.id.btnCustomerAppOrderHistory).performClick();
        ActivityController<CustomerAppOrderHistoryActivity> history = next(main, CustomerAppOrderHistoryActivity.class);
        history.recreate();
        list = history.get().findViewById(R.id.lvOrders);
        // The history's first entry is C3, the newest handled order. Deleting it needs a
        // confirmation, after which its row is gone.
        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, number("SELECT COUNT(*) FROM orders WHERE invoice_num = 'C3'"), 0);
    }

    @Test
    public void preOrdersAreSentAfterTheShortageWarningOpenedAndDeleted() {
        // One bowl of Soup is in stock, while P1 below asks for 3.
        long soup = insert("item", "category_id", 1, "name", "Soup", "qty", 1, "unit", "bowl");
        long sent = insert("orders", "invoice_num", "P1", "order_type", 6, "status", 9, "pre_order", 1, "order_time", "2026-12-01 12:00");
        insert("order_item", "order_id", sent, "item_id", soup, "item_name", "Soup", "qty", 3, "price", 5, "status", 0);
        // P2 has no items and an earlier time, 11:00.
        long kept = insert("orders", "invoice_num", "P2", "order_type", 5, "status", 9, "pre_order", 1, "order_time", "2026-12-01 11:00");
        MainActivity main = menu();
        main.findViewById(R.id.btnPreOrders).performClick();
        ActivityController<CustomerAppPreOrderActivity> controller = next(main, CustomerAppPreOrderActivity.class);
        controller.recreate();
        CustomerAppPreOrderActivity screen = controller.get();
        // P1 at 12:00 is shown before P2 at 11:00.
        assertEquals("P1", text(screen.findViewById(R.id.contentFragment), R.id.tvInvoiceNum));

        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertTrue(((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith("Soup(2.00 bowl)"));
        button(DialogInterface.BUTTON_POSITIVE);
        // Confirming clears both pre_order and status on P1, so their sum is 0, and the screen
        // moves on to P2.
        assertEquals(0, number("SELECT pre_order + status FROM orders WHERE id = " + sent), 0);
        assertEquals("P2", text(screen.findViewById(R.id.contentFragment), R.id.tvInvoiceNum));

        screen.findViewById(R.id.btnOpen).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(OpOrderTakeActivity.class.getName(), open.getComponent().getClassName());
        // Opening hands P2 to the order-taking screen as the "bundleOrder" parcelable.
        assertEquals(kept, ((com.dormevo.pos.bean.Order) open.getParcelableExtra("bundleOrder")).getId());

        screen.findViewById(R.id.btnDelete).performClick();
        // Deleting the last pre-order leaves only the empty view visible.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPreOrderShownPrintsItsReceipt() throws Exception {
        OpOrderPaymentActivityTest payment = new OpOrderPaymentActivityTest();
        // The payment test's stub printer writes each job it receives as a file in the returned
        // folder.
        File folder = payment.startPrinter();
        try {
            long order = insert("orders", "invoice_num", "P1", "order_num", "A-17", "order_type", 5, "status", 9,
                    "pre_order", 1, "amount", 5);
            insert("order_item", "order_id", order, "item_name", "Soup", "qty", 1, "price", 5, "status", 0);
            MainActivity main = menu();
            main.findViewById(R.id.btnPreOrders).performClick();
            next(main, CustomerAppPreOrderActivity.class).recreate();
            idle();
            // Showing the pre-order screen produces two prints.
            assertEquals(2, OpOrderPaymentActivityTest.prints(folder, 2));
            // the receipt of the pre-order with its order number, as the stand-in received it
            com.dormevo.pos.bean.Order numbered = new service.CustomerService(POSApp.getInstance()).getPreOrders().get(0);
            // Set to the inserted order number so the rebuilt job carries the same A-17.
            numbered.setOrderNum("A-17");
            new printjob.ReceiptJob(POSApp.getInstance(), numbered, numbered.getOrderItems(), 1, false).run();
            assertEquals(3, OpOrderPaymentActivityTest.prints(folder, 3));
            // Equal bytes show that the screen's second print is this same receipt.
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(folder, "print-2.bin").toPath()),
                    java.nio.file.Files.readAllBytes(new File(folder, "print-3.bin").toPath())));
        } finally {
            // Runs in finally so the stub process ends even when an assertion fails.
            payment.stopPrinter();
        }
    }
}
