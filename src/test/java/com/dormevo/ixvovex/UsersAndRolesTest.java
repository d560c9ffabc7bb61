package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import service.RoleService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h600dp")
public class UsersAndRolesTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean highlighted(ListView list, int position, int layoutId) {
        View layout = list.getAdapter().getView(position, null, list).findViewById(layoutId);
        return layout.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) layout.getBackground()).getColor() == list.getContext().getColor(R.color.item_selected);
    }

    private static <T extends android.app.Activity> T open(int button, Class<T> screen) {
        POSApp.getInstance().setCurrentUser(new User());
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(button).performClick();
        T activity = Robolectric.buildActivity(screen, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    @Test
    public void ownerGrantsARightToARoleAndItsUserIsHeldToIt() {
        long cashier = new RoleService(POSApp.getInstance()).addRole("Cashier");
        MgrRolePermissionActivity roles = open(R.id.btnRoles, MgrRolePermissionActivity.class);
        ListView roleList = roles.findViewById(R.id.leftFragment).findViewById(R.id.listView);
        assertTrue(highlighted(roleList, 0, R.id.roleLayout));
        roleList.performItemClick(null, 1, 1);
        idle();
        assertTrue(highlighted(roleList, 1, R.id.roleLayout));
        assertFalse(highlighted(roleList, 0, R.id.roleLayout));
        ListView rights = roles.findViewById(R.id.rightFragment).findViewById(R.id.listView);
        assertEquals("Module 1017, function 1", rights.getAdapter().getItem(30));
        rights.performItemClick(null, 30, 30);
        roles.findViewById(R.id.rightFragment).findViewById(R.id.btnSave).performClick();

        MgrUserActivity users = open(R.id.btnUsers, MgrUserActivity.class);
        users.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        idle();
        View form = users.findViewById(R.id.rightFragment);
        ((EditText) form.findViewById(R.id.etUserAccount)).setText("ann");
        ((EditText) form.findViewById(R.id.etUserName)).setText("Ann");
        ((EditText) form.findViewById(R.id.etUserPassword)).setText("1234");
        assertEquals("Cashier", ((Spinner) form.findViewById(R.id.spRole)).getSelectedItem());
        form.findViewById(R.id.btnSave).performClick();
        idle();
        ListView userList = users.findViewById(R.id.leftFragment).findViewById(R.id.listView);
        assertEquals(2, userList.getAdapter().getCount());
        View row = userList.getAdapter().getView(1, null, userList);
        assertEquals("ann", ((TextView) row.findViewById(R.id.valAccount)).getText().toString());
        assertEquals("Cashier", ((TextView) row.findViewById(R.id.valRole)).getText().toString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText("ann");
        ((EditText) login.findViewById(R.id.etPassword)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(cashier, POSApp.getInstance().getCurrentUser().getRole());
        assertTrue(POSApp.getInstance().hasPermission(1017, 1));
        assertFalse(POSApp.getInstance().hasPermission(1003, 1));
        assertTrue(POSApp.getInstance().isRestricted(12200));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnCompany).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btnTakeout).getVisibility());
    }

    @Test
    public void userIsEditedAndDeletedBesideTheList() {
        MgrUserActivity users = open(R.id.btnUsers, MgrUserActivity.class);
        users.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        idle();
        View form = users.findViewById(R.id.rightFragment);
        ((EditText) form.findViewById(R.id.etUserAccount)).setText("admin");
        ((EditText) form.findViewById(R.id.etUserPassword)).setText("1");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Already in use", ((EditText) form.findViewById(R.id.etUserAccount)).getError().toString());
        ((EditText) form.findViewById(R.id.etUserAccount)).setText("bob");
        form.findViewById(R.id.btnSave).performClick();
        idle();

        ListView userList = users.findViewById(R.id.leftFragment).findViewById(R.id.listView);
        userList.performItemClick(null, 1, 1);
        idle();
        assertTrue(highlighted(userList, 1, R.id.userNameLayout));
        form = users.findViewById(R.id.rightFragment);
        assertEquals("bob", ((EditText) form.findViewById(R.id.etUserAccount)).getText().toString());
        form.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, userList.getAdapter().getCount());
    }
}
