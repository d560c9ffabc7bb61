/*
 * Lists users from the host management activity's presenter, showing account and role per row.
 * onActivityCreated requests the load, then onDataLoaded stores the list and updateList swaps in a
 * fresh adapter or shows the empty view. Clicking a row forwards that user to the activity, and in
 * two-pane mode also highlights the row through the adapter's selected position.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevo.pos.bean.User;
import com.dormevo.ixvovex.MgrUserActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;

import presenter.MgrUserPresenter;

import java.util.List;
import java.util.Map;

public class UserListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    // Presenter
    private MgrUserPresenter userPresenter;

    private ListView listView;
    private TextView emptyView;

    private MgrUserActivity userActivity;

    /**
     * Shared with the adapter, which reads it on each getCount and getView call; replaced by every
     * onDataLoaded.
     */
    private List<User> users;
    private UserAdapter adapter;

    /**
     * Set in onActivityCreated before loading so the adapter can inflate rows.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflater = LayoutInflater.from(userActivity);
        userPresenter = userActivity.getPresenter();
        // The load starts only after the inflater and presenter are in place; results arrive
        // through onDataLoaded.
        userPresenter.loadUsers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row highlight is kept only in two-pane mode; selectUser is called either way.
        if (userActivity.isTwoPane()) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
        userActivity.selectUser(users.get(position));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userActivity = (MgrUserActivity) activity;
    }

    public void onDataLoaded(Map<String, Object> serviceData) {
        users = (List<User>) serviceData.get("serviceData");
        updateList();
    }

    public void updateList() {
        if (users.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(ListView.VISIBLE);
            // A new adapter per load resets the highlighted row to none.
            adapter = new UserAdapter();
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(ListView.GONE);
        }
    }

    private class UserAdapter extends BaseAdapter {

        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, not user ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a new view and holder are made only when no convertView is
            // supplied.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_mgr_user, parent, false);

                holder = new ViewHolder();
                holder.accountView = (TextView) convertView.findViewById(R.id.valAccount);
                holder.roleView = (TextView) convertView.findViewById(R.id.valRole);
                holder.userNameLayout = (RelativeLayout) convertView.findViewById(R.id.userNameLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both branches set the background because a recycled view may still carry the
            // highlight from another position.
            if (selectedPosition == position) {
                holder.userNameLayout.setBackgroundResource(R.color.item_selected);
            } else {
                holder.userNameLayout.setBackgroundResource(android.R.color.transparent);
            }

            User user = (User) getItem(position);
            holder.accountView.setText(user.getAccount());
            holder.roleView.setText(user.getRoleName());
            return convertView;
        }

        private class ViewHolder {
            TextView accountView;
            TextView roleView;
            RelativeLayout userNameLayout;
        }
    }
}
