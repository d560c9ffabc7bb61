/*
 * Runs one dine-in order end to end. It seeds a category with two items, one of which pops up a
 * modifier group, and points the kitchen printer slot at a local printer process. It then picks
 * both items and the modifier on the take-order screen and sends. Finally it checks the stored
 * lines, the stored modifier and the printed ticket file.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class TakeOrderActivityTest {

    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private static void tap(View root, int recyclerId, int position) {
        RecyclerView view = root.findViewById(recyclerId);
        // Exact 1200 by 800 measure specs (1 << 30 is MeasureSpec.EXACTLY) and a layout make the
        // RecyclerView bind its view holders, because findViewHolderForAdapterPosition finds only
        // bound rows.
        view.measure(1 << 30 | 1200, 1 << 30 | 800);
        view.layout(0, 0, 1200, 800);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling lets the work that the click posted finish before the next tap.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dineInOrderOfTwoItemsWithAModifierIsSentStoredAndPrintedInTheKitchen() throws Exception {
        POSApp.getInstance().setCurrentUser(new User());
        POSApp.getInstance().getCurrentUser().setAccount("admin");
        SQLiteDatabase db = POSApp.getInstance().getDatabase().getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("name", "Drinks");
        long drinks = db.insert("category", null, v);
        for (String name : new String[] {"Cola", "Juice"}) {
            v.clear();
            v.put("category_id", drinks);
            v.put("name", name);
            v.put("price", 2.5);
            // Only Juice links to modifier group 1 and has modifier_popup set, so only picking
            // Juice opens the modifier dialog.
            v.put("modifier_group_ids", name.equals("Juice") ? "1" : "");
            v.put("modifier_popup", name.equals("Juice") ? 1 : 0);
            db.insert("item", null, v);
        }
        v.clear();
        v.put("group_id", 1);
        v.put("name", "Ice");
        v.put("price", 0.5);
        db.insert("modifier", null, v);
        File folder = Files.createTempDirectory("printer").toFile();
        // The process gets "0" and the folder to write prints into, and stderr is merged into the
        // stream that is read below.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // readLine blocks until the process prints its first line, in the form "listening <port>".
        // If the process fails instead, its error text arrives and parseInt throws.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        POSPrinterSetting kitchen = new PrinterService(POSApp.getInstance()).getPrinter(21, 4);
        kitchen.setIp("127.0.0.1");
        kitchen.setPort(Integer.parseInt(line.replace("listening ", "")));
        kitchen.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(kitchen);

        Order order = new Order();
        order.setTableId(1);
        order.setTableName("T1");
        Intent intent = new Intent(POSApp.getInstance(), TakeOrderActivity.class)
                .putExtra("bundleOrder", (Parcelable) order).putExtra("isOrdered", false);
        ActivityController<TakeOrderActivity> controller =
                Robolectric.buildActivity(TakeOrderActivity.class, intent).setup().visible();
        // The screen is recreated before use and the taps go to the new instance from
        // controller.get(), so the passed order must survive recreation.
        controller.recreate();
        TakeOrderActivity activity = controller.get();
        // Each round taps the first category and then item position i, expected to be Cola and
        // then Juice. After the loop, Juice's modifier dialog is therefore the latest dialog.
        for (int i = 0; i < 2; i++) {
            tap(activity.getWindow().getDecorView(), R.id.gridview_category, 0);
            tap(activity.getWindow().getDecorView(), R.id.gridview_item, i);
        }
        android.app.Dialog modifiers = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        OpOrderTakeActivityTest.find(modifiers.getWindow().getDecorView(), android.widget.ListView.class)
                .performItemClick(null, 0, 0);
        ((androidx.appcompat.app.AlertDialog) modifiers).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnSend).performClick();

        try (Cursor c = db.rawQuery("SELECT COUNT(*), SUM(i.qty) FROM order_item i JOIN orders o ON o.id = i.order_id"
                + " WHERE o.table_name = 'T1' AND i.item_name IN ('Cola', 'Juice')", null)) {
            c.moveToFirst();
            // Two rows with a quantity sum of 2 means each item was stored once with quantity 1.
            assertEquals(2, c.getInt(0));
            assertEquals(2, c.getInt(1));
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM order_modifier WHERE name = 'Ice'", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        File png = new File(folder, "print-1.png");
        // The test polls every 50 ms for at most 200 rounds, about 10 seconds, for the ticket file
        // that the printer process writes.
        for (int i = 0; i < 200 && !png.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(png.exists());
        // Sending also closes the screen.
        assertTrue(activity.isFinishing());
    }
}
