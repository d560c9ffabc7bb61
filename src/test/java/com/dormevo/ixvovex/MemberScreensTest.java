/*
 * Robolectric tests of the member screens reached from the main menu. They cover member analysis,
 * gift management beside the list in the default 820dp-wide layout and in a narrow one-pane
 * layout, and the manager's gift screen built from picked items. The open helper sets a blank
 * user, taps the given menu button and builds the screen from the intent the menu started, so each
 * screen gets exactly what the menu passes it. Forms are found inside the right fragment, and list
 * rows are read by asking the adapter for a fresh row view.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h600dp")
public class MemberScreensTest {

    static void idle() {
        // Runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> ActivityController<T> open(int button, Class<T> screen) {
        POSApp.getInstance().setCurrentUser(new User());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(button).performClick();
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    private static String row(ListView list, int position, int id) {
        // Builds a new row view from the adapter instead of reading a laid-out child, so any
        // position can be read whether or not the list has drawn it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void edit(Activity activity, String name, String points) {
        // Looks up the fields inside the right pane, so that views elsewhere with the same ids are
        // not matched.
        View form = activity.findViewById(R.id.rightFragment);
        ((EditText) form.findViewById(R.id.etName)).setText(name);
        ((EditText) form.findViewById(R.id.etReward)).setText(points);
        form.findViewById(R.id.btnSave).performClick();
        idle();
    }

    @Test
    public void analysisCountsMembersAndPointsPerMemberType() {
        SQLiteDatabase db = POSApp.getInstance().getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO member_type (id, name, is_reward) VALUES (1, 'Gold', 1)");
        // Two Gold customers with 10 and 20.5 points give 2 members and 30.5 points, shown with
        // two decimals.
        db.execSQL("INSERT INTO customer (member_type_id, reward_point) VALUES (1, 10), (1, 20.5)");
        ActivityController<MemberAnalyzeActivity> controller = open(R.id.btnMemberAnalyze, MemberAnalyzeActivity.class);
        // After a recreate the list must be rebuilt with the same line and the screen title.
        controller.recreate();
        idle();
        ListView list = controller.get().findViewById(R.id.listView);
        assertEquals("Gold: 2 members, 30.50 points", list.getAdapter().getItem(0));
        assertEquals("Member analysis", controller.get().getTitle().toString());
    }

    @Test
    public void giftsAreAddedEditedAndDeletedBesideTheList() {
        MemberGiftManagementActivity activity = open(R.id.btnMemberGift, MemberGiftManagementActivity.class).get();
        ListView list = activity.findViewById(R.id.listView);
        edit(activity, "Mug", "50");
        assertEquals("Mug", row(list, 0, R.id.etName));
        // Opening the saved gift and saving 40 updates that gift instead of adding a new one. The
        // row then shows 40.00.
        list.performItemClick(null, 0, 0);
        idle();
        edit(activity, "Mug", "40");
        assertEquals("40.00", row(list, 0, R.id.etReward));
        activity.findViewById(R.id.rightFragment).findViewById(R.id.btnDelete).performClick();
        idle();
        // Deleting the only gift leaves the list empty, so its empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void onePaneKeepsTheOpenGiftOnRecreateAndBackShowsOneList() {
        ActivityController<MemberGiftManagementActivity> controller = open(R.id.btnMemberGift, MemberGiftManagementActivity.class);
        shadowOf(controller.get()).clickMenuItem(R.id.menu_add);
        idle();
        ((EditText) controller.get().findViewById(R.id.etName)).setText("Mug");
        controller.recreate();
        idle();
        MemberGiftManagementActivity activity = controller.get();
        assertEquals("Mug", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        activity.findViewById(R.id.btnSave).performClick();
        activity = controller.recreate().get(); // the form keeps the gift it saved: saved again, not copied
        idle();
        activity.findViewById(R.id.btnSave).performClick();
        // Two saves across the recreate still leave a single gift row.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(
                POSApp.getInstance().getDatabase().getReadableDatabase(), "member_gift"));
        activity.onBackPressed();
        idle();
        ViewGroup pane = activity.findViewById(R.id.leftFragment);
        // A single child means Back showed the list once, without stacking a second copy.
        assertEquals(1, pane.getChildCount());
        assertEquals("Mug", row(pane.findViewById(R.id.listView), 0, R.id.etName));
    }

    @Test
    public void giftManagerMakesGiftsOfPickedItems() {
        MgrMemberGiftManagementActivity activity = open(R.id.btnMgrMemberGift, MgrMemberGiftManagementActivity.class).get();
        // The modify entry starts the item picker for a result, and the test answers it with two
        // items instead of running the picker.
        shadowOf(activity).clickMenuItem(R.id.menu_modify_gift);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MgrItemPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Item> picked = new ArrayList<>();
        for (String name : new String[] {"Cake", "Tea"}) {
            Item item = new Item();
            // Ids 1 and 2 come from the list size before each item is added.
            item.setId(picked.size() + 1);
            item.setName(name);
            picked.add(item);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("bundleItemPicker", picked));
        idle();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Each picked item becomes a gift, and the second gift's reward starts at 0.00.
        assertEquals("0.00", row(list, 1, R.id.etReward));
        CheckBox enable = activity.findViewById(R.id.rightFragment).findViewById(R.id.cbEnable);
        // The form's enable box starts unticked, and ticking it before saving stores enable = 1.
        assertFalse(enable.isChecked());
        enable.setChecked(true);
        edit(activity, "Cake", "15");
        assertEquals("15.00", row(list, 0, R.id.etReward));
        assertEquals(1, DatabaseUtils.longForQuery(POSApp.getInstance().getDatabase().getReadableDatabase(),
                "SELECT enable FROM member_gift WHERE name = 'Cake'", null));

        shadowOf(activity).clickMenuItem(R.id.menu_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
