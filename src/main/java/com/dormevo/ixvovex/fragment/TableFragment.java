/*
 * Shows one table group as a grid of tables and opens an order when a table is tapped. Tables are
 * read once from the host's EndOfDayPresenter when the view is built. Open orders arrive through
 * refreshOrders and updateOrder into a map by table id, which the adapter reads for each cell. A
 * table with an order shows its person count and amount and is drawn activated; a tap opens that
 * order or starts a new dine-in order.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.Table;
import com.dormevo.pos.bean.TableGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.SettingsStore;
import helper.ActivityNavigator;
import presenter.EndOfDayPresenter;

/** The tables of one table group ("bundleTableGroup"), each with its open order; a tap opens the order. */
public class TableFragment extends Fragment {

    /**
     * Set by setParentActivity before the view is built; otherwise the hosting activity is used.
     */
    private com.dormevo.ixvovex.BaseActivity<?, ?> parentActivity;
    private final List<Table> tables = new ArrayList<>();
    /**
     * Holds at most one open order per table id.
     */
    private final Map<Long, Order> ordersByTable = new HashMap<>();
    private TableAdapter adapter;

    public void setParentActivity(com.dormevo.ixvovex.BaseActivity<?, ?> activity) {
        parentActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parentActivity == null) {
            parentActivity = (com.dormevo.ixvovex.BaseActivity<?, ?>) requireActivity();
        }
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_table, container, false);
        SettingsStore settings = new SettingsStore(parentActivity);
        // A column setting of 0 or less lets the grid fit as many columns as its width allows.
        grid.setNumColumns(settings.getTableColumns() > 0 ? settings.getTableColumns() : GridView.AUTO_FIT);
        TableGroup group = requireArguments().getParcelable("bundleTableGroup");
        // The host's presenter must be an EndOfDayPresenter; the group comes from the
        // "bundleTableGroup" argument.
        tables.addAll(((EndOfDayPresenter) parentActivity.getPresenter()).loadTables(group.getTableGroupId()));
        adapter = new TableAdapter();
        grid.setAdapter(adapter);
        // A group shown anew (group switch) gets the open orders of its tables at once, not on the next resume.
        ((EndOfDayPresenter) parentActivity.getPresenter()).refresh();
        return grid;
    }

    /** The open orders (serviceData) go to their tables. */
    public void refreshOrders(Map<String, Object> result) {
        ordersByTable.clear();
        // The list under "serviceData" is cast without a check.
        for (Order order : (List<Order>) result.get("serviceData")) {
            // The first order for a table wins: with two open orders on table 5, the one earlier
            // in the list is shown and opened.
            if (!ordersByTable.containsKey(order.getTableId())) {
                ordersByTable.put(order.getTableId(), order);
            }
        }
        // Orders can arrive before the grid exists; they are kept in the map and shown once the
        // adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshOrderList(Map<String, Object> result) {
        refreshOrders(result);
    }

    /** One table's order (serviceData, null when it has none). */
    public void updateOrder(Map<String, Object> result, Table table) {
        Order order = (Order) result.get("serviceData");
        // A null order removes the table's entry, so its cell shows just the name.
        if (order == null) {
            ordersByTable.remove(table.getId());
        } else {
            ordersByTable.put(table.getId(), order);
        }
        refreshTable(table);
    }

    public void refreshTable(Table table) {
        // The whole grid is redrawn, not only the given table's cell.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Opens the table's open order, or a new dine-in order at it. */
    public void openTable(Table table) {
        Order order = ordersByTable.get(table.getId());
        // An existing order opens with ordered true. A new one gets order type 0, the table's id
        // and name, and the default person count from settings, and opens with ordered false.
        if (order != null) {
            open(order, true);
        } else {
            order = new Order();
            order.setOrderType(0);
            order.setTableId(table.getId());
            order.setTableName(table.getName());
            order.setPersonNum(new SettingsStore(parentActivity).getTableDefaultPersonNumber());
            open(order, false);
        }
    }

    /** The table map of the take-order screens opens its tables there; the Op floor screen on the Op order screen. */
    private void open(Order order, boolean ordered) {
        // A TableListActivity host opens take-order; any other host opens the order screen.
        if (parentActivity instanceof com.dormevo.ixvovex.TableListActivity) {
            ActivityNavigator.startTakeOrder(parentActivity, order, ordered);
        } else {
            ActivityNavigator.startOrderActivity(parentActivity, order, ordered);
        }
    }

    private class TableAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Table getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return tables.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only a new cell is inflated.
            TextView button = convertView == null
                    ? (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_table, parent, false)
                    : (TextView) convertView;
            Table table = getItem(position);
            Order order = ordersByTable.get(table.getId());
            // With an order, the cell gets a second line from lbTableOrder with the person count
            // and the amount to two decimals.
            button.setText(order == null ? table.getName()
                    : table.getName() + "\n" + parentActivity.getString(R.string.lbTableOrder, order.getPersonNum(),
                    util.NumberFormatter.format(order.getAmount(), 2)));
            // Activated marks the tables that have an open order.
            button.setActivated(order != null);
            // Set on every bind, because a recycled cell may have belonged to another table.
            button.setOnClickListener(v -> openTable(table));
            return button;
        }
    }
}
