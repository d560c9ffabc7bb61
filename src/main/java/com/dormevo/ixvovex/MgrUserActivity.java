package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;

import java.util.Map;

import app.ui.UserEditFragment;
import app.ui.UserListFragment;
import presenter.MgrUserPresenter;

/** The users on the left; the selected or new user's form beside them, or in their place. */
public class MgrUserActivity extends BaseActivity<MgrUserActivity, MgrUserPresenter> {

    private boolean twoPane;
    private UserListFragment listFragment;

    @Override
    protected MgrUserPresenter createPresenter() {
        return new MgrUserPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_left);
        setTitle(R.string.titleUsers);
        twoPane = findViewById(R.id.rightFragment) != null;
        if (savedInstanceState == null) {
            listFragment = new UserListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.leftFragment, listFragment, "users").commit();
        } else {
            listFragment = (UserListFragment) getSupportFragmentManager().findFragmentByTag("users");
        }
    }

    public boolean isTwoPane() {
        return twoPane;
    }

    /** Under a user's form in one pane the list has no view; it loads afresh when it shows again. */
    public void onUsersLoaded(Map<String, Object> map) {
        if (listFragment.getView() != null) {
            listFragment.onDataLoaded(map);
        }
    }

    public void selectUser(User user) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (twoPane) {
            ft.replace(R.id.rightFragment, UserEditFragment.newInstance(user));
        } else {
            ft.replace(R.id.leftFragment, UserEditFragment.newInstance(user)).addToBackStack(null);
        }
        ft.commit();
    }

    /** After a save or delete: the form closes, in place of the list or beside it. */
    public void closeUser(Fragment form) {
        if (twoPane) {
            getSupportFragmentManager().beginTransaction().remove(form).commit();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            selectUser(new User());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
