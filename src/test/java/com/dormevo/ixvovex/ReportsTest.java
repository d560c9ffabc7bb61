package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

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

import java.io.File;
import java.nio.file.Files;

import datetime.DateUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    private static final String TODAY = DateUtil.getCurrentDate();

    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
        // FileProvider keeps the data folder of the first test that shared a file.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        PreferenceManager.getDefaultSharedPreferences(POSApp.getInstance()).edit().putString("prefTax1Name", "GST")
                .putString("prefTax1", "10").putString("prefCompanyEmail", "boss@shop.test").apply();
    }

    /** An order that ended today at a time, with one payment. */
    static void order(int status, int type, String invoice, String time, double amount, double taxBase, String method) {
        ContentValues o = new ContentValues();
        o.put("status", status);
        o.put("orderType", type);
        o.put("invoiceNum", invoice);
        o.put("amount", amount);
        o.put("subTotal", amount);
        o.put("tax1TotalAmt", taxBase);
        o.put("endTime", TODAY + " " + time);
        o.put("cancelPerson", "admin");
        o.put("cancelReason", "Wrong");
        long id = POSApp.getInstance().getDatabase().getWritableDatabase().insert("orders", null, o);
        ContentValues p = new ContentValues();
        p.put("orderId", id);
        p.put("paymentMethodName", method);
        p.put("amount", amount);
        POSApp.getInstance().getDatabase().getWritableDatabase().insert("order_payment", null, p);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String csv(Intent chooser) throws Exception {
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String name = ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        return new String(Files.readAllBytes(new File(POSApp.getInstance().getCacheDir(), name).toPath()));
    }

    @Test
    public void taxReportByDayAndOrderTypeWithTheHiddenRateAndExport() throws Exception {
        order(1, 0, "A1", "12:00:00", 110, 100, "Cash");
        order(1, 1, "A2", "13:00:00", 55, 50, "Card");
        order(2, 0, "A3", "14:00:00", 99, 90, "Cash");
        ActivityController<ReportTaxActivity> controller = Robolectric.buildActivity(ReportTaxActivity.class).setup();
        ReportTaxActivity report = controller.get();
        ListView list = report.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View day = list.getAdapter().getView(0, null, list);
        assertEquals("$165.00", text(day, R.id.tvAmount));
        assertEquals("$15.00\n$150.00", text(day, R.id.tvTax1));
        assertEquals(View.GONE, day.findViewById(R.id.tvTax2).getVisibility());
        controller.recreate();
        report = controller.get();

        report.findViewById(R.id.btnHide).performClick();
        findEdit((AlertDialog) ShadowDialog.getLatestDialog()).setText("50");
        ok();
        assertEquals("$82.50", text(report.findViewById(R.id.linearTotal), R.id.tvTotalAmount));
        assertEquals(50f, new app.settings.SettingsStore(report).getReportTaxRate(), 0.001);

        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        String file = csv(shadowOf(report).getNextStartedActivity());
        assertTrue(file, file.contains("Date,Amount,GST,Total,Cash,Card,Gift card,Other\r\n"));
        assertTrue(file, file.contains(",82.5,7.5,150.0,110.0,55.0,0.0,0.0\r\n"));

        ((Spinner) report.findViewById(R.id.spOrderType)).setSelection(3);
        report.findViewById(R.id.btnSearch).performClick();
        assertEquals("$27.50", text(report.findViewById(R.id.linearTotal), R.id.tvTotalAmount));
    }

    private static EditText findEdit(AlertDialog dialog) {
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    @Test
    public void voidReportSortsLimitsItsPeriodAndExports() throws Exception {
        order(2, 0, "A2", "10:00:00", 30, 0, "Cash");
        order(2, 0, "A1", "11:00:00", 50, 0, "Cash");
        order(1, 0, "A3", "12:00:00", 70, 0, "Cash");
        ActivityController<ReportVoidActivity> controller = Robolectric.buildActivity(ReportVoidActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ReportVoidActivity report = controller.get();
        ListView list = report.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("A1", ((com.dormevo.pos.bean.Order) list.getAdapter().getItem(0)).getInvoiceNum());
        assertEquals("2", text(report.findViewById(R.id.totalLayout), R.id.tvCount));
        assertEquals("$80.00", text(report.findViewById(R.id.totalLayout), R.id.tvAmount));

        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_amount));
        assertEquals("A1", ((com.dormevo.pos.bean.Order) list.getAdapter().getItem(0)).getInvoiceNum());
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_amount));
        assertEquals("A2", ((com.dormevo.pos.bean.Order) list.getAdapter().getItem(0)).getInvoiceNum());
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_order_time));
        assertEquals("A1", ((com.dormevo.pos.bean.Order) list.getAdapter().getItem(0)).getInvoiceNum());

        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        Intent chooser = shadowOf(report).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("boss@shop.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(csv(chooser).contains("A1," + TODAY + " 11:00:00,50.0,\"admin, Wrong\"\r\n"));

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        report = controller.get();
        report.findViewById(R.id.startDateTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        report.findViewById(R.id.btnSearch).performClick();
        assertEquals(report.getString(R.string.msgTimePeriodLimitMonth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyReportAndSalesReceiptsOpenFromTheMenuWithTheirAddOns() {
        order(1, 0, "A1", "12:00:00", 110, 100, "Cash");
        order(1, 1, "A2", "13:00:00", 55, 50, "Card");
        POSApp.getInstance().getDatabase().getWritableDatabase().execSQL(
                "INSERT INTO order_item (orderId, itemName, qty, price) VALUES (1, 'Tea', 2, 55)");
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.btnReportCompany).performClick();
        assertEquals("market://details?id=com.dormevo.ixvovex.feature.companyreport",
                shadowOf(menu).getNextStartedActivity().getDataString());
        for (String addOn : new String[] {"com.dormevo.ixvovex.feature.companyreport", "com.dormevo.ixvovex.report.sales"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = addOn;
            shadowOf(menu.getPackageManager()).installPackage(info);
        }
        menu.findViewById(R.id.btnReportCompany).performClick();
        ReportListActivity company = Robolectric.buildActivity(ReportListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = company.findViewById(R.id.listView);
        assertEquals("$165.00", text(rows.getAdapter().getView(1, null, rows), R.id.tvAmount));
        assertEquals("GST", text(rows.getAdapter().getView(2, null, rows), R.id.tvName));
        assertEquals("$55.00", text(rows.getAdapter().getView(4, null, rows), R.id.tvAmount));

        menu.findViewById(R.id.btnReceiptList).performClick();
        ActivityController<ReceiptListActivity> controller = Robolectric.buildActivity(ReceiptListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        controller.recreate();
        ListView receipts = controller.get().findViewById(R.id.listView);
        assertEquals(2, receipts.getAdapter().getCount());
        receipts.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ImageView image = dialog.findViewById(R.id.ivReceipt);
        assertTrue(image.getDrawable().getIntrinsicHeight() > 200);
    }
}
