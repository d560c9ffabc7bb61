/*
 * Shows a multiple-choice list of user accounts and a list of clock records as text rows, and
 * hands all loading and clocking to the hosting WorkTimeActivity's presenter and dialog helper. On
 * first creation the presenter is asked for users, and it answers through showUsers. The search
 * button turns the checked rows into user ids for loadWorkTimes, and the records come back through
 * showWorkTimes or updateWorkTimes. The rows list is shared with the record adapter, so every
 * change to it is followed by notifyDataSetChanged.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.WorkTimeActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;
import com.dormevo.pos.bean.WorkTime;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsStore;
import dates.DateFormatter;

/** The users to choose, their clock records, and the clock in or out. */
public class WorkTimeFragment extends Fragment {

    private ListView userList;
    private ListView timeList;
    /**
     * Kept in the same order as the account rows, so checked position i means users.get(i); it is
     * empty until showUsers runs.
     */
    private List<User> users = new ArrayList<>();
    /**
     * The record adapter reads this very list, so it is only changed in place and never replaced.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> timeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_time, container, false);
        userList = view.findViewById(R.id.lvUsers);
        timeList = view.findViewById(R.id.listView);
        timeAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows);
        timeList.setAdapter(timeAdapter);
        // The host must be a WorkTimeActivity, or this cast throws ClassCastException.
        WorkTimeActivity activity = (WorkTimeActivity) requireActivity();
        view.findViewById(R.id.btnSearch).setOnClickListener(v -> {
            List<Long> ids = new ArrayList<>();
            SparseBooleanArray checked = userList.getCheckedItemPositions();
            // For users A, B and C with B and C checked, ids becomes B's and C's ids in that
            // order; with none checked, an empty list is sent.
            for (int i = 0; i < users.size(); i++) {
                if (checked.get(i)) {
                    ids.add(users.get(i).getId());
                }
            }
            activity.getPresenter().loadWorkTimes(ids);
        });
        // Passes every loaded user, not only the checked ones.
        view.findViewById(R.id.btnClock).setOnClickListener(v -> activity.getDialogHelper().showClockDialog(users));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment restored with its screen gives way to the screen's new one, which loads.
        if (savedInstanceState == null) {
            ((WorkTimeActivity) requireActivity()).getPresenter().loadUsers();
        }
    }

    public void clear() {
        rows.clear();
        timeAdapter.notifyDataSetChanged();
    }

    /**
     * Appends and never clears, so calling it twice shows the records twice; updateWorkTimes
     * replaces them instead.
     */
    public void showWorkTimes(List<WorkTime> workTimes) {
        SettingsStore settings = new SettingsStore(requireContext());
        for (WorkTime time : workTimes) {
            rows.add(time.getUserName() + "\n" + getString(R.string.lbWorkTime,
                    DateFormatter.format(time.getPunchIn(), settings.getDateFormat(), settings.getShortTimeFormat()),
                    DateFormatter.format(time.getPunchOut(), settings.getDateFormat(), settings.getShortTimeFormat())));
        }
        timeAdapter.notifyDataSetChanged();
    }

    public void showUsers(List<User> users) {
        this.users = users;
        List<String> accounts = new ArrayList<>();
        for (User user : users) {
            accounts.add(user.getAccount());
        }
        userList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, accounts));
    }

    /**
     * Clearing first makes the new records replace the old ones rather than add to them.
     */
    public void updateWorkTimes(List<WorkTime> workTimes) {
        clear();
        showWorkTimes(workTimes);
    }
}
