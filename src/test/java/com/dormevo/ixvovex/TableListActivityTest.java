/*
 * Checks the table map screen against rows written straight into the database. A table's cell must
 * show its open order and open it in the take-order screen, and the group spinner must filter the
 * grid and keep its choice across recreation. Payment must return to the screen its order names,
 * and the wide layout must show the drawer and reservation entries. Each test drives the activity
 * through Robolectric and reads the intents it started from its shadow.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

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
public class TableListActivityTest extends ScreenTestBase {

    /**
     * The grid is measured with exact 1000 by 600 specs (1 << 30 is MeasureSpec.EXACTLY) and laid
     * out so that it creates its child views before one is read by position.
     */
    private static String cell(TableListActivity activity, int position) {
        GridView grid = OpOrderTakeActivityTest.find(activity.findViewById(R.id.leftFragment), GridView.class);
        grid.measure(1 << 30 | 1000, 1 << 30 | 600);
        grid.layout(0, 0, 1000, 600);
        return ((TextView) grid.getChildAt(position)).getText().toString();
    }

    @Test
    public void tableMapByGroupOpensTheTablesOrder() throws Exception {
        long main = insert("table_group", "name", "Main");
        long patio = insert("table_group", "name", "Patio");
        long t1 = insert("dining_table", "table_group_id", main, "name", "T1");
        insert("dining_table", "table_group_id", patio, "name", "P1");
        long open = insert("orders", "order_type", 0, "status", 0, "table_id", t1, "table_name", "T1", "person_num", 2,
                "amount", 12, "invoice_num", "A1");
        ActivityController<TableListActivity> controller = Robolectric.buildActivity(TableListActivity.class,
                new Intent(POSApp.getInstance(), TableListActivity.class)).setup().visible();
        idle();
        TableListActivity activity = controller.get();
        // The cell puts the table name and the guest count of its open order on separate lines,
        // and T1's order was stored with person_num 2.
        assertTrue(cell(activity, 0).startsWith("T1\n2 guests"));
        OpOrderTableActivityTest.picture(activity.getWindow().getDecorView(), "tablelist");

        OpOrderTakeActivityTest.find(activity.findViewById(R.id.leftFragment), GridView.class).getChildAt(0).performClick();
        // Robolectric records the started intent instead of launching it, so the intent is checked
        // for the stored order's id and the isOrdered flag.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TakeOrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(open, ((Order) started.getParcelableExtra("bundleOrder")).getId());
        assertTrue(started.getBooleanExtra("isOrdered", false));

        ((Spinner) activity.findViewById(R.id.spTableGroup)).setSelection(1);
        // Idling lets the selection's effects run before the grid is read; position 1 is the
        // second group, which the test expects to be Patio.
        idle();
        assertEquals("P1", cell(activity, 0));
        // Recreating checks that the chosen group survives, so the new instance must still show P1
        // rather than the first group's T1.
        controller.recreate();
        idle();
        assertEquals("P1", cell(controller.get(), 0));
    }

    @Test
    public void paymentGoesOnToTheTableMapQuickServiceOrTakeOrderScreen() {
        // Each row pairs the value given to setGoActivityNumber with the screen that payment
        // should start next: 6 goes to the table map, 5 to quick service and 4 to the dine-in
        // screen.
        Object[][] destinations = {{6, TableListActivity.class}, {5, TakeOrderQuickServiceActivity.class},
                {4, TakeOrderActivity.class}};
        for (Object[] destination : destinations) {
            // Each round uses a fresh stored order, so one payment does not leave state for the
            // next.
            Order order = OpOrderPaymentActivityTest.storedOrder();
            order.setGoActivityNumber((Integer) destination[0]);
            Intent intent = new Intent(POSApp.getInstance(), PaymentActivity.class).putExtra("bundleOrder", (android.os.Parcelable) order);
            PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().visible().get();
            idle();
            android.view.ViewGroup methods = payment.findViewById(R.id.paymentMethodLayout);
            // Cash is found by its button label, not by position; if no method is labelled Cash,
            // nothing is clicked before btnPay.
            for (int i = 0; i < methods.getChildCount(); i++) {
                TextView view = methods.getChildAt(i).findViewById(R.id.btnPaymentMethod);
                if (view.getText().toString().equals("Cash")) {
                    view.performClick();
                }
            }
            payment.findViewById(R.id.btnPay).performClick();
            idle();
            Intent next = shadowOf(payment).getNextStartedActivity();
            assertEquals(((Class<?>) destination[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void wideScreenIsTwoPaneWithTheDrawerAndReservationOnTheBar() throws Exception {
        // Printer slot 1 is enabled with its drawer, so the cash drawer entry has an enabled
        // printer behind it.
        service.PrinterService printers = new service.PrinterService(POSApp.getInstance());
        com.dormevo.pos.bean.POSPrinterSetting setting = printers.getPrinter(1, 1);
        setting.setEnable(true);
        setting.setEnableDrawer(true);
        printers.savePrinter(setting);
        // Both screens are started without an intent at the class's 1024 by 768 dp size, and each
        // gets its own picture name.
        for (Class<? extends android.app.Activity> screen : java.util.List.of(TableListActivity.class, OpOrderTableActivity.class)) {
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().visible().get();
            assertTrue(activity.findViewById(R.id.menu_cash_drawer).isShown());
            assertTrue(activity.findViewById(R.id.menu_reservation).isShown());
            OpOrderTableActivityTest.picture(activity.getWindow().getDecorView(), screen.getSimpleName() + "_wide");
        }
    }
}
