package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import datetime.DateUtil;
import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpenseTest {

    private Process printer;

    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
        // FileProvider keeps the data folder of the first test that shared a file.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private static SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    private static long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return db().insert(table, null, v);
    }

    private static double sum(String where) {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) * 1000 + TOTAL(amount) FROM expense WHERE " + where, null)) {
            c.moveToFirst();
            return c.getDouble(0);
        }
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(R.id.totalLayout).findViewById(id)).getText().toString();
    }

    private static void catalogue() {
        long food = insert("expense_category", "name", "Food");
        long rent = insert("expense_category", "name", "Rent");
        insert("expense_item", "categoryId", food, "name", "Milk", "payInOut", 0);
        insert("expense_item", "categoryId", rent, "name", "Shop", "payInOut", 1);
        insert("expense", "itemName", "Milk", "categoryName", "Food", "amount", 10, "time", DateUtil.now());
        insert("expense", "itemName", "Shop", "categoryName", "Rent", "amount", 2.5, "time", DateUtil.now());
        insert("expense", "itemName", "Milk", "categoryName", "Food", "amount", 7, "time", "2020-01-01 10:00:00");
    }

    @Test
    public void filtersByCategoryEditsDeletesAndExports() {
        catalogue();
        ActivityController<OpExpenseListActivity> controller = Robolectric.buildActivity(OpExpenseListActivity.class).setup();
        OpExpenseListActivity activity = controller.get();
        assertEquals("2", text(activity, R.id.tvCount));
        assertEquals("$12.50", text(activity, R.id.tvAmount));
        controller.recreate();
        activity = controller.get();
        ((Spinner) activity.findViewById(R.id.spCategory)).setSelection(1);
        activity.findViewById(R.id.btnSearch).performClick();
        assertEquals("1", text(activity, R.id.tvCount));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("11");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1011, sum("itemName = 'Milk' AND amount = 11"), 0.001);
        assertEquals("$11.00", text(activity, R.id.tvAmount));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri csv = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(csv.toString().endsWith("/Expense_" + DateUtil.getCurrentDate().replace('-', '_') + ".csv"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        button(DialogInterface.BUTTON_NEUTRAL);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, sum("itemName = 'Milk' AND amount = 11"), 0.001);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        ((Spinner) activity.findViewById(R.id.spCategory)).setSelection(0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1007, sum("1"), 0.001);
    }

    @Test
    public void withoutCategoriesTheSettingsAreOfferedAndThereTheyAreManaged() {
        OpExpenseListActivity activity = Robolectric.buildActivity(OpExpenseListActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_expense));
        button(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        SettingExpenseActivity screen = Robolectric.buildActivity(SettingExpenseActivity.class, settings).setup().get();
        screen.findViewById(R.id.btnAddCategory).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Food");
        button(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.btnAddItem).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Petty cash");
        dialog.findViewById(R.id.cbPayInOut).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        ListView rows = screen.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, rows.getAdapter().getCount());

        insert("expense_item", "categoryId", 1, "name", "Petty cash", "payInOut", 1);
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = "com.dormevo.ixvovex.report.expense";
        shadowOf(activity.getPackageManager()).installPackage(addOn);
        activity = Robolectric.buildActivity(OpExpenseListActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_expense));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("4");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.msgExpenseStartCash), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sum("1"), 0.001);
    }

    @Test
    public void aNewExpenseOpensTheDrawerAndPrintsItsSlip() throws Exception {
        catalogue();
        File folder = Files.createTempDirectory("printer").toFile();
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        PrinterService printers = new PrinterService(POSApp.getInstance());
        POSPrinterSetting receipt = printers.getPrinter(1, 1);
        receipt.setIp("127.0.0.1");
        receipt.setPort(Integer.parseInt(line.replace("listening ", "")));
        receipt.setEnable(true);
        printers.savePrinter(receipt);
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = "com.dormevo.ixvovex.report.expense";
        shadowOf(POSApp.getInstance().getPackageManager()).installPackage(addOn);

        OpExpenseListActivity activity = Robolectric.buildActivity(OpExpenseListActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_expense));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("3.5");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1003.5, sum("amount = 3.5 AND account = 'admin'"), 0.001);

        File slip = new File(folder, "print-2.png");
        for (int i = 0; i < 200 && !slip.exists(); i++) {
            Thread.sleep(50);
        }
        byte[] drawer = Files.readAllBytes(new File(folder, "print-1.bin").toPath());
        byte[] print = Files.readAllBytes(new File(folder, "print-2.bin").toPath());
        boolean kick = drawer.length == 5 && drawer[0] == 0x1b && drawer[1] == 0x70;
        assertTrue(kick || print.length == 5 && print[1] == 0x70);
        assertTrue(slip.exists() || new File(folder, "print-1.png").exists());
    }
}
