/*
 * Manages the location and category screens inside one frame. After the presenter loads data it
 * calls showLocationFragment to show the location list, and showCategoryFragment replaces that
 * list with a category fragment pushed on the back stack. So the back stack has an entry only
 * while categories are shown. onSaveInstanceState uses this to decide whether to save the
 * presenter's location, and on recreate that location is handed back to loadData.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleLocationPresenter;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;
import com.dormevo.ixvovex.server.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fragments.InventorySimpleLocationCategoryFragment;
import fragments.InventorySimpleLocationFragment;

public class InventorySimpleLocationActivity extends BaseActivity<InventorySimpleLocationActivity, InventorySimpleLocationPresenter> {

    private List<Field> fields;
    private List<Category> categories;
    private Map<Long, String> categoryNames;
    /**
     * Holds the result of getPresenter, assigned in onCreate before it is used.
     */
    private InventorySimpleLocationPresenter presenter;

    private InventorySimpleLocationFragment locationFragment;
    private InventorySimpleLocationCategoryFragment categoryFragment;
    private FragmentManager fragmentManager;

    @Override
    protected InventorySimpleLocationPresenter createPresenter() {
        return new InventorySimpleLocationPresenter(this);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Map<Long, String> getCategoryNames() {
        return categoryNames;
    }

    /**
     * Rebuilds the map on each call; for duplicate ids the name of the last category is kept.
     */
    private void buildCategoryNameMap() {
        categoryNames = new HashMap<>();
        for (Category category : categories) {
            categoryNames.put(category.getId(), category.getName());
        }
    }

    /**
     * Requires categoryFragment, which only a showCategoryFragment call with a non-empty list
     * creates.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        categoryFragment.refreshCategories();
    }

    /**
     * fragmentManager is assigned in onCreate. This fragment is tagged with its simple class name
     * but, unlike the category fragment, is not added to the back stack.
     */
    public void showLocationFragment(List<Field> fields) {
        this.fields = fields;
        locationFragment = new InventorySimpleLocationFragment();
        fragmentManager.beginTransaction().replace(R.id.frameLayout, locationFragment,
                locationFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public void showCategoryFragment(List<Category> categories) {
        this.categories = categories;
        // With an empty list only a toast appears. The name map is not rebuilt and no fragment is
        // shown, so getCategoryNames keeps what an earlier call built, or null.
        if (categories.size() == 0) {
            Toast.makeText(this, R.string.checkCategoriesIsNull, Toast.LENGTH_LONG).show();
        } else {
            buildCategoryNameMap();
            categoryFragment = new InventorySimpleLocationCategoryFragment();
            fragmentManager.beginTransaction().replace(R.id.frameLayout, categoryFragment,
                    categoryFragment.getClass().getSimpleName())
                    .addToBackStack(categoryFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_location);
        presenter = getPresenter();
        fragmentManager = getSupportFragmentManager();
        // After a recreate the restored lists give way to fresh ones, and an open location shows its categories again.
        if (savedInstanceState != null) {
            fragmentManager.popBackStackImmediate();
        }
        // Passes null on a fresh start. After a recreate it passes the saved "location", which is
        // also null when nothing was saved because the back stack was empty.
        presenter.loadData(savedInstanceState == null ? null : savedInstanceState.getParcelable("location"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A back stack entry means the category fragment was showing, so the presenter's current
        // location is saved only then.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            outState.putParcelable("location", presenter.getLocation());
        }
    }
}
