/*
 * Gives the cash, expense and report screen tests their shared helpers. Before each test, a user
 * with account "admin" is made current and FileProvider's static path cache is emptied. The
 * helpers write rows into the app database and read single numbers back, and they drive the latest
 * Robolectric dialog and read view texts. The dialog helpers idle the main looper, so posted work
 * has run before the next assertion.
 */
package com.dormevo.ixvovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.pos.bean.User;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** What the cash, expense and report tests share: the owner logged in, rows, dialogs, texts. */
abstract class ScreenTestBase {

    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
        // FileProvider keeps the data folder of the first test that shared a file.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /**
     * Pairs alternate between column name and value, and each value is stored as its
     * String.valueOf text, so 2.5 goes in as "2.5". An odd count throws
     * ArrayIndexOutOfBoundsException when the last key is read. The result is the row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    static long insert(String table, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return POSApp.getInstance().getDatabase().getWritableDatabase().insert(table, null, v);
    }

    static double number(String sql) {
        try (Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase().rawQuery(sql, null)) {
            // Only the first column of the first row is read. An empty result gives -1, so a
            // stored -1 looks the same as no row.
            return c.moveToFirst() ? c.getDouble(0) : -1;
        }
    }

    /** An order that ended today at a time, with one payment. */
    static void order(int status, int type, String invoice, String time, double amount, double taxBase, String method) {
        // end_time is today's date from DateUtil, a space, then the given time. The payment row
        // then points at this new order id with the same amount.
        long id = insert("orders", "status", status, "order_type", type, "invoice_num", invoice, "amount", amount,
                "sub_total", amount, "tax1_total_amt", taxBase, "end_time", datetime.DateUtil.getCurrentDate() + " " + time,
                "cancel_person", "admin", "cancel_reason", "Wrong");
        insert("order_payment", "order_id", id, "payment_name", method, "amount", amount);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE.
     */
    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** A date field's pickers: the date given, then the time offered. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date makes the field open a time dialog. Idling lets that dialog appear
        // so its OK can be pressed, which leaves the offered time unchanged.
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
