/*
 * Edits one user's account, name, password and role. newInstance puts the user's fields into the
 * arguments. onCreateView rebuilds a User from them, fills the inputs and builds the role spinner
 * from RoleService. Save checks the inputs, lets the MgrUserActivity presenter store the user, and
 * closes the page through the activity. Delete asks for confirmation first, then deletes and
 * closes the same way.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.MgrUserActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.User;
import com.dormevo.pos.bean.UserType;

import java.util.ArrayList;
import java.util.List;

import dialog.ConfirmDialog;
import service.RoleService;

/** One user's account, name, password and role; a new user when the id is 0. */
public class UserEditFragment extends Fragment {

    private User user;
    private List<UserType> roles;
    private EditText accountInput;
    private EditText nameInput;
    private EditText passwordInput;
    private Spinner roleSpinner;

    public static UserEditFragment newInstance(User user) {
        UserEditFragment fragment = new UserEditFragment();
        Bundle args = new Bundle();
        // The password is not passed; the field starts empty, even for an existing user.
        args.putLong("userId", user.getId());
        args.putString("account", user.getAccount());
        args.putString("name", user.getName());
        args.putInt("role", user.getRole());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_edit, container, false);
        Bundle args = requireArguments();
        // Only the id and role come from the arguments. The account and name are taken from the
        // inputs at save time.
        user = new User();
        user.setId(args.getLong("userId"));
        user.setRole(args.getInt("role"));
        accountInput = view.findViewById(R.id.etUserAccount);
        nameInput = view.findViewById(R.id.etUserName);
        passwordInput = view.findViewById(R.id.etUserPassword);
        roleSpinner = view.findViewById(R.id.spRole);
        accountInput.setText(args.getString("account"));
        nameInput.setText(args.getString("name"));

        roles = new RoleService(requireContext()).getRoles();
        List<String> names = new ArrayList<>();
        // A new user starts on the last role; for three roles that is index 2. An existing user
        // starts on the role whose id matches, or on index 0 if none matches.
        int selected = user.getId() == 0 ? roles.size() - 1 : 0;
        for (int i = 0; i < roles.size(); i++) {
            names.add(roles.get(i).getName());
            if (user.getId() != 0 && roles.get(i).getId() == user.getRole()) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roleSpinner.setAdapter(adapter);
        roleSpinner.setSelection(selected);

        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        View delete = view.findViewById(R.id.btnDelete);
        // A new user has nothing to delete, and the user who is logged in keeps the account.
        User current = POSApp.getInstance().getCurrentUser();
        // Also hidden for the user currently logged in.
        delete.setVisibility(user.getId() == 0 || current.getId() == user.getId() ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(v -> {
            ConfirmDialog confirm = new ConfirmDialog(requireContext());
            // The message names the account as passed in, not what has since been typed.
            confirm.setMessage(getString(R.string.dlgTitleConfirmDelete, args.getString("account")));
            confirm.setCallback(() -> {
                MgrUserActivity activity = (MgrUserActivity) requireActivity();
                // The user is deleted first, then the page is closed through the activity.
                activity.getPresenter().deleteUser(user);
                activity.closeUser(this);
            });
            confirm.show();
        });
        return view;
    }

    private void save() {
        String account = accountInput.getText().toString().trim();
        // Not trimmed, so spaces are kept as part of the password.
        String password = passwordInput.getText().toString();
        if (account.isEmpty()) {
            accountInput.setError(getString(R.string.errorEmpty));
            return;
        }
        // An existing user may leave the password empty; only a new user must give one.
        if (user.getId() == 0 && password.isEmpty()) {
            passwordInput.setError(getString(R.string.errorEmpty));
            return;
        }
        user.setAccount(account);
        user.setName(nameInput.getText().toString().trim());
        // The selected role's id, a long, is cast to int for the user's role.
        user.setRole((int) roles.get(roleSpinner.getSelectedItemPosition()).getId());
        MgrUserActivity activity = (MgrUserActivity) requireActivity();
        // When saveUser returns false, the account field shows the repeat error and the page stays
        // open.
        if (!activity.getPresenter().saveUser(user, password)) {
            accountInput.setError(getString(R.string.errorRepeat));
            return;
        }
        activity.closeUser(this);
    }
}
