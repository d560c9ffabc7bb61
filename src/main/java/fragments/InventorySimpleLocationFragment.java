/*
 * Lists the host activity's locations, one row each with a Categories button, and opens an edit
 * dialog for a tapped row or, from the Add menu item, for a new one. The activity supplies both
 * the list and the presenter. The dialog's save and delete go straight to the presenter's
 * saveLocation and deleteLocation. The list shown is whatever the activity held when the view was
 * built, since nothing here rebuilds the adapter.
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

import com.dormevo.ixvovex.InventorySimpleLocationActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Field;

import java.util.ArrayList;
import java.util.List;

import app.ixvovex.dialog.FormDialog;
import app.ixvovex.dialog.InventoryLocationDialog;

/**
 * The locations. Tapping one edits it (rename, delete); its Categories button shows the categories
 * kept there; the Add menu item adds one.
 */
public class InventorySimpleLocationFragment extends Fragment {

    /**
     * Set in onCreateView, so edit and the row buttons work only once the view has been created.
     */
    private InventorySimpleLocationActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the Add item inflated in onCreateOptionsMenu is never shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (InventorySimpleLocationActivity) requireActivity();
        View view = inflater.inflate(R.layout.simple_list, container, false);
        // A null list from the activity becomes an empty one, so the adapter and the click handler
        // below share one non-null list and the empty view shows.
        List<Field> fields = activity.getFields() == null ? new ArrayList<>() : activity.getFields();
        ListView listView = view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.emptyView));
        listView.setAdapter(new ArrayAdapter<Field>(activity, R.layout.adapter_inventory_location, R.id.name, fields) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The button listener is bound again on every getView because rows are recycled; a
                // reused row would otherwise open the location of its earlier position.
                row.findViewById(R.id.btnCategory).setOnClickListener(
                        v -> activity.getPresenter().openLocation(getItem(position)));
                return row;
            }
        });
        // Reads from the same list the adapter was built on, so the tapped position matches the
        // row shown.
        listView.setOnItemClickListener((parent, row, position, id) -> edit(fields.get(position)));
        return view;
    }

    private void edit(Field field) {
        // A null field opens the dialog for a new location, as the Add item does; the activity's
        // whole list goes along with it.
        InventoryLocationDialog dialog = new InventoryLocationDialog(activity, field, activity.getFields());
        dialog.setListener(new FormDialog.Listener() {
            @Override
            public void onSave(Object entity) {
                activity.getPresenter().saveLocation((Field) entity);
            }

            @Override
            public void onDelete() {
                // Deletes the field the dialog was opened with, not an entity the dialog hands
                // back.
                activity.getPresenter().deleteLocation(field);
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
            edit(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
