/*
 * Lists the vendors found by a search and opens a vendor dialog to edit, delete or add one. The
 * search text goes to the host activity's presenter, which answers through applyFilter with the
 * vendors to show and the full vendor list. The dialog's save and delete go back to the same
 * presenter. The vendors field backs the list adapter, so a tapped position finds its vendor.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.InventoryVendorActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.InventoryVendor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ixvovex.dialog.FormDialog;
import app.ixvovex.dialog.InventoryVendorDialog;

/** The vendors matching a search text; tapping one edits it, the Add menu item adds one. */
public class InventoryVendorFragment extends Fragment {

    private InventoryVendorActivity activity;
    private EditText searchEdit;
    private ListView listView;
    /**
     * The vendors on screen, in the adapter's order.
     */
    private List<InventoryVendor> vendors = new ArrayList<>();
    /**
     * Every vendor, handed to the dialog along with the one being edited.
     */
    private List<InventoryVendor> allVendors = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the Add menu from onCreateOptionsMenu is not shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (InventoryVendorActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_inventory_vendor, container, false);
        searchEdit = view.findViewById(R.id.etSearch);
        listView = view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.emptyView));
        listView.setOnItemClickListener((parent, row, position, id) -> edit(vendors.get(position)));
        view.findViewById(R.id.btnSearch).setOnClickListener(
                v -> activity.getPresenter().search(searchEdit.getText().toString().trim()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first list comes from a search on the field's current text.
        activity.getPresenter().search(searchEdit.getText().toString().trim());
    }

    /**
     * Takes the lists from the keys "vendors" and "allVendors". The casts are unchecked, so an
     * element of another type fails only when it is read.
     */
    @SuppressWarnings("unchecked")
    public void applyFilter(Map<String, Object> filter) {
        vendors = (List<InventoryVendor>) filter.get("vendors");
        allVendors = (List<InventoryVendor>) filter.get("allVendors");
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, vendors));
    }

    /**
     * A null vendor opens the dialog for a new vendor. Delete passes the vendor given here, and
     * save passes the entity the dialog returns.
     */
    private void edit(InventoryVendor vendor) {
        InventoryVendorDialog dialog = new InventoryVendorDialog(activity, vendor, allVendors);
        dialog.setListener(new FormDialog.Listener() {
            @Override
            public void onSave(Object entity) {
                activity.getPresenter().saveVendor((InventoryVendor) entity);
            }

            @Override
            public void onDelete() {
                activity.getPresenter().deleteVendor(vendor);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // Add opens the same dialog with no vendor.
            edit(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
