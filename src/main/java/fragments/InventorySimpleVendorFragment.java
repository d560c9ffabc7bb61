/*
 * Shows the host activity's vendors with the contact person and phone under each name, and edits a
 * tapped vendor, or a new one from Add, in a dialog whose save and delete go to the activity's
 * presenter. refreshVendors rebuilds the adapter from activity.getVendors() and can be called
 * again after the data changes. It does nothing until the view exists.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.InventorySimpleVendorActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.InventoryVendor;

import java.util.ArrayList;

import app.ixvovex.dialog.FormDialog;
import app.ixvovex.dialog.InventoryVendorDialog;

/** The vendors. Tapping one edits it (or deletes it); the Add menu item adds one. */
public class InventorySimpleVendorFragment extends Fragment {

    private InventorySimpleVendorActivity activity;
    /**
     * Kept so refreshVendors can swap the adapter; it is null before onCreateView, which
     * refreshVendors checks.
     */
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (InventorySimpleVendorActivity) requireActivity();
        View view = inflater.inflate(R.layout.simple_list, container, false);
        listView = view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.emptyView));
        // Reads the activity's list at tap time, so it matches the rows shown only while
        // refreshVendors has run after each change to that list.
        listView.setOnItemClickListener((parent, row, position, id) -> edit(activity.getVendors().get(position)));
        // Fills the list on first creation; later calls come from outside once the data changes.
        refreshVendors();
        return view;
    }

    public void refreshVendors() {
        if (listView == null) {
            return;
        }
        // A new adapter is built each time, so a replaced list object is picked up; a null vendor
        // list becomes an empty one and the empty view shows.
        listView.setAdapter(new ArrayAdapter<InventoryVendor>(activity, android.R.layout.simple_list_item_2,
                android.R.id.text1, activity.getVendors() == null ? new ArrayList<>() : activity.getVendors()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The base adapter writes the vendor's toString into text1; text2 then gets the
                // contact person and the phone joined by two spaces, e.g. "Sales" and "123" give
                // "Sales  123".
                InventoryVendor vendor = getItem(position);
                ((TextView) row.findViewById(android.R.id.text2)).setText(vendor.getContactPerson() + "  "
                        + vendor.getPhone());
                return row;
            }
        });
    }

    private void edit(InventoryVendor vendor) {
        // A null vendor opens an empty form; the current list is handed to the dialog as well.
        InventoryVendorDialog dialog = new InventoryVendorDialog(activity, vendor, activity.getVendors());
        dialog.setListener(new FormDialog.Listener() {
            @Override
            public void onSave(Object entity) {
                activity.getPresenter().saveVendor((InventoryVendor) entity);
            }

            @Override
            public void onDelete() {
                // Deletes the vendor the dialog was opened with.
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
            // Null asks the dialog for a new vendor.
            edit(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
