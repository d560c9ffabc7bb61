package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.fragment.PromotionDiscountEditFragment;
import com.dormevo.ixvovex.fragment.PromotionDiscountFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.PromotionDiscount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.ConfirmDialog;
import presenter.ItemPresenter;
import presenter.PromotionDiscountManager;

/**
 * Promotion discount schedules: their list beside the editor of the one chosen (or of a new one).
 */
public class IxvoVexActivity extends BaseActivity<IxvoVexActivity, PromotionDiscountManager> {

    private List<PromotionDiscount> discounts;
    private ListView listView;
    private final Map<Long, String> itemMap = new HashMap<>();

    @Override
    protected PromotionDiscountManager createPresenter() {
        return new PromotionDiscountManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_discount);
        setTitle(R.string.titlePromotionDiscount);
        for (Category c : ItemPresenter.loadCategories(PosDatabase.getInstance(this).getReadableDatabase())) {
            for (Item item : c.getItemList()) {
                itemMap.put(item.getId(), item.getName());
            }
        }
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) -> selectDiscount(discounts.get(position)));
        showList(presenter.getAll());
        if (savedInstanceState == null) {
            showEditor(null);
        }
    }

    private void showList(List<PromotionDiscount> list) {
        discounts = list;
        List<String> names = new ArrayList<>();
        for (PromotionDiscount p : list) {
            names.add(p.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.emptyView).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showEditor(PromotionDiscount p) {
        PromotionDiscountFragment fragment = new PromotionDiscountFragment();
        if (p != null) {
            Bundle args = new Bundle();
            args.putParcelable("bundlePromotionDiscount", p);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutEdit, fragment, "edit").commitNow();
    }

    /** Opens the schedule, first asking whether to drop unsaved changes of the one being edited. */
    private void selectDiscount(final PromotionDiscount p) {
        Fragment f = getSupportFragmentManager().findFragmentByTag("edit");
        if (f != null && ((PromotionDiscountEditFragment) f).isModified()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.msgDiscardChanges);
            dialog.setCallback(() -> showEditor(p));
            dialog.show();
        } else {
            showEditor(p);
        }
    }

    /** Leaving the screen asks first whether to drop the editor's unsaved changes. */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("edit");
        if (f != null && ((PromotionDiscountEditFragment) f).isModified()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.msgDiscardChanges);
            dialog.setCallback(super::onBackPressed);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /** The schedules read afresh after a change; the saved one stays open. */
    public void showDiscounts(List<PromotionDiscount> list, PromotionDiscount saved) {
        showList(list);
        showEditor(saved);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            selectDiscount(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public PromotionDiscountManager getPromotionDiscountManager() {
        return presenter;
    }

    public boolean isAddMenuEnabled() {
        return true;
    }

    /** Item id to name, of every item. */
    public Map<Long, String> getItemMap() {
        return itemMap;
    }
}
