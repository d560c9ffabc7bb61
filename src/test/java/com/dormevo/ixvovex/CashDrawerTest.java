package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import datetime.DateUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashDrawerTest {

    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
    }

    private static SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A paid order that ended now, paid in cash. */
    static long paidOrder(String method, double amount) {
        ContentValues o = new ContentValues();
        o.put("status", 1);
        o.put("amount", amount);
        o.put("endTime", DateUtil.now());
        long id = db().insert("orders", null, o);
        ContentValues p = new ContentValues();
        p.put("orderId", id);
        p.put("paymentMethodName", method);
        p.put("amount", amount);
        db().insert("order_payment", null, p);
        return id;
    }

    @Test
    public void payInOutThenCloseOutAndSeeItInTheHistory() {
        ActivityController<OpCashInOutActivity> controller = Robolectric.buildActivity(OpCashInOutActivity.class).setup();
        idle();
        OpCashInOutActivity cash = controller.get();
        ((EditText) cash.findViewById(R.id.startCashNum)).setText("100");
        cash.findViewById(R.id.btnStartCash).performClick();
        ((EditText) cash.findViewById(R.id.etAmount)).setText("20");
        ((EditText) cash.findViewById(R.id.etReason)).setText("Change");
        cash.findViewById(R.id.btnPayIn).performClick();
        ((EditText) cash.findViewById(R.id.etAmount)).setText("5");
        ((EditText) cash.findViewById(R.id.etReason)).setText("Taxi");
        cash.findViewById(R.id.btnPayOut).performClick();
        ListView entries = cash.findViewById(R.id.listView);
        assertEquals(2, entries.getAdapter().getCount());
        assertTrue(entries.getAdapter().getItem(1).toString().startsWith("Pay out  $5.00  Taxi"));
        controller.recreate();
        idle();
        cash = controller.get();
        assertEquals(2, ((ListView) cash.findViewById(R.id.listView)).getAdapter().getCount());

        long order = paidOrder("Cash", 30);
        paidOrder("Card", 12);
        cash.findViewById(R.id.btnCloseOut).performClick();
        ActivityController<OpCashCloseOutActivity> closeController = Robolectric.buildActivity(
                OpCashCloseOutActivity.class, shadowOf(cash).getNextStartedActivity()).setup();
        OpCashCloseOutActivity close = closeController.get();
        assertEquals("$100.00", text(close, R.id.startCashNum));
        assertEquals("$20.00", text(close, R.id.paidInCash));
        assertEquals("$5.00", text(close, R.id.paidOutCash));
        assertEquals("$30.00", text(close, R.id.cashOrders));
        assertEquals("$145.00", text(close, R.id.cashExpected));
        ((EditText) close.findViewById(R.id.endCashTotal)).setText("140");
        ((EditText) close.findViewById(R.id.nextCashTotal)).setText("100");
        assertEquals("$-5.00", text(close, R.id.balanceTotal));
        assertEquals("$40.00", text(close, R.id.cashDeposit));
        closeController.recreate();
        close = closeController.get();
        ((EditText) close.findViewById(R.id.endCashTotal)).setText("140");
        ((EditText) close.findViewById(R.id.nextCashTotal)).setText("100");
        close.findViewById(R.id.btnCloseOut).performClick();
        confirm();
        assertTrue(close.isFinishing());
        try (Cursor c = db().rawQuery("SELECT endCashTotal, overShortAmount, cashExpected, orderIds FROM cash_close_out"
                + " WHERE endDate IS NOT NULL", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(140, c.getDouble(0), 0.001);
            assertEquals(-5, c.getDouble(1), 0.001);
            assertEquals(145, c.getDouble(2), 0.001);
            assertEquals(String.valueOf(order), c.getString(3));
        }
        try (Cursor c = db().rawQuery("SELECT startAmount FROM cash_close_out WHERE endDate IS NULL", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(100, c.getDouble(0), 0.001);
        }

        cash.findViewById(R.id.btnHistory).performClick();
        idle();
        ListView history = cash.findViewById(R.id.listView);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        idle();
        String detail = text(cash, R.id.tvNote);
        assertTrue(detail, detail.contains("Counted cash: $140.00") && detail.contains("Over / short: $-5.00"));
    }

    @Test
    public void closeOutRefusesAnEndBeforeTheStart() {
        OpCashCloseOutActivity close = Robolectric.buildActivity(OpCashCloseOutActivity.class).setup().get();
        close.findViewById(R.id.endDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        close.findViewById(R.id.btnCloseOut).performClick();
        confirm();
        assertEquals(close.getString(R.string.msgEndBeforeStart), ShadowToast.getTextOfLatestToast());
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM cash_close_out", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }
}
