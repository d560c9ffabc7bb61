/*
 * Shows the stored discounts in a list and lets the user add, edit and delete them; every data
 * change goes through DiscountPresenter. onCreate sets the layout, then wires the list, then asks
 * the presenter to load. The presenter hands the discounts back through showDiscounts, which
 * stores them and refreshes the adapter. Tapping a row opens an edit dialog whose delete action
 * goes through DiscountDeleteCallback and then a confirmation step.
 */
package com.dormevo.ixvovex;

import a2.DiscountPresenter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevo.pos.bean.Discount;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import k1.DialogCallbacks;
import n1.NumberUtils2;
import y1.DiscountEditDialog;

public class DiscountActivity extends BaseActivity<DiscountActivity, DiscountPresenter>
        implements AdapterView.OnItemClickListener {

    /**
     * Only showDiscounts sets this list, and it is null before that; onItemClick and refreshList
     * need it to be set.
     */
    private List<Discount> discounts;
    private ListView listView;
    private DiscountAdapter adapter;

    /**
     * Delete is enabled here; the delete callback holds the discount that was tapped, and the save
     * listener sends the entity the dialog returns to updateDiscount.
     */
    private void showEditDialog(Discount discount) {
        DiscountEditDialog dialogFragment = new DiscountEditDialog(this, discount);
        dialogFragment.setTitle(R.string.dlgCheckDiscount);
        dialogFragment.enableDelete();
        dialogFragment.setItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            public void onItemSelected(Object entity) {
                Discount discount = (Discount) entity;
                presenter.updateDiscount(discount);
            }
        });
        dialogFragment.setConfirmDeleteCallback(new DiscountDeleteCallback(this, discount));
        dialogFragment.show();
    }

    /**
     * Must run after setContentView, or findViewById cannot find the list.
     */
    private void initListView() {
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
    }

    /**
     * The first call creates the adapter; later calls hand it the new list and notify it. The
     * empty view is shown when the list has 0 items and hidden otherwise, and a null list would
     * throw at size().
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new DiscountAdapter(discounts);
            listView.setAdapter(adapter);
        } else {
            adapter.setDiscounts(discounts);
            adapter.notifyDataSetChanged();
        }
        TextView emptyView = findViewById(R.id.emptyView);
        if (discounts.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog gets a null discount and no delete option, and whatever it returns goes to
     * addDiscount.
     */
    private void showAddDialog() {
        DiscountEditDialog discountActionDialog = new DiscountEditDialog(this, null);
        discountActionDialog.setTitle(R.string.dlgTitleDiscountAdd);
        discountActionDialog.setItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            public void onItemSelected(Object entity) {
                Discount discount = (Discount) entity;
                presenter.addDiscount(discount);
            }

        });
        discountActionDialog.show();
    }

    protected DiscountPresenter createPresenter() {
        return new DiscountPresenter(this);
    }

    public void showDiscounts(List<Discount> list) {
        this.discounts = list;
        refreshList();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        setTitle(R.string.titleDiscount);
        initListView();
        // Called after initListView so that listView is set when showDiscounts reaches
        // refreshList.
        presenter.loadDiscounts();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the add item as handled; any other item goes to the superclass.
        if (item.getItemId() == R.id.menu_add) {
            showAddDialog();
            return true;
        } else {
            // Handle your other action bar items...
            return super.onOptionsItemSelected(item);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the same list the adapter was last given, so the tapped row and this
        // discount match.
        Discount discount = discounts.get(position);
        showEditDialog(discount);
    }

    /**
     * The adapter keeps its own reference to the list, so setDiscounts must be followed by
     * notifyDataSetChanged before rows show the change.
     */
    private final class DiscountAdapter extends BaseAdapter {

        private List<Discount> discounts;

        DiscountAdapter(List<Discount> discounts) {
            this.discounts = discounts;
        }

        void setDiscounts(List<Discount> discounts) {
            this.discounts = discounts;
        }

        public int getCount() {
            return discounts.size();
        }

        public Object getItem(int position) {
            return discounts.get(position);
        }

        /**
         * The row position doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses the ViewHolder stored in its tag and avoids repeated findViewById
         * lookups.
         */
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.adapter_discount_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = v.findViewById(R.id.name);
                holder.amountView = v.findViewById(R.id.amount);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            Discount d = (Discount) getItem(position);
            holder.nameView.setText(d.getReason());
            // Percentage discounts show the formatted number with "%" appended; fixed amounts use
            // the activity's currencyFormatter.
            if (d.isPercentage()) {
                holder.amountView.setText(NumberUtils2.formatNumber(d.getAmount()) + "%");
            } else {
                holder.amountView.setText(currencyFormatter.format(d.getAmount()));
            }

            return v;
        }

        private class ViewHolder {
            TextView nameView;
            TextView amountView;
        }
    }
}
