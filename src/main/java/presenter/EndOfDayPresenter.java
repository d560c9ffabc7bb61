/*
 * Backs the table screen and the end-of-day checklist with direct SQL on the app's writable
 * database, opened once in the constructor. refresh pushes open dine-in orders and failed print
 * jobs to the screen. It shows each failed job's error only the first time, because the reported
 * set lives as long as the presenter. Each checklist method counts or changes rows and then marks
 * its step passed on the fragment. Closing the day through endDay, autoClose or closeDay always
 * appends a new operation_time row with the current time.
 */
package presenter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.ReportListActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.fragment.EndOfDayFragment;
import com.dormevo.pos.bean.OperationTime;
import com.dormevo.pos.bean.PaymentSettlement;
import com.dormevo.pos.bean.PrintJob;
import com.dormevo.pos.bean.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.settings.SettingsStore;
import data.MenuData;
import datetime.DateUtil;
import service.PrinterService;

/** Presenter of the table screen and its end-of-day checklist, on the app's database. */
public class EndOfDayPresenter {

    /** The table screens' calls from refresh. */
    public interface TableScreen {
        /**
         * Receives serviceStatus "1" and the loaded orders under serviceData.
         */
        void refreshOrders(Map<String, Object> result);
        /**
         * Receives the full current list of failed jobs, including ones already reported.
         */
        void updatePrintButton(List<PrintJob> failJobs);
        /**
         * Receives only the errors of jobs not shown before.
         */
        void showPrinterErrors(List<String> errors);
    }

    private final android.app.Activity view;
    private final TableScreen screen;
    private final SQLiteDatabase db;
    /** Failed prints already shown to the user. */
    private final Set<PrintJob> reported = new HashSet<>();

    /**
     * Used when the activity is its own table screen, so both roles go to the same object.
     */
    public <A extends android.app.Activity & TableScreen> EndOfDayPresenter(A view) {
        this(view, view);
    }

    /** The end-of-day checklist on a screen without tables (the order screens' more menu). */
    public EndOfDayPresenter(android.app.Activity view, TableScreen screen) {
        this.view = view;
        this.screen = screen;
        // The database is opened writable because the checklist and settlements insert, update and
        // delete. The same handle also serves the reads.
        db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    /** The tables of a group. */
    public List<Table> loadTables(long tableGroupId) {
        List<Table> tables = new ArrayList<>();
        // Tables come back in id order. An unknown group gives an empty list.
        try (Cursor c = db.rawQuery("SELECT id, table_group_id, name FROM dining_table WHERE table_group_id = ? ORDER BY id",
                new String[] {String.valueOf(tableGroupId)})) {
            while (c.moveToNext()) {
                Table table = new Table();
                table.setId(c.getLong(0));
                table.setTableGroupId(c.getLong(1));
                table.setName(c.getString(2));
                tables.add(table);
            }
        }
        return tables;
    }

    /** Open dine-in orders to the tables; failed prints to the print button; new print errors shown. */
    public void refresh() {
        // With no table groups, no orders are loaded and refreshOrders is not called. Print
        // failures are still checked either way.
        if (!POSApp.getInstance().getTableGroups().isEmpty()) {
            Map<String, Object> result = new HashMap<>();
            result.put("serviceStatus", "1");
            // The filter is raw SQL passed to MenuData.loadOrders with no bound arguments.
            result.put("serviceData", new MenuData(view).loadOrders("status = 0 AND kept = 0 AND order_type = 0", null));
            screen.refreshOrders(result);
        }
        List<PrintJob> failed = PrinterService.getFailedJobs();
        screen.updatePrintButton(failed);
        List<String> errors = new ArrayList<>();
        for (PrintJob job : failed) {
            // add returns false for a job already in the set, so each error is shown once per
            // presenter. Set membership follows PrintJob's equals and hashCode.
            if (reported.add(job)) {
                errors.add(job.getError());
            }
        }
        // No message is shown when nothing is new, for example when the same two jobs fail again
        // on every refresh.
        if (!errors.isEmpty()) {
            screen.showPrinterErrors(errors);
        }
    }

    /**
     * Inserts one row per settlement, outside any transaction. A row that fails makes insert
     * return -1 without throwing, and the remaining settlements are still inserted.
     */
    public void saveSettlements(List<PaymentSettlement> settlements) {
        for (PaymentSettlement s : settlements) {
            ContentValues v = new ContentValues();
            v.put("settlement_time", s.getSettlementTime());
            v.put("batch_num", s.getBatchNum());
            v.put("num_trans", s.getNumTrans());
            v.put("tip_amt", s.getTipAmt());
            v.put("total_amt", s.getTotalAmt());
            v.put("gateway_id", s.getPaymentGatewayId());
            v.put("register_id", s.getRegisterId());
            v.put("staff_name", s.getStaffName());
            db.insert("payment_settlement", null, v);
        }
    }

    /** Closes the business day after a terminal batch close. */
    public void autoClose() {
        storeCloseTime();
    }

    /**
     * Works the same as autoClose: it stores a close time and returns nothing to the screen.
     */
    public void endDay() {
        storeCloseTime();
    }

    /** Opens a report of the company report screen. */
    public void openReport(int reportType) {
        // The report type travels to the started activity as the bundleReportType extra.
        view.startActivity(new Intent(view, ReportListActivity.class).putExtra("bundleReportType", reportType));
    }

    public void showCompanyReport(int reportType) {
        openReport(reportType);
    }

    /** Scans a code with the barcode scanner app; a failed scan comes back under 8888. */
    public void scan() {
        // Every result of this request, successful or not, reaches the activity's onActivityResult
        // under request code 8888.
        view.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 8888);
    }

