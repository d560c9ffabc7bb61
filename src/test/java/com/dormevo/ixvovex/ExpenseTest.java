/*
 * Exercises the expense list screen, its settings screen and its printed output under Robolectric,
 * using the ScreenTestBase helpers for inserts, queries, dialogs and dialog buttons. catalogue()
 * seeds two categories, two items and three expenses. Two of the expenses are timestamped now and
 * one in 2020, so date filtering shows up in the totals. The last two tests call installAddOn() to
 * register the report add-on with the package manager before adding an expense. The printing test
 * starts a separate printer stub process, points the receipt printer at its port and waits for the
 * files the stub writes; stopPrinter() kills that process after every test.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import datetime.DateUtil;
import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends ScreenTestBase {

    /**
     * Holds the printer stub child process if one was started, and stays null in tests that do not
     * print.
     */
    private Process printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    /** Count * 1000 + total of the expenses matching. */
    private static double expenses(String where) {
        // Packs two results into one number. One matching row worth 11 gives 1 * 1000 + 11 = 1011,
        // and no matching rows give 0. The count can be read back only while the total stays under
        // 1000.
        return number("SELECT COUNT(*) * 1000 + TOTAL(amount) FROM expense WHERE " + where);
    }

    private static String total(OpExpenseListActivity a, int id) {
        // Looks the id up inside the totals area only, so views with the same id elsewhere on the
        // screen are not matched.
        return text(a.findViewById(R.id.totalLayout), id);
    }

    private static void catalogue() {
        // insert returns the new row id, which is used as the item's categoryId.
        long food = insert("expense_category", "name", "Food");
        insert("expense_item", "categoryId", food, "name", "Milk", "payInOut", 0);
        insert("expense_item", "categoryId", insert("expense_category", "name", "Rent"), "name", "Shop", "payInOut", 1);
        insert("expense", "itemName", "Milk", "categoryName", "Food", "amount", 10, "time", DateUtil.now());
        insert("expense", "itemName", "Shop", "categoryName", "Rent", "amount", 2.5, "time", DateUtil.now());
        // Only this expense falls outside the default date range, so the screen first shows 2 rows
        // totalling 10 + 2.5 = 12.50.
        insert("expense", "itemName", "Milk", "categoryName", "Food", "amount", 7, "time", "2020-01-01 10:00:00");
    }

    private static void installAddOn() {
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = "com.dormevo.ixvovex.report.expense";
        // Makes the shadow package manager report the report add-on as installed.
        shadowOf(POSApp.getInstance().getPackageManager()).installPackage(addOn);
    }

    @Test
    public void filtersByCategoryEditsDeletesAndExports() {
        catalogue();
        ActivityController<OpExpenseListActivity> controller = Robolectric.buildActivity(OpExpenseListActivity.class).setup();
        assertEquals("2 $12.50", total(controller.get(), R.id.tvCount) + " " + total(controller.get(), R.id.tvAmount));
        controller.recreate();
        // Recreation replaces the activity, so controller.get() is taken again and the filter is
        // applied to the new instance.
        OpExpenseListActivity activity = controller.get();
        ((Spinner) activity.findViewById(R.id.spCategory)).setSelection(1);
        // Spinner position 1 plus a search leaves one expense. The edit of row 0 below turns it
        // into Milk at 11, so this position selects Food.
        activity.findViewById(R.id.btnSearch).performClick();
        assertEquals("1", total(activity, R.id.tvCount));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates no view holders until it is laid out. Without this layout the
        // lookup below returns null.
        list.layout(0, 0, 600, 600);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) dialog().findViewById(R.id.etAmount)).setText("11");
        // Positive saves the edited amount, so the stored row becomes 11 and the filtered total
        // shows $11.00.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1011, expenses("itemName = 'Milk' AND amount = 11"), 0.001);
        assertEquals("$11.00", total(activity, R.id.tvAmount));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        // The export starts a chooser whose wrapped mail intent carries the CSV, named by today's
        // date with dashes turned into underscores.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString()
                .endsWith("/Expense_" + DateUtil.getCurrentDate().replace('-', '_') + ".csv"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Neutral in the edit dialog asks to delete and positive confirms it, so the filtered list
        // ends up empty.
        button(DialogInterface.BUTTON_NEUTRAL);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, expenses("amount = 11"), 0.001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        ((Spinner) activity.findViewById(R.id.spCategory)).setSelection(0);
        // With the filter back on position 0, delete-all removes the expenses in the current
        // range. Only the old expense of 7 survives, giving 1 * 1000 + 7 = 1007.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_all));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1007, expenses("1"), 0.001);

        pickDate(activity.findViewById(R.id.startDateTime), 2020, 0, 1);
        controller.recreate();
        // The start date picked back to the old expense's day (month 0 being January) must survive
        // recreation, so that expense now shows as 1 row at $7.00.
        assertEquals("1 $7.00", total(controller.get(), R.id.tvCount) + " " + total(controller.get(), R.id.tvAmount));
    }

    @Test
    public void withoutCategoriesTheSettingsAreOfferedAndThereTheyAreManaged() {
        OpExpenseListActivity activity = Robolectric.buildActivity(OpExpenseListActivity.class).setup().get();
        // With no categories defined, adding an expense offers to open the settings. Positive
        // starts SettingExpenseActivity, which is built here from the started intent.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_expense));
        button(DialogInterface.BUTTON_POSITIVE);
        SettingExpenseActivity screen = Robolectric.buildActivity(SettingExpenseActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btnAddCategory).performClick();
        ((EditText) dialog().findViewById(R.id.etName)).setText("Food");
        button(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.btnAddItem).performClick();
        ((EditText) dialog().findViewById(R.id.etName)).setText("Petty cash");
        // Ticking payInOut marks the new item. The list then holds the category and the item as
        // two rows.
        dialog().findViewById(R.id.cbPayInOut).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        ListView rows = screen.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        // Tapping row 1, the item, and pressing neutral deletes it, leaving only the category.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, rows.getAdapter().getCount());

        // Puts an item with payInOut set straight into the table under category 1.
        insert("expense_item", "categoryId", 1, "name", "Petty cash", "payInOut", 1);
        installAddOn();
        activity = Robolectric.buildActivity(OpExpenseListActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_expense));
        ((EditText) dialog().findViewById(R.id.etAmount)).setText("4");
        button(DialogInterface.BUTTON_POSITIVE);
        // With that item present and the add-on installed, saving an amount of 4 is refused with
        // the start-cash message and writes no expense.
        assertEquals(activity.getString(R.string.msgExpenseStartCash), ShadowToast.getTextOfLatestToast());
        assertEquals(0, expenses("1"), 0.001);
    }

    @Test
    public void aNewExpenseOpensTheDrawerAndPrintsItsSlip() throws Exception {
        catalogue();
        File folder = Files.createTempDirectory("printer").toFile();
        // Runs the printer stub through Java's single-file source launcher, with port 0 and the
        // output folder as its arguments.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // The stub's first output line is "listening " followed by the port, which is parsed
        // below. Blocking on this line also waits until the stub is ready.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        PrinterService printers = new PrinterService(POSApp.getInstance());
        // Receipt printer 1, 1 is pointed at the stub and enabled, so the new expense's output
        // goes to it.
        POSPrinterSetting receipt = printers.getPrinter(1, 1);
        receipt.setIp("127.0.0.1");
        receipt.setPort(Integer.parseInt(line.replace("listening ", "")));
        receipt.setEnable(true);
        printers.savePrinter(receipt);
        installAddOn();

        OpExpenseListActivity activity = Robolectric.buildActivity(OpExpenseListActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_expense));
        ((EditText) dialog().findViewById(R.id.etAmount)).setText("3.5");
        button(DialogInterface.BUTTON_POSITIVE);
        // One expense of 3.5 saved under account admin gives 1 * 1000 + 3.5 = 1003.5.
        assertEquals(1003.5, expenses("amount = 3.5 AND account = 'admin'"), 0.001);

        File first = new File(folder, "print-1.bin");
        File second = new File(folder, "print-2.bin");
        // Polls every 50 ms for up to 10 s until both jobs have arrived. Either print-2.png
        // exists, or print-1.png exists together with the second job's bin file.
        for (int i = 0; i < 200 && !(new File(folder, "print-2.png").exists() || new File(folder, "print-1.png").exists()
                && second.exists()); i++) {
            Thread.sleep(50);
        }
        // The two jobs may arrive in either order, so the one whose file is exactly five bytes
        // long is taken as the drawer job.
        byte[] kick = Files.readAllBytes((first.length() == 5 ? first : second).toPath());
        assertEquals(0x70, kick[1]);
        assertTrue(new File(folder, "print-1.png").exists() || new File(folder, "print-2.png").exists());
    }
}
