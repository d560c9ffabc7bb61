/*
 * Order-taking screen that shows either a grid of categories or a grid of the current category's
 * items, one at a time. initItemViews builds both RecyclerViews and shows the category grid.
 * onDataRefresh switches back to the category grid, and refreshItems switches to the item grid
 * filled with a given list. The two grids share selectedCategoryIndex, categories and the views
 * with the base class.
 */
package com.dormevo.ixvovex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.pos.bean.Item;
import com.dormevo.ixvovex.server.R;

import adapter.OrderItemAdapter;

import java.util.List;

public class OrderItemOnlyFragment extends BaseOrderTakeFragment {


    /**
     * Created only when there is at least one category, so refreshItems relies on initItemViews
     * having run with a non-empty category list.
     */
    private OrderItemAdapter orderAdapter;

    /**
     * Inflate layout XML file.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        if (container != null) {
            // Any views already in the container are removed before this layout is inflated into
            // it.
            container.removeAllViews();
        }
        rootView = inflater.inflate(R.layout.fragment_op_order_item_only, container, false);
        return rootView;
    }

    @Override
    public void onDataRefresh() {
        categoryView.setVisibility(View.VISIBLE);
        itemView.setVisibility(View.GONE);
    }

    // Initialize the views
    @Override
    public void initItemViews() {
        // check if selected category index less than categoryList size
       selectedCategoryIndex = posSettings.getCategoryIndex();
        // if selected category is large than categoryList size, selects the first one
        if (selectedCategoryIndex > categories.size() - 1) {
            // A saved index past the end falls back to the first category; with 3 categories a
            // saved index of 5 becomes 0, and with no categories the index is also reset to 0.
            selectedCategoryIndex = 0;
        }

        // Initialize CategoryList view
        categoryView = (RecyclerView) rootView.findViewById(R.id.gridview_category);
        int columnCount = posSettings.getGridColumns();
        // A column count of 0 in the settings means the count is computed from the activity and
        // the minimum column width resource.
        if (columnCount == 0) {
            int columnMinWidth = (int) resources.getDimension(R.dimen.item_grid_column_width);
            columnCount = calcColumnCount(activity, 0.0F, columnMinWidth);
        }
        categoryView.setVisibility(View.VISIBLE);
        categoryView.setLayoutManager(new GridLayoutManager(activity, columnCount));
        // Orientation 0 is horizontal and 1 is vertical, so each grid gets dividers in both
        // directions.
        categoryView.addItemDecoration(new DividerItemDecoration(activity, 0));
        categoryView.addItemDecoration(new DividerItemDecoration(activity, 1));
        categoryAdapter = new CategoryAdapter(categories);
        categoryView.setAdapter(categoryAdapter);

        itemView = (RecyclerView) rootView.findViewById(R.id.gridview_item);
        itemView.setLayoutManager(new GridLayoutManager(activity, columnCount));
        itemView.addItemDecoration(new DividerItemDecoration(activity, 0));
        itemView.addItemDecoration(new DividerItemDecoration(activity, 1));
        itemView.setVisibility(View.GONE);
        // Initialize ItemList view
        if (categories.size() > 0) {
            orderAdapter = new OrderItemAdapter(activity, activity.getCurrentOrder());

            int openTableColumn = posSettings.getGridColumns();
            if (openTableColumn > 0) {
                itemView.setLayoutManager(new GridLayoutManager(activity, openTableColumn));
            } else {
                int columnMinWidth = (int) resources.getDimension(R.dimen.item_grid_column_width);
                openTableColumn = calcColumnCount(activity, 0.0F, columnMinWidth);
            }
            itemView.setLayoutManager(new GridLayoutManager(activity, openTableColumn));
            itemView.setAdapter(orderAdapter);

        }
    }

    @Override
    public void refreshItems(List<Item> itemList) {
        categoryView.setVisibility(View.GONE);
        itemView.setVisibility(View.VISIBLE);
        // Items are bound together with the category at selectedCategoryIndex, and the adapter is
        // set again so the grid rebinds after the switch.
        orderAdapter.setItems(itemList, categories.get(selectedCategoryIndex));
        itemView.setAdapter(orderAdapter);
    }
}
