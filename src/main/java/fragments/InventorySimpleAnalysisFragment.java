/*
 * Shows stock rows from the activity's presenter, filtered by two spinners built from the
 * activity's categories and fields. Both spinners start with an "all" entry at position 0, so a
 * position maps to the list index one lower. Any change of selection reruns the search, which sets
 * a new list adapter. Until the activity has both lists loaded, the spinners hold only "all" and
 * no search runs.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.InventorySimpleAnalysisActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.InventoryAnalysis;

import java.util.ArrayList;
import java.util.List;

import util.NumberFormatter;

/** The stock of each item, filtered by category and location ("all" first in both). */
public class InventorySimpleAnalysisFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private InventorySimpleAnalysisActivity activity;
    private Spinner categorySpinner;
    private Spinner locationSpinner;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the category, field, name and presenter lookups below.
        activity = (InventorySimpleAnalysisActivity) requireActivity();
        View view = inflater.inflate(R.layout.fragment_inventory_analysis, container, false);
        categorySpinner = view.findViewById(R.id.spCategory);
        locationSpinner = view.findViewById(R.id.spLocation);
        listView = view.findViewById(R.id.listView);
        // The empty view shows while the list has no rows or no adapter.
        listView.setEmptyView(view.findViewById(R.id.emptyView));
        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.inventoryAnalysisAllCate));
        if (activity.getCategories() != null) {
            for (Category category : activity.getCategories()) {
                // Names follow the category list's order, so spinner position i+1 stands for
                // category i.
                categories.add(activity.getCategoryNames().get(category.getId()));
            }
        }
        List<String> locations = new ArrayList<>();
        locations.add(getString(R.string.inventoryAnalysisAllLoc));
        if (activity.getFields() != null) {
            for (Field field : activity.getFields()) {
                locations.add(field.getName());
            }
        }
        categorySpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, categories));
        locationSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, locations));
        categorySpinner.setOnItemSelectedListener(this);
        locationSpinner.setOnItemSelectedListener(this);
        // First search, with both spinners on "all".
        search();
        return view;
    }

    private void search() {
        // If either list is missing, nothing is searched and the list keeps its previous adapter
        // or its empty view.
        if (activity.getCategories() == null || activity.getFields() == null) {
            return;
        }
        int category = categorySpinner.getSelectedItemPosition();
        int location = locationSpinner.getSelectedItemPosition();
        // Position 0 sends 0 as the id; otherwise position 2 picks element 1 of the list, i.e. the
        // second category or field.
        List<InventoryAnalysis> list = activity.getPresenter().getAnalysis(
                category <= 0 ? 0 : activity.getCategories().get(category - 1).getId(),
                location <= 0 ? 0 : activity.getFields().get(location - 1).getId());
        // A new adapter is set on each search; R.id.name is the text view the base adapter fills
        // before getView overwrites it.
        listView.setAdapter(new ArrayAdapter<InventoryAnalysis>(activity, R.layout.adapter_inventory_analysis, R.id.name, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                InventoryAnalysis item = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(item.getItemName());
                ((TextView) row.findViewById(R.id.detail)).setText(item.getCategory() + " / "
                        + (item.getLocation() == null ? "" : item.getLocation()));
                ((TextView) row.findViewById(R.id.amount)).setText(getString(R.string.inventoryAnalysisRow,
                        NumberFormatter.format(item.getQty(), 2), NumberFormatter.format(item.getCost(), 2),
                        NumberFormatter.format(item.getAmount(), 2)));
                return row;
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A change on either spinner reruns the search with both current positions.
        search();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
