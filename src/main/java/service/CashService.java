/*
 * Reads and writes the cash_close_out and cash_in_out tables through one writable database opened
 * from the context. getCurrent gives a drawer's period: a stored open row if there is one, else an
 * unsaved object seeded from getLast. save inserts such a period and sets its id, which entries
 * added by addCashInOut carry as closeOutId. The sums add expense rows of the same period to
 * pay-outs, and all period queries go through one helper that filters by drawer id and maps every
 * column.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.CashInOut;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.ArrayList;
import java.util.List;

import datetime.DateUtil;

/**
 * A cash drawer's periods (cash_close_out: open while it has no end date) and the cash paid in
 * (type 1) and out (type 2) during them (cash_in_out).
 */
public class CashService {

    private final SQLiteDatabase db;

    public CashService(Context context) {
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * The drawer's open period; with none open, a period not yet stored (id 0) that starts where
     * the last one ended (today at midnight for the first) with the cash kept from it.
     */
    public CashCloseOut getCurrent(POSPrinterSetting drawer) {
        // Newest open period by id; if several are open, only the latest is used.
        List<CashCloseOut> open = query("drawerId = ? AND endDate IS NULL", drawer.getId(), "id DESC LIMIT 1");
        if (!open.isEmpty()) {
            return open.get(0);
        }
        CashCloseOut current = new CashCloseOut();
        current.setDrawerId(drawer.getId());
        current.setDrawerName(drawer.getPrinterName());
        CashCloseOut last = getLast(drawer.getId());
        if (last != null) {
            // Continues from the last closed period, e.g. one closed at 22:00 with 150.00 gives a
            // start of 22:00 and 150.00.
            current.setStartDate(last.getEndDate());
            current.setStartTime(last.getEndTime());
            current.setStartAmount(last.getEndAmount());
        } else {
            current.setStartDate(DateUtil.getCurrentDate());
            current.setStartTime("00:00:00");
        }
        // Not stored here; its id stays 0 until save inserts it.
        return current;
    }

    /** The drawer's last closed period, or null. */
    public CashCloseOut getLast(int drawerId) {
        // The latest by id rather than by end date.
        List<CashCloseOut> closed = query("drawerId = ? AND endDate IS NOT NULL", drawerId, "id DESC LIMIT 1");
        return closed.isEmpty() ? null : closed.get(0);
    }

    /** The drawer's closed periods, the latest first. */
    public List<CashCloseOut> getClosed(int drawerId) {
        return query("drawerId = ? AND endDate IS NOT NULL", drawerId, "id DESC");
    }

    /** Stores a period: a new one is inserted, a stored one updated. */
    public void save(CashCloseOut c) {
        ContentValues v = new ContentValues();
        v.put("drawerId", c.getDrawerId());
        v.put("drawerName", c.getDrawerName());
        v.put("startDate", c.getStartDate());
        v.put("startTime", c.getStartTime());
        v.put("endDate", c.getEndDate());
        v.put("endTime", c.getEndTime());
        v.put("startAmount", c.getStartAmount());
        v.put("endAmount", c.getEndAmount());
        v.put("inAmount", c.getInAmount());
        v.put("outAmount", c.getOutAmount());
        v.put("cashSaleAmount", c.getCashSaleAmount());
        v.put("cashExpected", c.getCashExpected());
        v.put("overShortAmount", c.getOverShortAmount());
        v.put("endCashTotal", c.getEndCashTotal());
        v.put("note", c.getNote());
        v.put("orderIds", c.getOrderIds());
        v.put("waiterName", c.getWaiterName());
        // Id 0 means unsaved; the new row id is written back, so a second save updates the same
        // row.
        if (c.getId() == 0) {
            c.setId(db.insert("cash_close_out", null, v));
        } else {
            // Every column is rewritten from the object, so fields left unset overwrite the stored
            // values.
            db.update("cash_close_out", v, "id = ?", new String[] {String.valueOf(c.getId())});
        }
    }

    public void addCashInOut(CashInOut e) {
        ContentValues v = new ContentValues();
        v.put("closeOutId", e.getCloseOutId());
        v.put("type", e.getType());
        v.put("amount", e.getAmount());
        v.put("reason", e.getReason());
        v.put("time", e.getTime());
        v.put("account", e.getAccount());
        // The entry gets its row id after the insert; closeOutId ties it to its period.
        e.setId(db.insert("cash_in_out", null, v));
    }

    /** The pay in and out entries of a period, in the order made. */
    public List<CashInOut> getCashInOuts(long closeOutId) {
        List<CashInOut> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, type, amount, reason, time, account FROM cash_in_out"
                + " WHERE closeOutId = ? ORDER BY id", new String[] {String.valueOf(closeOutId)})) {
            while (c.moveToNext()) {
                CashInOut e = new CashInOut();
                e.setId(c.getLong(0));
                e.setCloseOutId(closeOutId);
                e.setType(c.getInt(1));
                e.setAmount(c.getDouble(2));
                e.setReason(c.getString(3));
                e.setTime(c.getString(4));
                e.setAccount(c.getString(5));
                list.add(e);
            }
        }
        return list;
    }

    /** Cash paid in (type 1) or out (type 2) of a period; pay-out includes its pay in/out expenses. */
    public double sumCashInOut(long closeOutId, int type) {
        // SQLite's TOTAL gives 0.0 rather than NULL when no rows match, so an empty period sums to
        // 0.
        double total = sum("SELECT TOTAL(amount) FROM cash_in_out WHERE closeOutId = ? AND type = ?",
                String.valueOf(closeOutId), String.valueOf(type));
        // For pay-outs only, expenses marked payInOut = 1 in the same period are added; e.g. 20
        // paid out plus a 15 expense gives 35.
        if (type == 2) {
            total += sum("SELECT TOTAL(amount) FROM expense WHERE closeOutId = ? AND payInOut = 1",
                    String.valueOf(closeOutId));
        }
        return total;
    }

    private double sum(String sql, String... args) {
        try (Cursor c = db.rawQuery(sql, args)) {
            // An aggregate query returns one row, and the 0 covers the case where none comes back.
            return c.moveToFirst() ? c.getDouble(0) : 0;
        }
    }

    /**
     * Every period query binds the drawer id as its only argument, so where must hold exactly one
     * placeholder; order becomes the ORDER BY text and may carry a LIMIT.
     */
    private List<CashCloseOut> query(String where, int drawerId, String order) {
        List<CashCloseOut> list = new ArrayList<>();
        try (Cursor c = db.query("cash_close_out", null, where, new String[] {String.valueOf(drawerId)},
                null, null, order)) {
            while (c.moveToNext()) {
                CashCloseOut o = new CashCloseOut();
                // Columns are found by name, so a missing column throws IllegalArgumentException
                // instead of filling the wrong field.
                o.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                o.setDrawerId(c.getInt(c.getColumnIndexOrThrow("drawerId")));
                o.setDrawerName(c.getString(c.getColumnIndexOrThrow("drawerName")));
                o.setStartDate(c.getString(c.getColumnIndexOrThrow("startDate")));
                o.setStartTime(c.getString(c.getColumnIndexOrThrow("startTime")));
                // endDate stays null for an open period, which is what getCurrent and getLast
                // filter on.
                o.setEndDate(c.getString(c.getColumnIndexOrThrow("endDate")));
                o.setEndTime(c.getString(c.getColumnIndexOrThrow("endTime")));
                o.setStartAmount(c.getDouble(c.getColumnIndexOrThrow("startAmount")));
                o.setEndAmount(c.getDouble(c.getColumnIndexOrThrow("endAmount")));
                o.setInAmount(c.getDouble(c.getColumnIndexOrThrow("inAmount")));
                o.setOutAmount(c.getDouble(c.getColumnIndexOrThrow("outAmount")));
                o.setCashSaleAmount(c.getDouble(c.getColumnIndexOrThrow("cashSaleAmount")));
                o.setCashExpected(c.getDouble(c.getColumnIndexOrThrow("cashExpected")));
                o.setOverShortAmount(c.getDouble(c.getColumnIndexOrThrow("overShortAmount")));
                o.setEndCashTotal(c.getDouble(c.getColumnIndexOrThrow("endCashTotal")));
                o.setNote(c.getString(c.getColumnIndexOrThrow("note")));
                o.setOrderIds(c.getString(c.getColumnIndexOrThrow("orderIds")));
                o.setWaiterName(c.getString(c.getColumnIndexOrThrow("waiterName")));
                list.add(o);
            }
        }
        return list;
    }
}
