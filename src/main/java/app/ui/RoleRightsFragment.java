/*
 * Shows one role's rights as a multiple-choice list. Each row's check comes from
 * RoleService.isGranted for the matching pair in RoleService.RIGHTS. When the activity allows
 * editing and the role id is not 0, rows can be toggled and a save button writes the checked row
 * indices through saveRights.
 */
package app.ui;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.MgrRolePermissionActivity;
import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.List;

import service.RoleService;

/** The rights of one role as a checked list, saved for the role where the user may edit them. */
public class RoleRightsFragment extends Fragment {

    private long roleId;
    private ListView listView;

    public static RoleRightsFragment newInstance(long roleId) {
        RoleRightsFragment fragment = new RoleRightsFragment();
        Bundle args = new Bundle();
        args.putLong("roleId", roleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_role_rights, container, false);
        // The host must be MgrRolePermissionActivity; it supplies both the RoleService and the
        // canEdit answer.
        MgrRolePermissionActivity activity = (MgrRolePermissionActivity) requireActivity();
        RoleService roleService = activity.getRoleService();
        roleId = requireArguments().getLong("roleId");
        // Role id 0 is never editable, whatever canEdit says.
        boolean editable = activity.canEdit() && roleId != 0;

        String[] labels = getResources().getStringArray(R.array.roleRightNames);
        listView = view.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice, labels) {
            @Override
            public boolean isEnabled(int position) {
                // Disabled rows cannot be toggled, which makes the list read-only without a
                // separate layout.
                return editable;
            }
        });
        // Row i stands for RIGHTS[i], so the roleRightNames labels must be in the same order as
        // RIGHTS.
        for (int i = 0; i < RoleService.RIGHTS.length; i++) {
            listView.setItemChecked(i, roleService.isGranted(roleId, RoleService.RIGHTS[i][0], RoleService.RIGHTS[i][1]));
        }
        View save = view.findViewById(R.id.btnSave);
        save.setVisibility(editable ? View.VISIBLE : View.GONE);
        save.setOnClickListener(v -> {
            List<Integer> granted = new ArrayList<>();
            // saveRights gets row indices, not the RIGHTS pairs. For example, checking rows 0 and
            // 3 saves the list [0, 3].
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < RoleService.RIGHTS.length; i++) {
                if (checked.get(i)) {
                    granted.add(i);
                }
            }
            roleService.saveRights(roleId, granted);
            Toast.makeText(activity, R.string.msgRightsSaved, Toast.LENGTH_SHORT).show();
        });
        return view;
    }
}
