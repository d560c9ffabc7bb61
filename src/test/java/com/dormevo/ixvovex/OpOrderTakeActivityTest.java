package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp")
public class OpOrderTakeActivityTest {

    private Process printer;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
        db = POSApp.getInstance().getDatabase().getWritableDatabase();
        long drinks = insert("category", "name", "Drinks");
        insert("category", "name", "Food");
        insert("item", "category_id", drinks, "name", "Cola", "price", 2.5, "bar_code1", "111");
        insert("item", "category_id", drinks, "name", "Tea", "price", 2.0, "bar_code1", "222",
                "modifier_group_ids", "1", "modifier_popup", 1);
        insert("modifier", "group_id", 1, "name", "Lemon", "price", 0.5);
        insert("dining_table", "table_group_id", 1, "name", "T2");
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db.insert(table, null, v);
    }

    /** A LAN printer stand-in as the printer of the slot; returns the folder it keeps prints in. */
    private File startPrinter(int slot, int printType) throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        POSPrinterSetting setting = new PrinterService(POSApp.getInstance()).getPrinter(slot, printType);
        setting.setIp("127.0.0.1");
        setting.setPort(Integer.parseInt(line.replace("listening ", "")));
        setting.setEnable(true);
        new PrinterService(POSApp.getInstance()).savePrinter(setting);
        return folder;
    }

    private static File awaitPrint(File folder) throws Exception {
        File png = new File(folder, "print-1.png");
        for (int i = 0; i < 200 && !png.exists(); i++) {
            Thread.sleep(50);
        }
        return png;
    }

    static OpOrderTakeActivity start(Order order) {
        Intent intent = new Intent(POSApp.getInstance(), OpOrderTakeActivity.class)
                .putExtra("bundleOrder", (Parcelable) order).putExtra("isOrdered", false);
        return Robolectric.buildActivity(OpOrderTakeActivity.class, intent).setup().visible().get();
    }

    private static void tap(OpOrderTakeActivity activity, int recyclerId, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView view = activity.findViewById(recyclerId);
        view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1200, 800);
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void scan(OpOrderTakeActivity activity, String code) {
        EditText barcode = activity.findViewById(R.id.menu_autoComp);
        barcode.setText(code);
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private int count(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void itemsPickedByCategoryAndBarcodeAreSentStoredAndPrintedInTheKitchen() throws Exception {
        File kitchen = startPrinter(21, 4);
        Order order = new Order();
        order.setTableName("T1");
        order.setTableId(1);
        order.setPersonNum(2);
        OpOrderTakeActivity activity = start(order);

        tap(activity, R.id.gridview_category, 0);
        tap(activity, R.id.gridview_item, 0);
        tap(activity, R.id.gridview_category, 0);
        tap(activity, R.id.gridview_item, 1);
        AlertDialog modifiers = (AlertDialog) ShadowDialog.getLatestDialog();
        modifiers.getListView().performItemClick(null, 0, 0);
        modifiers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        scan(activity, "111*3");
        scan(activity, "999");
        assertEquals(activity.getString(R.string.msgNotFindItem), ShadowToast.getTextOfLatestToast());
        ListView lines = activity.findViewById(R.id.lvOrderItems);
        assertEquals(3, lines.getAdapter().getCount());
        assertTrue(String.valueOf(lines.getAdapter().getItem(1)).contains("Lemon"));

        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(3, count("SELECT COUNT(*) FROM order_item i JOIN orders o ON o.id = i.order_id"
                + " WHERE o.table_name = 'T1'"));
        assertEquals(4, count("SELECT SUM(qty) FROM order_item WHERE item_name = 'Cola'"));
        assertEquals(1, count("SELECT COUNT(*) FROM order_modifier WHERE name = 'Lemon'"));
        assertEquals(3, count("SELECT COUNT(*) FROM kds_item"));
        assertTrue(awaitPrint(kitchen).exists());
        assertTrue(activity.isFinishing());
    }
}
