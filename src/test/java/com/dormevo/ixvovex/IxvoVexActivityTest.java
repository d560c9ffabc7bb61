/*
 * Robolectric tests of the promotion discount screen. The first test creates, validates, checks
 * for conflicts, duplicates and deletes promotions, checking the promotion_discount table after
 * each step. The second test saves a promotion after a recreate, then opens a takeout order and
 * its payment screen to see whether the discount is applied. Items are chosen through the real
 * item picker, and its result intent is fed back to the screen, just as a user's choice would be.
 * Items inserted before the screen opens are what the picker lists, so row 0 is Tea and row 1 is
 * Cola.
 */
package com.dormevo.ixvovex;

import static com.dormevo.ixvovex.ItemScreens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.User;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import datetime.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class IxvoVexActivityTest {

    /** Chooses items as the user does: the picker the screen starts, its rows ticked, OK. */
    private static void chooseItems(Activity a, int... rows) {
        // The button starts the picker, and the intent it sends is used to build a real picker
        // activity with its own list and Save button.
        click(a, R.id.btnChooseItem);
        Intent started = Shadows.shadowOf(a).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(MgrItemPickerActivity.class, started).setup().get();
        for (int row : rows) {
            ((ListView) picker.findViewById(R.id.listView)).setItemChecked(row, true);
        }
        click(picker, R.id.btnSave);
        // Hands the picker's result intent back to the promotion screen as its activity result.
        Shadows.shadowOf(a).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
    }

    /**
     * Fills the form in screen order: name, then items from the picker, then amount, then the
     * enable box.
     */
    private static void fill(Activity a, String name, String amount, boolean enable, int... rows) {
        type(a, R.id.etName, name);
        chooseItems(a, rows);
        type(a, R.id.etAmtRate, amount);
        ((CompoundButton) a.findViewById(R.id.cbEnable)).setChecked(enable);
    }

    @Test
    public void createsDuplicatesAndDeletesSchedulesWithConflictCheck() {
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Tea");
        insert("item", "category_id", drinks, "name", "Cola");
        ActivityController<IxvoVexActivity> controller = Robolectric.buildActivity(IxvoVexActivity.class).setup();
        IxvoVexActivity a = controller.get();
        // Saving an empty form only sets an error on the name field.
        click(a, R.id.btnSave);
        assertEquals(a.getString(R.string.errorEmpty), error(a, R.id.etName));
        fill(a, "Happy hour", "150", true, 0, 1);
        assertEquals("Tea, Cola", text(a, R.id.etChooseItem));
        click(a, R.id.btnSave);
        // An amount of 150 is refused with errPercentage, and 10 is accepted on the next save.
        assertEquals(a.getString(R.string.errPercentage), error(a, R.id.etAmtRate));
        type(a, R.id.etAmtRate, "10");
        click(a, R.id.btnSave);
        // The saved row holds the chosen items' ids, joined by commas in picker order.
        assertEquals("1,2", value("SELECT item_ids FROM promotion_discount WHERE amt_rate = 10 AND enable = 1"));

        controller.recreate();
        a = controller.get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        fill(a, "Lunch", "5", true, 0);
        // Lunch is enabled and includes Tea, which Happy hour already holds. The save shows
        // msgExitItem naming both, and the count check below shows nothing was stored.
        click(a, R.id.btnSave);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.msgExitItem, "Tea", "Happy hour"), shown.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((CompoundButton) a.findViewById(R.id.cbEnable)).setChecked(false);
        // With the box unticked the same form saves, so the test expects the overlap check to
        // block only enabled promotions.
        click(a, R.id.btnSave);
        assertEquals("2", value("SELECT COUNT(*) FROM promotion_discount"));

        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        click(a, R.id.btnDuplicate);
        assertEquals("2", value("SELECT COUNT(*) FROM promotion_discount WHERE name = 'Happy hour'"));
        click(a, R.id.btnDelete);
        confirm();
        assertEquals("2", value("SELECT COUNT(*) FROM promotion_discount"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void aRunningPromotionEnteredOverARecreateDiscountsItsItemInAnOrder() {
        // Sets a blank user as the current one before any screen starts.
        POSApp.getInstance().setCurrentUser(new User());
        long drinks = insert("category", "name", "Drinks");
        insert("item", "category_id", drinks, "name", "Tea", "price", 2, "discountable", 1);
        long cola = insert("item", "category_id", drinks, "name", "Cola", "price", 3, "discountable", 1);
        // Cola hour is given a time window that excludes the current time. Before noon the window
        // is 18:00–23:59, and otherwise it is 00:00–06:00. At 11:00 or at 14:00 it is therefore
        // not running, which is why Cola keeps $3.00 below.
        boolean morning = DateUtil.getCurrentTime().compareTo("12:00") < 0;
        insert("promotion_discount", "name", "Cola hour", "enable", 1, "start_date", DateUtil.getCurrentDate(),
                "end_date", DateUtil.getCurrentDate(), "start_time", morning ? "18:00" : "00:00", "end_time",
                morning ? "23:59" : "06:00", "discount_type", 1, "promotion_type", 1, "amt_rate", 50, "days", "1111111",
                "item_ids", cola);
        ActivityController<IxvoVexActivity> controller = Robolectric.buildActivity(IxvoVexActivity.class).setup();
        IxvoVexActivity a = controller.get();
        // The form text and the third tab selected before the recreate must both survive it. The
        // saved row has discount_type 2 and item id 1 (Tea).
        fill(a, "Tea deal", "1.50", true, 0);
        ((TabLayout) a.findViewById(R.id.tableLayout)).getTabAt(2).select();
        controller.recreate();
        a = controller.get();
        click(a, R.id.btnSave);
        assertEquals("2 1", value("SELECT discount_type || ' ' || item_ids FROM promotion_discount WHERE name = 'Tea deal'"));

        Order takeout = new Order();
        takeout.setOrderType(1);
        // Order type 1 is takeout. The two item calls add picker positions 0 and 1, which are Tea
        // and Cola.
        OpOrderTakeoutActivity order = OpOrderOtherScreensTest.start(OpOrderTakeoutActivity.class, takeout);
        OpOrderOtherScreensTest.item(order, 0);
        OpOrderOtherScreensTest.item(order, 1);
        click(order, R.id.btnPayment);
        Intent payment = Shadows.shadowOf(order).getNextStartedActivity();
        // Builds the payment screen from the intent the order screen started, then idles so its
        // item lines are filled.
        Activity pay = Robolectric.buildActivity(OpOrderPaymentActivity.class, payment).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup lines = pay.findViewById(R.id.layoutItems);
        // Tea's line names Tea deal under the item and shows $1.50 against Tea's stored price of
        // 2. Cola's line is unchanged.
        assertEquals("Tea\nTea deal $1.50", row(lines.getChildAt(0)));
        assertEquals("Cola $3.00", row(lines.getChildAt(1)));
    }

    /**
     * Joins one payment line's name text and price text with a space.
     */
    private static String row(View line) {
        return ((TextView) line.findViewById(R.id.valName)).getText() + " " + ((TextView) line.findViewById(R.id.valPrice)).getText();
    }
}
