/*
 * Reads users and their clock records from the local database and writes a punch in or out for one
 * user. loadWorkTimes remembers the selected ids in chosenIds, and clock reuses them so the list
 * on screen is refreshed with the same selection when the clocked user is part of it. Each clock
 * toggles: an open record (no punch_out) is closed with the current time, otherwise a new one is
 * opened. The printer lookup and slip print come after the database write, so the record is stored
 * whether or not a slip is printed.
 */
package presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dormevo.ixvovex.WorkTimeActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;
import com.dormevo.pos.bean.WorkTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.print.receipt.StaffClockReceipt;
import datetime.DateUtil;
import service.PrinterService;

/**
 * The staff's clock records: the users to choose from, the records of the chosen users, and a
 * clock in or out, whose slip goes to the receipt printer when it is enabled.
 */
public class WorkTimePresenter {

    private final WorkTimeActivity view;
    private final SQLiteDatabase db;
    /**
     * Starts empty, so a clock before any selection refreshes only the clocked user's records.
     */
    private List<Long> chosenIds = new ArrayList<>();

    public WorkTimePresenter(WorkTimeActivity view) {
        this.view = view;
        this.db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    public void loadUsers() {
        List<User> users = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, account, name FROM user ORDER BY account", null)) {
            while (c.moveToNext()) {
                User user = new User();
                user.setId(c.getLong(0));
                user.setAccount(c.getString(1));
                user.setName(c.getString(2));
                users.add(user);
            }
        }
        view.showUsers(users);
    }

    /** The records of the chosen users, the latest first. */
    public void loadWorkTimes(List<Long> userIds) {
        // The caller's list is kept as given and reused by clock to decide what to refresh.
        chosenIds = userIds;
        view.clearWorkTimes();
        view.showWorkTimes(query(userIds));
    }

    /** Clocks the user out of an open record, else in; prints the slip and shows the records. */
    public void clock(User user) {
        String now = DateUtil.now();
        WorkTime time = new WorkTime();
        // The slip shows the user's name, falling back to the account when the name is null or
        // empty.
        time.setUserName(TextUtils.isEmpty(user.getName()) ? user.getAccount() : user.getName());
        String[] id = {String.valueOf(user.getId())};
        // An open record is one with no punch_out; if several exist, moveToFirst takes the first
        // row returned.
        try (Cursor c = db.rawQuery("SELECT id, punch_in FROM work_time WHERE user_id = ? AND punch_out IS NULL", id)) {
            ContentValues v = new ContentValues();
            if (c.moveToFirst()) {
                time.setPunchIn(c.getString(1));
                time.setPunchOut(now);
                v.put("punch_out", now);
                // Only punch_out is written, so the record keeps its original punch_in, and the
                // slip gets both times.
                db.update("work_time", v, "id = ?", new String[] {c.getString(0)});
            } else {
                // With no open record a new one is started, so the slip carries no punch-out time.
                time.setPunchIn(now);
                v.put("user_id", user.getId());
                v.put("punch_in", now);
                db.insert("work_time", null, v);
            }
        }
        PrinterService printerService = new PrinterService(view);
        POSPrinterSetting setting = printerService.getPrinter(1, 1);
        // Printing is skipped when the printer setting is disabled; the database change above
        // stands either way.
        if (setting.isEnable()) {
            printerService.print(setting, StaffClockReceipt.create(view, setting, time));
        }
        // Refreshes the shown selection when it includes this user, else shows only this user's
        // records; e.g. chosen [3, 5] and user 5 refreshes both, while user 7 shows only user 7.
        view.updateWorkTimes(query(chosenIds.contains(user.getId()) ? chosenIds : Collections.singletonList(user.getId())));
    }

    private List<WorkTime> query(List<Long> userIds) {
        List<WorkTime> list = new ArrayList<>();
        // An empty selection returns an empty list without running a query.
        if (userIds.isEmpty()) {
            return list;
        }
        String[] args = new String[userIds.size()];
        StringBuilder marks = new StringBuilder();
        // One placeholder per id, e.g. ids [4, 9, 12] give args {"4", "9", "12"} and marks
        // "?,?,?".
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(userIds.get(i));
            marks.append(i == 0 ? "?" : ",?");
        }
        // The ids are bound as parameters; only the placeholders are joined into the SQL, and rows
        // come latest punch_in first.
        try (Cursor c = db.rawQuery("SELECT u.account, u.name, w.punch_in, w.punch_out FROM work_time w"
                + " JOIN user u ON u.id = w.user_id WHERE w.user_id IN (" + marks + ") ORDER BY w.punch_in DESC", args)) {
            while (c.moveToNext()) {
                WorkTime time = new WorkTime();
                // The same fallback as in clock: the account when the user's name is empty.
                time.setUserName(TextUtils.isEmpty(c.getString(1)) ? c.getString(0) : c.getString(1));
                time.setPunchIn(c.getString(2));
                time.setPunchOut(c.getString(3));
                list.add(time);
            }
        }
        return list;
    }
}