    /** Orders still in the kitchen and orders not yet paid. */
    public void loadKdsStatus(EndOfDayFragment fragment) {
        // Kitchen lines count only while their order is still open. The steps here are only ever
        // marked passed, never failed.
        if (count("SELECT COUNT(*) FROM kds_item k JOIN orders o ON o.id = k.order_id WHERE o.status = ?", "0") == 0) {
            fragment.markKdsPassed();
        }
        // Any order with status 0 leaves the close-order step unmarked.
        if (count("SELECT COUNT(*) FROM orders WHERE status = ?", "0") == 0) {
            fragment.markCloseOrderPassed();
        }
    }

    /** Passed when nobody is clocked in. */
    public void loadClockStatus(EndOfDayFragment fragment) {
        // Both a null and an empty punch_out count as still clocked in, matching the condition
        // actionClock updates.
        if (count("SELECT COUNT(*) FROM work_time WHERE punch_out IS NULL OR punch_out = ?", "") == 0) {
            fragment.markClockPassed();
        }
    }

    /** No trial is granted here: the trial row stays as ActiveTrialChecker left it. */
    public void loadTrialStatus(EndOfDayFragment fragment) {
    }

    /** The kitchen displays drop the lines of the open orders. */
    public void actionKds(EndOfDayFragment fragment) {
        // Only the kitchen lines of open orders are deleted; lines of closed orders stay.
        db.execSQL("DELETE FROM kds_item WHERE order_id IN (SELECT id FROM orders WHERE status = ?)", new Object[] {0});
        fragment.markKdsPassed();
    }

    /** Clocks out everybody still clocked in. */
    public void actionClock(EndOfDayFragment fragment) {
        ContentValues v = new ContentValues();
        // Every open shift gets the same punch-out time.
        v.put("punch_out", DateUtil.now());
        // Uses the same condition as loadClockStatus, so afterwards that count is zero.
        db.update("work_time", v, "punch_out IS NULL OR punch_out = ?", new String[] {""});
        fragment.markClockPassed();
    }

    /** Order numbers start again. */
    public void actionOrderNumber(EndOfDayFragment fragment) {
        // No database row changes here; only the counter held by SettingsStore is cleared.
        new SettingsStore(view).clearOrderNum();
        fragment.markOrderNumberPassed();
    }

    /** Invoice numbers start again. */
    public void actionInvoice(EndOfDayFragment fragment) {
        new SettingsStore(view).clearInvoiceNum();
        fragment.markInvoicePassed();
    }

    public void actionDeleteOrder(EndOfDayFragment fragment) {
        fragment.markDeleteOrderPassed();
    }

    /** Closes the business day: its close time is stored. */
    public void closeDay(EndOfDayFragment fragment) {
        // The fragment receives the OperationTime just stored, which has only its close time set.
        fragment.showEndDayMessage(storeCloseTime());
    }

    private OperationTime storeCloseTime() {
        OperationTime time = new OperationTime();
        time.setCloseTime(DateUtil.now());
        ContentValues v = new ContentValues();
        // Only close_time is written; no other operation_time column gets a value from here.
        v.put("close_time", time.getCloseTime());
        // Each call appends a row, so closing twice records two close times.
        db.insert("operation_time", null, v);
        return time;
    }

    private int count(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[] {arg})) {
            // An empty cursor counts as zero, and the cursor is closed either way.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
