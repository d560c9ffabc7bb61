/*
 * Drives the discount list screen under Robolectric against the app's real database. Rows are
 * inserted straight into the discount table, then the activity is built and resumed, and its list,
 * empty view and add, edit and delete dialogs are inspected. Each test seeds the table before
 * start(), because the list is filled when the activity comes up. Results are checked both on
 * screen through rowText and in the table through count, so stored columns and displayed text must
 * stay in agreement.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class DiscountActivityTest {

    /**
     * Opens the same database the activity uses, so rows written here are what the screen loads,
     * and what the screen saves is what count() sees.
     */
    private SQLiteDatabase db() {
        return POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    private void insert(String reason, double amount, boolean percentage) {
        ContentValues v = new ContentValues();
        v.put("reason", reason);
        v.put("amount", amount);
        // The percentage flag is stored as 1 or 0, the same values that count() matches after a
        // save.
        v.put("percentage", percentage ? 1 : 0);
        db().insert("discount", null, v);
    }

    private DiscountActivity start() {
        // setup() runs create, start and resume, so the list is already filled from the table when
        // the activity is returned.
        ActivityController<DiscountActivity> c = Robolectric.buildActivity(DiscountActivity.class).setup();
        return c.get();
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row through the adapter with no recycled view, so its text can be read even
        // though the ListView has laid out no children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int count(String where) {
        // The where text is pasted into the SQL as is, so passing "1" counts every row. COUNT(*)
        // always yields exactly one row, so moveToFirst() never lands on an empty cursor.
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM discount WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void listsPercentagesAndFixedAmounts() {
        insert("Staff", 10, true);
        insert("Coupon", 5, false);
        DiscountActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Staff", rowText(list, 0, R.id.name));
        // A percentage shows as the number with a percent sign. A fixed amount, at row 1, shows as
        // currency with two decimals, so 5 becomes $5.00.
        assertEquals("10%", rowText(list, 0, R.id.amount));
        assertEquals("$5.00", rowText(list, 1, R.id.amount));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void showsEmptyViewWithoutDiscounts() {
        DiscountActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void addsDiscountFromMenu() {
        DiscountActivity activity = start();
        // The dialog for a new discount hides the delete button, since there is no row to delete
        // yet.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btnDelete).getVisibility());
        ((EditText) dialog.findViewById(R.id.etReason)).setText("Senior");
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("12.5");
        ((CheckBox) dialog.findViewById(R.id.cbPercentage)).setChecked(true);
        dialog.findViewById(R.id.btnSave).performClick();

        // Matches all three stored columns, so a save that dropped the checkbox or rounded 12.5
        // would leave the count at 0.
        assertEquals(1, count("reason = 'Senior' AND amount = 12.5 AND percentage = 1"));
        ListView list = activity.findViewById(R.id.listView);
        // Percentages keep their own decimals: 12.5 shows as 12.5%, not padded to two places.
        assertEquals("12.5%", rowText(list, 0, R.id.amount));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void refusesEmptyReasonZeroAmountAndPercentageOverHundred() {
        DiscountActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.etReason);
        EditText amount = dialog.findViewById(R.id.etAmount);
        amount.setText("5");
        // Each invalid save must leave the same dialog open, which is why the later checks reuse
        // the fields taken here. The sequence is an empty reason with amount 5, then amount 0,
        // then 150 marked as a percentage.
        dialog.findViewById(R.id.btnSave).performClick();
        assertNotNull(reason.getError());

        reason.setText("Staff");
        amount.setText("0");
        dialog.findViewById(R.id.btnSave).performClick();
        assertNotNull(amount.getError());

        amount.setText("150");
        ((CheckBox) dialog.findViewById(R.id.cbPercentage)).setChecked(true);
        dialog.findViewById(R.id.btnSave).performClick();
        assertNotNull(amount.getError());
        // None of the three attempts may have written a row.
        assertEquals(0, count("1"));
    }

    /**
     * Runs on a fixed 411 by 891 dp screen, so the width check on the save button below is made at
     * a known size.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void editsDiscountByTappingIt() {
        insert("Staff", 10, true);
        DiscountActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.etAmount);
        // A stored 10 is shown as 10, with no trailing decimal, when the dialog opens for editing.
        assertEquals("10", amount.getText().toString());
        // Lets the dialog lay out, so the save button has a measured width and line count.
        ShadowLooper.idleMainLooper();
        TextView save = dialog.findViewById(R.id.btnSave);
        // The save label must fit on one line without the button being narrower than its minimum
        // width.
        assertTrue(save.getWidth() >= save.getMinWidth() && save.getLineCount() == 1);
        amount.setText("3");
        ((CheckBox) dialog.findViewById(R.id.cbPercentage)).setChecked(false);
        dialog.findViewById(R.id.btnSave).performClick();

        assertEquals(1, count("reason = 'Staff' AND amount = 3 AND percentage = 0"));
        // The same row now shows the fixed-amount format, which shows the list reloads after an
        // edit.
        assertEquals("$3.00", rowText(list, 0, R.id.amount));
    }

    @Test
    public void deletesDiscountOnlyAfterConfirming() {
        insert("Staff", 10, true);
        DiscountActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);

        list.performItemClick(null, 0, 0);
        // Tapping delete in the edit dialog only opens a confirmation, whose message is built from
        // the discount's reason.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Staff?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the queued dialog callbacks before counting. Cancelling must leave the row in the
        // table.
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("1"));

        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming removes the row, empties the list, shows the empty view and closes the
        // confirmation.
        assertEquals(0, count("1"));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertFalse(confirm.isShowing());
    }
}
