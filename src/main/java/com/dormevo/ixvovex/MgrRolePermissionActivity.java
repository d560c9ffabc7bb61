package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.UserType;

import java.util.List;

import app.ui.RolePermissionFragment;
import app.ui.RoleRightsFragment;
import service.RoleService;

/** The roles on the left; the rights of the selected role beside them, or in their place. */
public class MgrRolePermissionActivity extends AppCompatActivity {

    private RoleService roleService;
    private List<UserType> userTypes;
    private boolean twoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_left);
        setTitle(R.string.titleRoles);
        twoPane = findViewById(R.id.rightFragment) != null;
        roleService = new RoleService(this);
        if (savedInstanceState == null) {
            showRoles();
        } else {
            userTypes = roleService.getRoles();
        }
    }

    private void showRoles() {
        userTypes = roleService.getRoles();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.leftFragment, new RolePermissionFragment());
        if (twoPane) {
            ft.replace(R.id.rightFragment, RoleRightsFragment.newInstance(userTypes.get(0).getId()));
        }
        ft.commit();
    }

    /** Only the owner edits the rights of the roles. */
    public boolean canEdit() {
        return POSApp.getInstance().getCurrentUser().getRole() == 0;
    }

    public List<UserType> getUserTypeList() {
        return userTypes;
    }

    public RoleService getRoleService() {
        return roleService;
    }

    public void selectUserType(long id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (twoPane) {
            ft.replace(R.id.rightFragment, RoleRightsFragment.newInstance(id));
        } else {
            ft.replace(R.id.leftFragment, RoleRightsFragment.newInstance(id)).addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canEdit()) {
            getMenuInflater().inflate(R.menu.add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            EditText input = new EditText(this);
            input.setHint(R.string.lbName);
            new AlertDialog.Builder(this).setTitle(R.string.lbRole).setView(input)
                    .setPositiveButton(R.string.btnSave, (d, which) -> {
                        if (input.getText().toString().trim().length() > 0) {
                            roleService.addRole(input.getText().toString().trim());
                            getSupportFragmentManager().popBackStack();
                            showRoles();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
