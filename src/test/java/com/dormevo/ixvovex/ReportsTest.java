/*
 * Checks the tax, void, company and receipt reports against orders put in through the base class's
 * order helper. Each test builds a report screen, reads its list adapters and total views, and
 * drives the hide-rate, sort, search and export actions. Export is checked by following the
 * started chooser intent to the CSV file in the cache directory. The before-test hook sets a 10%
 * GST and a company email, which the tax figures and the export recipient depend on.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import datetime.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ScreenTestBase {

    @Before
    public void taxes() {
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putString("prefTax1Name", "GST")
                .putString("prefTax1", "10").putString("prefCompanyEmail", "boss@shop.test").apply();
    }

    /**
     * The export starts a chooser. The mail intent it wraps is read from EXTRA_INTENT.
     */
    private static Intent mail(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Takes the file name from the last segment of the attached stream URI and reads that file
     * from the app cache directory, which is where the exported file is expected to be.
     */
    private static String csv(Intent mail) throws Exception {
        String name = ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        return new String(Files.readAllBytes(new File(POSApp.getInstance().getCacheDir(), name).toPath()));
    }

    private static String first(ListView list) {
        return ((Order) list.getAdapter().getItem(0)).getInvoiceNum();
    }

    @Test
    public void taxReportByDayAndOrderTypeWithTheHiddenRateAndExport() throws Exception {
        // The first argument works as the status here: the void report counts only the orders
        // whose first argument is 2. A3 is left out of the day's tax row, which only adds up A1
        // and A2.
        order(1, 0, "A1", "12:00:00", 110, 100, "Cash");
        order(1, 1, "A2", "13:00:00", 55, 50, "Card");
        order(2, 0, "A3", "14:00:00", 99, 90, "Cash");
        ActivityController<ReportTaxActivity> controller = Robolectric.buildActivity(ReportTaxActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listView);
        View day = list.getAdapter().getView(0, null, list);
        // A1 and A2 give an amount of 110 + 55 = 165, a tax of 10 + 5 = 15 and a subtotal of 150.
        // The second tax column is hidden because only one tax is set.
        assertEquals("$165.00 $15.00\n$150.00", text(day, R.id.tvAmount) + " " + text(day, R.id.tvTax1));
        assertEquals(View.GONE, day.findViewById(R.id.tvTax2).getVisibility());
        controller.recreate();
        ReportTaxActivity report = controller.get();

        report.findViewById(R.id.btnHide).performClick();
        ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("50");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("$82.50", text(report.findViewById(R.id.linearTotal), R.id.tvTotalAmount));
        assertEquals(50f, new app.settings.SettingsStore(report).getReportTaxRate(), 0.001);

        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        String file = csv(mail(report));
        // The exported day row uses the halved amount and tax next to the full subtotal and the
        // per-method totals, and every line ends in CRLF.
        assertTrue(file, file.contains("Date,Amount,GST,Total,Cash,Card,Gift card,Other,Prepaid\r\n"));
        assertTrue(file, file.contains(",82.5,7.5,150.0,110.0,55.0,0.0,0.0,0.0\r\n"));

        ((Spinner) report.findViewById(R.id.spOrderType)).setSelection(3);
        report.findViewById(R.id.btnSearch).performClick();
        assertEquals("$27.50", text(report.findViewById(R.id.linearTotal), R.id.tvTotalAmount));
    }

    @Test
    public void aTaxReportSearchThatFindsNoOrdersLeavesNoRowsToExport() {
        order(1, 0, "A1", "12:00:00", 110, 100, "Cash");
        ReportTaxActivity report = Robolectric.buildActivity(ReportTaxActivity.class).setup().get();
        ((Spinner) report.findViewById(R.id.spOrderType)).setSelection(2);
        report.findViewById(R.id.btnSearch).performClick();
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        assertEquals(report.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void voidReportSortsLimitsItsPeriodAndExports() throws Exception {
        order(2, 0, "A2", "10:00:00", 30, 0, "Cash");
        order(2, 0, "A1", "11:00:00", 50, 0, "Cash");
        order(1, 0, "A3", "12:00:00", 70, 0, "Cash");
        ActivityController<ReportVoidActivity> controller = Robolectric.buildActivity(ReportVoidActivity.class).setup();
        idle();
        ReportVoidActivity report = controller.get();
        ListView list = report.findViewById(R.id.listView);
        // Two voids are counted: A2 (30) and A1 (50), for 80 in all. A1, at the later time of
        // 11:00, comes first.
        assertEquals("A1", first(list));
        View totals = report.findViewById(R.id.totalLayout);
        assertEquals("2 $80.00", text(totals, R.id.tvCount) + " " + text(totals, R.id.tvAmount));

        // The first sort by amount puts the larger A1 first, and a second sort reverses the order
        // so A2 is first.
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_amount));
        assertEquals("A1", first(list));
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_amount));
        assertEquals("A2", first(list));
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_order_time));
        assertEquals("A1", first(list));
        // A4 is added at 10:30 for 20, and the search shows three voids totalling 100. Sorting by
        // order number then puts A4 first.
        order(2, 0, "A4", "10:30:00", 20, 0, "Cash");
        report.findViewById(R.id.btnSearch).performClick();
        idle();
        assertEquals("3 $100.00 A2", text(totals, R.id.tvCount) + " " + text(totals, R.id.tvAmount) + " " + first(list));
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_order_num));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("A4", first(list));

        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        Intent mail = mail(report);
        assertEquals("boss@shop.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The row for A1 puts its user and reason in quotes because they contain a comma.
        assertTrue(csv(mail).contains("A1," + DateUtil.getCurrentDate() + " 11:00:00,50.0,\"admin, Wrong\"\r\n"));

        controller.recreate();
        idle();
        report = controller.get();
        // A start date far before today breaks the one-month limit on the period, so the search
        // shows that message instead of running.
        pickDate(report.findViewById(R.id.startDateTime), 2020, 0, 1);
        report.findViewById(R.id.btnSearch).performClick();
        assertEquals(report.getString(R.string.msgTimePeriodLimitMonth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyReportAndSalesReceiptsOpenFromTheMenuWithTheirAddOns() {
        order(1, 0, "A1", "12:00:00", 110, 100, "Cash");
        order(1, 1, "A2", "13:00:00", 55, 50, "Card");
        insert("order_item", "order_id", 1, "item_name", "Tea", "qty", 2, "price", 55);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.btnReportCompany).performClick();
        // Without the company report add-on installed, the button opens its store listing instead
        // of the report.
        assertEquals("market://details?id=com.dormevo.ixvovex.feature.companyreport",
                shadowOf(menu).getNextStartedActivity().getDataString());
        for (String addOn : new String[] {"com.dormevo.ixvovex.feature.companyreport", "com.dormevo.ixvovex.report.sales"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = addOn;
            // Marks both add-on packages as installed, so both buttons open their screens inside
            // the app.
            shadowOf(menu.getPackageManager()).installPackage(info);
        }
        menu.findViewById(R.id.btnReportCompany).performClick();
        ListView rows = Robolectric.buildActivity(ReportListActivity.class, shadowOf(menu).getNextStartedActivity())
                .setup().get().findViewById(R.id.listView);
        // Rows 1 and 4 show 165.00, the sum of A1 and A2, and 55.00.
        assertEquals("$165.00", text(rows.getAdapter().getView(1, null, rows), R.id.tvAmount));
        assertEquals("$55.00", text(rows.getAdapter().getView(4, null, rows), R.id.tvAmount));

        menu.findViewById(R.id.btnReceiptList).performClick();
        ActivityController<ReceiptListActivity> controller = Robolectric.buildActivity(ReceiptListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        controller.recreate();
        ListView receipts = controller.get().findViewById(R.id.listView);
        assertEquals(2, receipts.getAdapter().getCount());
        // Clicking the first receipt shows its image in a dialog, and the image must be more than
        // 200 pixels tall.
        receipts.performItemClick(null, 0, 0);
        ImageView image = dialog().findViewById(R.id.ivReceipt);
        assertTrue(image.getDrawable().getIntrinsicHeight() > 200);
    }
}
