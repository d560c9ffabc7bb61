/*
 * Robolectric test that clocks the admin in and out on the work-time screen while receipt printer
 * setting (1, 1) points at LanPrinter, run as a separate process. It checks the one work_time row
 * after each clock and waits for the slip image. stopPrinter ends the process after each test.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
public class WorkTimeActivityTest {

    private Process printer;

    @After
    public void stopPrinter() {
        printer.destroy();
    }

    /**
     * Asserts a single work_time row, which both clocks share; punch_out stays null until the
     * admin clocks out.
     */
    private static String punchOut() {
        try (Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT punch_out FROM work_time", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Picks the dialog's first entry, which the hours list later shows as admin.
     */
    private static void clockAdmin(WorkTimeActivity activity) {
        activity.findViewById(R.id.btnClock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        MemberScreensTest.idle();
    }

    @Test
    public void clocksInAndOutWithASlipAndShowsTheChosenUsersHours() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        // Runs the LanPrinter source with this JDK from the project folder; port 0 takes any free
        // port.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // A first line of listening 50123 gives 50123.
        int port = Integer.parseInt(new BufferedReader(new InputStreamReader(printer.getInputStream()))
                .readLine().replace("listening ", ""));
        PrinterService printers = new PrinterService(POSApp.getInstance());
        POSPrinterSetting receipt = printers.getPrinter(1, 1);
        receipt.setIp("127.0.0.1");
        receipt.setPort(port);
        receipt.setEnable(true);
        printers.savePrinter(receipt);

        ActivityController<WorkTimeActivity> controller = MemberScreensTest.open(R.id.btnWorkTime, WorkTimeActivity.class);
        clockAdmin(controller.get());
        assertEquals(null, punchOut());
        // Print 1 is the first connection; LanPrinter renames a finished .png.part, so the file
        // only appears complete. Polling allows 200 × 50 ms = 10 s.
        File slip = new File(folder, "print-1.png");
        for (int i = 0; i < 200 && !slip.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(slip.exists());

        // The second clock after recreate must close that row, not open another.
        controller.recreate();
        WorkTimeActivity activity = controller.get();
        clockAdmin(activity);
        assertNotNull(punchOut());
        ListView users = activity.findViewById(R.id.lvUsers);
        users.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btnSearch).performClick();
        ListView times = activity.findViewById(R.id.listView);
        assertEquals(1, times.getAdapter().getCount());
        assertTrue(times.getAdapter().getItem(0).toString().startsWith("admin\nIn: "));
    }
}
