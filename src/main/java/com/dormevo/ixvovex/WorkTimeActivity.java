/*
 * Hosts one fragment in a content container and passes work-time and user lists from the presenter
 * through to it. The forwarding methods use the fragment field set in onCreate, so they only work
 * after onCreate has run.
 */
package com.dormevo.ixvovex;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dormevo.pos.bean.User;
import com.dormevo.pos.bean.WorkTime;
import com.dormevo.ixvovex.fragment.WorkTimeFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import presenter.WorkTimePresenter;

import helper.WorkTimeDialogHelper;

public class WorkTimeActivity extends BaseActivity<WorkTimeActivity, WorkTimePresenter> {

    private WorkTimeFragment workTimeFragment;
    private WorkTimeDialogHelper dialogHelper;

    @Override
    protected WorkTimePresenter createPresenter() {
        return new WorkTimePresenter(this);
    }

    public void clearWorkTimes() {
        workTimeFragment.clear();
    }

    public void showWorkTimes(List<WorkTime> workTimeList) {
        workTimeFragment.showWorkTimes(workTimeList);
    }

    public void showUsers(List<User> users) {
        workTimeFragment.showUsers(users);
    }

    public WorkTimeDialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public void updateWorkTimes(List<WorkTime> workTimeList) {
        workTimeFragment.updateWorkTimes(workTimeList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setTitle(R.string.workingHourTitle);

        // Built before the fragment transaction, so getDialogHelper already returns a helper when
        // the fragment attaches.
        dialogHelper = new WorkTimeDialogHelper(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        workTimeFragment = new WorkTimeFragment();
        // Replace removes whatever fragment is already in the container before adding this one.
        transaction.replace(R.id.contentFragment, workTimeFragment);
        // Commit only schedules the transaction, so the fragment's views may not exist until it
        // runs.
        transaction.commit();
    }
}
