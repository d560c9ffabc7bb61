/*
 * Lists the activity's user types and highlights the selected row. A click always passes that
 * row's id to activity.selectUserType, but it moves the highlight only when activity.canEdit() is
 * true. selectedPosition is saved and restored across recreation, and it is set to -1 when editing
 * is off, so no row is highlighted. The adapter reads userTypes directly, so the list is fetched
 * in onActivityCreated before the adapter is attached.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevo.pos.bean.UserType;
import com.dormevo.ixvovex.MgrRolePermissionActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;

import java.util.List;

public class RolePermissionFragment extends BaseFragment {

    private MgrRolePermissionActivity activity;
    /**
     * current selected position.
     */
    private int selectedPosition;
    private List<UserType> userTypes;
    private ListView listView;
    private RolePermissionAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MgrRolePermissionActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mgr_role_permission_list, container, false);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without edit rights the highlight stays where it is, but the selection still
                // reaches the activity.
                if (activity.canEdit()) {
                    selectedPosition = position;
                    // Redraws every row so the old highlight is cleared and the new one is drawn.
                    adapter.notifyDataSetInvalidated();
                }
                UserType userType = userTypes.get(position);
                activity.selectUserType(userType.getId());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // highlight the first row only when editing is allowed
        if (activity.canEdit()) {
            // A recreated fragment restores the saved row; a fresh one starts on row 0.
            selectedPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt("selectedPosition");
        } else {
            selectedPosition = -1;
        }

        userTypes = activity.getUserTypeList();
        adapter = new RolePermissionAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityCreated can restore the highlight when the fragment is
        // recreated.
        outState.putInt("selectedPosition", selectedPosition);
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById.
     */
    private static class RoleViewHolder {
        TextView roleNameView;
        LinearLayout roleLayout;
    }

    private class RolePermissionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return userTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the list has no stable ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoleViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.adapter_mgr_role_permission_list, parent, false);
                holder = new RoleViewHolder();
                holder.roleNameView = convertView.findViewById(R.id.roleName);
                holder.roleLayout = convertView.findViewById(R.id.roleLayout);
                convertView.setTag(holder);
            } else {
                holder = (RoleViewHolder) convertView.getTag();
            }

            UserType userType = userTypes.get(position);
            holder.roleNameView.setText(userType.getName());
            // Both branches set the background, because a recycled row keeps whatever background
            // it had before.
            if (selectedPosition == position) {
                holder.roleLayout.setBackgroundResource(R.color.item_selected);
            } else {
                holder.roleLayout.setBackgroundResource(android.R.color.transparent);
            }
            return convertView;
        }
    }

}
