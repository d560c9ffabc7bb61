/*
 * Lists the activity's categories in a multi-choice list, checked where the presenter reports them
 * as in the location, and forwards each tap with the new checked state to the presenter.
 * refreshCategories rebuilds the list and the checks, and the activity can call it again once the
 * view exists.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.InventorySimpleLocationActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Category;

import java.util.ArrayList;
import java.util.List;

/** The categories, checked where they are kept in the open location; tapping one moves it. */
public class InventorySimpleLocationCategoryFragment extends Fragment {

    private InventorySimpleLocationActivity activity;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (InventorySimpleLocationActivity) requireActivity();
        View view = inflater.inflate(R.layout.simple_list, container, false);
        listView = view.findViewById(R.id.listView);
        // In multiple choice mode a tap toggles the row's check before the click listener runs, so
        // the listener reads the new state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, row, position, id) -> activity.getPresenter()
                .setCategoryInLocation(activity.getCategories().get(position), listView.isItemChecked(position)));
        refreshCategories();
        return view;
    }

    public void refreshCategories() {
        // Does nothing before the view is created or the categories are loaded.
        if (listView == null || activity.getCategories() == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Category category : activity.getCategories()) {
            names.add(activity.getCategoryNames().get(category.getId()));
        }
        // A new adapter drops the old checks, so they are set again from the presenter below.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, activity.getPresenter().isInLocation(activity.getCategories().get(i).getId()));
        }
    }
}
