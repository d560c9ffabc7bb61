/*
 * Loads categories and fields through the presenter when the screen is created, then shows one
 * analysis fragment once the categories arrive. The presenter calls showCategories, which stores
 * the list, builds an id-to-name map and swaps in a new fragment. The getters return whatever was
 * stored last.
 */
package com.dormevo.ixvovex;

import presenter.InventorySimpleAnalysisPresenter;

import android.os.Bundle;
import android.widget.Toast;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Field;
import com.dormevo.ixvovex.server.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fragments.InventorySimpleAnalysisFragment;

public class InventorySimpleAnalysisActivity extends BaseActivity<InventorySimpleAnalysisActivity, InventorySimpleAnalysisPresenter> {

    private List<Category> categories;
    private List<Field> fields;

    private Map<Long, String> categoryNames;

    private InventorySimpleAnalysisFragment analysisFragment;

    @Override
    protected InventorySimpleAnalysisPresenter createPresenter() {
        return new InventorySimpleAnalysisPresenter(this);
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Rebuilds the map from scratch on each call, and categories must be non-null. When two
     * categories share an id the later one wins, so ids 3 "Tea" then 3 "Juice" leave {3 →
     * "Juice"}.
     */
    private void buildCategoryNameMap() {
        categoryNames = new HashMap<>();
        for (Category category : categories) {
            categoryNames.put(category.getId(), category.getName());
        }
    }

    public Map<Long, String> getCategoryNames() {
        return categoryNames;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void showCategories(List<Category> categories) {
        this.categories = categories;
        // The map is built before the fragment is created, so getCategoryNames already returns the
        // new map when the fragment is added.
        buildCategoryNameMap();

        // setup fragments
        analysisFragment = new InventorySimpleAnalysisFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout, analysisFragment)
                .commit();

        // An empty list still shows the fragment; the toast only tells the user that no categories
        // exist.
        if (categories.size() == 0) {
            Toast.makeText(this, R.string.msgEmptyCategory, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_inventory_simple_analysis_fragment);
        setTitle(R.string.inventoryAnalysisTitle);
        // Data is requested after setContentView, so the frameLayout container exists when
        // showCategories replaces into it.
        presenter.loadData();
    }
}
