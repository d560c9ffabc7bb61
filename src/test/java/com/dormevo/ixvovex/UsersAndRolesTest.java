/*
 * Robolectric tests that work the role-rights, user, login, main-menu and settings screens through
 * their views. State passes between screens only through POSApp.getInstance() and the data its
 * services save, so rights granted to a role reach whoever logs in with it. The class qualifier
 * gives a wide screen exposing both leftFragment and rightFragment, and one test overrides it with
 * a narrow one. After any recreate, views are looked up again because controller.get() then
 * returns a new activity.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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

import service.RoleService;

import static com.dormevo.ixvovex.MemberScreensTest.idle;
import static com.dormevo.ixvovex.MemberScreensTest.open;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h600dp")
public class UsersAndRolesTest {

    /**
     * Builds a fresh row from the adapter and reads the background color of its layoutId child;
     * any non-zero color counts as highlighted. A background that is not a ColorDrawable makes the
     * cast throw.
     */
    private static boolean highlighted(ListView list, int position, int layoutId) {
        View layout = list.getAdapter().getView(position, null, list).findViewById(layoutId);
        return ((ColorDrawable) layout.getBackground()).getColor() != 0;
    }

    @Test
    public void ownerGrantsARightToARoleAndItsUserIsHeldToIt() {
        // Kept to compare with the logged-in user's role; added before the screen opens, the role
        // is listed at row 1, behind the one at 0.
        long cashier = new RoleService(POSApp.getInstance()).addRole("Cashier");
        ActivityController<MgrRolePermissionActivity> controller = open(R.id.btnRoles, MgrRolePermissionActivity.class);
        ListView roleList = controller.get().findViewById(R.id.leftFragment).findViewById(R.id.listView);
        assertTrue(highlighted(roleList, 0, R.id.roleLayout));
        roleList.performItemClick(null, 1, 1);
        idle();
        // Recreating checks that the chosen role survives, not the default first one.
        controller.recreate();
        idle();
        MgrRolePermissionActivity roles = controller.get();
        roleList = roles.findViewById(R.id.leftFragment).findViewById(R.id.listView);
        assertTrue(highlighted(roleList, 1, R.id.roleLayout));
        assertFalse(highlighted(roleList, 0, R.id.roleLayout));
        ListView rights = roles.findViewById(R.id.rightFragment).findViewById(R.id.listView);
        // Pins the label at 30 so the clicks below toggle known rights; a change in list order
        // fails here instead of granting others.
        assertEquals("Settings: company and order types", rights.getAdapter().getItem(30));
        rights.performItemClick(null, 30, 30);
        rights.performItemClick(null, 24, 24);
        roles.findViewById(R.id.rightFragment).findViewById(R.id.btnSave).performClick();

        MgrUserActivity users = open(R.id.btnUsers, MgrUserActivity.class).get();
        users.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        idle();
        View form = users.findViewById(R.id.rightFragment);
        ((EditText) form.findViewById(R.id.etUserAccount)).setText("ann");
        ((EditText) form.findViewById(R.id.etUserName)).setText("Ann");
        ((EditText) form.findViewById(R.id.etUserPassword)).setText("1234");
        // The new form's role spinner already shows Cashier, so ann gets that role without the
        // spinner being touched.
        assertEquals("Cashier", ((Spinner) form.findViewById(R.id.spRole)).getSelectedItem());
        form.findViewById(R.id.btnSave).performClick();
        idle();
        ListView userList = users.findViewById(R.id.leftFragment).findViewById(R.id.listView);
        // The user there before plus ann, who is row 1.
        assertEquals(2, userList.getAdapter().getCount());
        View row = userList.getAdapter().getView(1, null, userList);
        assertEquals("ann", ((TextView) row.findViewById(R.id.valAccount)).getText().toString());
        assertEquals("Cashier", ((TextView) row.findViewById(R.id.valRole)).getText().toString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText("ann");
        ((EditText) login.findViewById(R.id.etPassword)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        // Logging in makes ann the current user, so all later rights and menu checks are made for
        // Cashier.
        assertEquals(cashier, POSApp.getInstance().getCurrentUser().getRole());
        assertTrue(POSApp.getInstance().hasPermission(1017, 1));
        assertFalse(POSApp.getInstance().hasPermission(1003, 1));
        assertTrue(POSApp.getInstance().isRestricted(12200));
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.btnUsers).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnRoles).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnReceiptList).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnReportVoid).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnSetting).getVisibility());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnCompany).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btnTakeout).getVisibility());
    }

    /**
     * On the narrow screen the list is found on the activity itself, and the right pane's Save
     * button shows that a role is open.
     */
    @Test
    @Config(qualifiers = "w400dp-h700dp")
    public void onePaneKeepsTheOpenRoleOnRecreateAndBackShowsOneList() {
        // A second role gives row 1 to open.
        new RoleService(POSApp.getInstance()).addRole("Cashier");
        ActivityController<MgrRolePermissionActivity> controller = open(R.id.btnRoles, MgrRolePermissionActivity.class);
        ((ListView) controller.get().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        idle();
        controller.recreate();
        idle();
        MgrRolePermissionActivity roles = controller.get();
        assertEquals(View.VISIBLE, roles.findViewById(R.id.btnSave).getVisibility());
        roles.onBackPressed();
        idle();
        // After back, leftFragment holds a single child, with no role pane left over the list.
        assertEquals(1, ((ViewGroup) roles.findViewById(R.id.leftFragment)).getChildCount());
    }

    @Test
    public void aTakenAccountIsRefusedAndAUserIsDeletedAfterConfirming() {
        MgrUserActivity users = open(R.id.btnUsers, MgrUserActivity.class).get();
        users.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        idle();
        View form = users.findViewById(R.id.rightFragment);
        EditText account = form.findViewById(R.id.etUserAccount);
        // admin already exists, so Save must refuse the account and mark the field.
        account.setText("admin");
        ((EditText) form.findViewById(R.id.etUserPassword)).setText("1");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Already in use", account.getError().toString());
        // The name stays empty, so an account and a password are enough for the second save to
        // succeed.
        account.setText("bob");
        form.findViewById(R.id.btnSave).performClick();
        idle();

        ListView userList = users.findViewById(R.id.leftFragment).findViewById(R.id.listView);
        userList.performItemClick(null, 1, 1);
        idle();
        assertTrue(highlighted(userList, 1, R.id.userNameLayout));
        users.findViewById(R.id.rightFragment).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the user there before remains; the activity was not recreated, so userList still
        // holds.
        assertEquals(1, userList.getAdapter().getCount());
    }
}
