/*
 * Drives the cash drawer screens under Robolectric. One test runs a whole shift: start cash,
 * pay-ins and pay-outs, close-out, then history. One checks that a close-out ending before it
 * starts is refused. One points the printer setting at a local stub process and counts the drawer
 * jobs it receives. The tests use ScreenTestBase's database, order and dialog helpers, and only
 * the third starts the child process that the @After method ends.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
public class CashDrawerTest extends ScreenTestBase {

    /**
     * The stub printer process started by the drawer test. It stays null in the other tests, so
     * the cleanup checks for null first.
     */
    private Process printer;

    /**
     * Runs after every test, so a failed assertion still destroys the stub instead of leaving it
     * running.
     */
    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private static void type(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Fills in amount and reason, then clicks the given pay-in or pay-out button, so one call
     * records one drawer entry.
     */
    private static void entry(OpCashInOutActivity cash, String amount, String reason, int button) {
        type(cash, R.id.etAmount, amount);
        type(cash, R.id.etReason, reason);
        cash.findViewById(button).performClick();
    }

    @Test
    public void payInOutThenCloseOutAndSeeItInTheHistory() {
        ActivityController<OpCashInOutActivity> controller = Robolectric.buildActivity(OpCashInOutActivity.class).setup();
        idle();
        OpCashInOutActivity cash = controller.get();
        // The shift starts with 100 in the drawer, which is the base of every cash total asserted
        // below.
        type(cash, R.id.startCashNum, "100");
        cash.findViewById(R.id.btnStartCash).performClick();
        entry(cash, "20", "Change", R.id.btnPayIn);
        entry(cash, "5", "Taxi", R.id.btnPayOut);
        ListView entries = cash.findViewById(R.id.listView);
        // Entries are listed in the order they were added, so index 1 is the pay-out of 5.
        assertTrue(entries.getAdapter().getItem(1).toString().startsWith("Pay out  $5.00  Taxi"));
        // After the activity is recreated the list still holds both entries, so they are reloaded
        // rather than kept only in the view.
        controller.recreate();
        idle();
        cash = controller.get();
        assertEquals(2, ((ListView) cash.findViewById(R.id.listView)).getAdapter().getCount());

        // Only the Cash order counts toward cash: the $30.00 below comes from A1, and the Card
        // order of 12 stays out of every drawer total.
        order(1, 0, "A1", datetime.DateUtil.getCurrentTime(), 30, 0, "Cash");
        order(1, 0, "A2", datetime.DateUtil.getCurrentTime(), 12, 0, "Card");
        cash.findViewById(R.id.btnCloseOut).performClick();
        ActivityController<OpCashCloseOutActivity> closing = Robolectric.buildActivity(
                OpCashCloseOutActivity.class, shadowOf(cash).getNextStartedActivity()).setup();
        closing.recreate();
        OpCashCloseOutActivity close = closing.get();
        View root = close.getWindow().getDecorView();
        // Expected cash is start plus pay-ins minus pay-outs plus cash orders: 100 + 20 − 5 + 30 =
        // 145.
        assertEquals("$20.00 $5.00 $30.00 $145.00", text(root, R.id.paidInCash) + " " + text(root, R.id.paidOutCash)
                + " " + text(root, R.id.cashOrders) + " " + text(root, R.id.cashExpected));
        close.findViewById(R.id.endCashTotalImage).performClick();
        ViewGroup keys = (ViewGroup) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Clicks children of the keypad dialog's second child by index. Together these clicks
        // enter the count that is read back as 150.
        for (int key : new int[] {8, 4, 12, 15, 8, 12}) {
            ((ViewGroup) keys.getChildAt(1)).getChildAt(key).performClick();
        }
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("150", text(root, R.id.endCashTotal));
        // Overwrites the count with 140 and leaves 100 for the next shift. Over/short is then 140
        // − 145 = −5, and the deposit is 140 − 100 = 40.
        type(close, R.id.endCashTotal, "140");
        type(close, R.id.nextCashTotal, "100");
        assertEquals("$-5.00 $40.00", text(root, R.id.balanceTotal) + " " + text(root, R.id.cashDeposit));
        close.findViewById(R.id.btnCloseOut).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(close.isFinishing());
        // The closed row keeps the counted 140, the −5 over/short, the expected 145 and an order
        // id list of '1'.
        assertEquals(1, number("SELECT COUNT(*) FROM cash_close_out WHERE endDate IS NOT NULL AND endCashTotal = 140"
                + " AND overShortAmount = -5 AND cashExpected = 145 AND orderIds = '1'"), 0);
        // Closing out leaves a new open row, with no end date, whose start amount is the 100 left
        // for the next shift.
        assertEquals(100, number("SELECT startAmount FROM cash_close_out WHERE endDate IS NULL"), 0.001);

        cash.findViewById(R.id.btnHistory).performClick();
        idle();
        controller.recreate();
        idle();
        cash = controller.get();
        ((ListView) cash.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        String detail = text(cash.getWindow().getDecorView(), R.id.tvNote);
        assertTrue(detail, detail.contains("Counted cash: $140.00") && detail.contains("Over / short: $-5.00"));
        // Two back presses leave the history detail and the history list. The screen then shows
        // the new shift, which has no entries yet, and a third press finishes it.
        cash.onBackPressed();
        cash.onBackPressed();
        idle();
        assertEquals(0, ((ListView) cash.findViewById(R.id.listView)).getAdapter().getCount());
        cash.onBackPressed();
        assertTrue(cash.isFinishing());
    }

    @Test
    public void closeOutRefusesAnEndBeforeTheStart() {
        OpCashCloseOutActivity close = Robolectric.buildActivity(OpCashCloseOutActivity.class).setup().get();
        close.findViewById(R.id.endDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so this picks 1 January 2020 as the end date.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        close.findViewById(R.id.btnCloseOut).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(close.getString(R.string.msgEndBeforeStart), ShadowToast.getTextOfLatestToast());
        // The refused close-out writes no row at all.
        assertEquals(0, number("SELECT COUNT(*) FROM cash_close_out"), 0.001);
    }

    @Test
    public void theDrawerOpensOnceTheCloseOutIsSavedNotAsItsTotalsLoad() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        // Runs the stub with the JDK's own java executable, which can launch a single source file
        // directly. The test expects the stub to write each job it receives as print-N.bin into
        // the folder.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).start();
        // Blocks until the stub prints its first line, then parses everything after the tenth
        // character as the port.
        String port = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine().substring(10);
        POSPrinterSetting drawer = POSApp.getInstance().getPrinterSetting();
        drawer.setIp("127.0.0.1");
        drawer.setPort(Integer.parseInt(port));
        drawer.setEnable(true);
        // Saved so that the close-out screen finds an enabled printer at the stub's address and
        // port.
        new PrinterService(POSApp.getInstance()).savePrinter(drawer);

        ActivityController<OpCashCloseOutActivity> closing = Robolectric.buildActivity(OpCashCloseOutActivity.class).setup();
        closing.get().findViewById(R.id.endTime).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Recreating the screen reloads its totals. If loading totals opened the drawer, an extra
        // print file would show up below.
        closing.recreate();
        closing.get().findViewById(R.id.btnCloseOut).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(closing.get().isFinishing());
        // Waits up to 200 × 50 ms, that is ten seconds, for the first job.
        for (int i = 0; i < 200 && !new File(folder, "print-1.bin").exists(); i++) {
            Thread.sleep(50);
        }
        // The extra half second gives any second job time to land before the folder is listed.
        Thread.sleep(500);
        // A single file shows the drawer opened once, when the close-out was saved.
        assertEquals("[print-1.bin]", java.util.Arrays.toString(folder.list()));
    }
}
