/*
 * Shows the host activity's categories in a grid and the selected category's items in a
 * drag-sortable list, with an autocomplete search over all items. onAttach keeps the activity and
 * onCreateView binds the views. onActivityCreated then takes the presenter from the activity and
 * calls setupCategories, so the views, the activity's category list and its stored category
 * position must be ready by then. Picking a category, from the grid or from the search, makes
 * `items` that category's list, rebuilds the item list and reports the category and its position
 * back to the activity. Dropping a dragged item renumbers the list and sends the new sequence
 * numbers to the presenter. The activity's category position is the selection state that the grid
 * reads when it draws its highlight.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.ixvovex.MgrItemActivity;
import com.dormevo.ixvovex.server.R;
import com.mobeta.android.dslv.DragSortListView;

import adapter.DragSortItemAdapter;
import adapter.SpinnerSearchAdapter;
import app.settings.ItemNameComparator;
import presenter.ItemPresenter;
import util.ColorParser;
import util.GridColumnHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item setting Fragment.
 *
 */
public class MgrItemFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onAttach by casting the host, so every later callback assumes a MgrItemActivity host.
     */
    private MgrItemActivity activity;

    private final int defaultIndex = 0;
    private DragSortListView itemListView;
    private TextView emptyView;
    private AutoCompleteTextView searchView;
    private List<Category> categories;
    /**
     * The list returned by the selected category's getItemList; the row click handler and
     * updateSequence index into it by position.
     */
    private List<Item> items;

    private HorizontalScrollView categoryScroll;
    private GridView categoryGrid;
    private CategoryAdapter categoryAdapter;
    private DragSortItemAdapter<Item> itemAdapter;

    /**
     * Taken from the activity in onActivityCreated; persistSequences calls it on every drop that
     * moves a row.
     */
    private ItemPresenter presenter;

    public MgrItemFragment() {
        super();
    }


    /**
     * Set list view.
     */
    private void setupItemList() {

        // For an empty category no adapter is built and only the empty view shows; itemAdapter
        // keeps whatever value it already had.
        if (items.size() > 0) {
            itemAdapter = new DragSortItemAdapter<Item>(activity, items) {

                @Override
                public void bindItem(Item item, View view) {
                    ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
                    // selectedItemId is the id last passed through refreshSelection; the row with
                    // that id gets the highlight colour and every other row is set transparent,
                    // because row views carry a tag holder and may already show a highlight from
                    // an earlier item.
                    if (selectedItemId == item.getId()) {
                        viewHolder.selectLayout
                                .setBackgroundResource(R.color.item_selected);
                    } else {
                        viewHolder.selectLayout
                                .setBackgroundResource(R.color.transparent);
                    }
                    viewHolder.layout.setBackgroundColor(ColorParser.parse(item.getBackground()));
                    viewHolder.label.setTextColor(ColorParser.parse(item.getFontColor()));
                    viewHolder.label.setText(item.getName());
                }

                @Override
                public void updateSequence() {
                    // Sequence numbers count down from the list size, so the top row gets the
                    // highest number; with three items the rows get 3, 2 and 1, and each number is
                    // written to the item and to the map keyed by the item id as a string.
                    int size = items.size();
                    Map<String, Integer> sequenceMap = new HashMap<>();
                    for (int i = 0; i < items.size(); i++) {
                        String id = items.get(i).getId() + "";
                        int number = size - i;
                        sequenceMap.put(id, number);
                        items.get(i).setSequence(number);
                    }
                    persistSequences(sequenceMap);
                }
            };
            // The list view's state is captured before the adapter is replaced and put back
            // afterwards, so swapping in a new adapter keeps the list's saved position instead of
            // resetting it.
            Parcelable state = itemListView.onSaveInstanceState();
            itemListView.setAdapter(itemAdapter);
            if (state != null) {
                itemListView.onRestoreInstanceState(state);
            }
            itemListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);


        } else {
            emptyView.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.GONE);
        }

        // A drop onto the same row does nothing; otherwise the item is removed at its old index,
        // inserted at the new one, and updateSequence renumbers and persists the whole list.
        itemListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    Item item = (Item) itemAdapter.getItem(from);
                    itemAdapter.removeAt(from);
                    itemAdapter.insertAt(item, to);
                    itemAdapter.updateSequence();
                }

            }
        });

        // The clicked row's item is handed to the activity; the highlight is redrawn only when
        // refreshSelection is called with its id.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = items.get(position);
                activity.selectItem(item);
            }
        });

    }

    /**
     * Persist the item sequence.
     *
     * @param sequenceMap the item ids mapped to their sequence.
     */
    private void persistSequences(Map<String, Integer> sequenceMap) {
        // Receives item ids as strings mapped to the descending numbers that updateSequence
        // assigns.
        presenter.updateSequence(sequenceMap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is fetched before setupCategories builds the list, because the drop
        // listener installed there persists through it.
        presenter = activity.getPresenter();
        // Set data to views.
        setupCategories();
    }

    @Override
    public void onAttach(Activity activity) {
        // Any host that is not a MgrItemActivity fails this cast when the fragment attaches.
        this.activity = (MgrItemActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.menu_add).setVisible(true);
        menu.findItem(R.id.menu_kitchen_printer).setVisible(true);
        menu.findItem(R.id.menu_kitchen_display).setVisible(true);
        menu.findItem(R.id.menu_delete_all).setVisible(true);
        menu.findItem(R.id.menu_export).setVisible(true);
        menu.findItem(R.id.menu_modifier).setVisible(true);
        menu.findItem(R.id.menu_kitchenNote).setVisible(true);
        menu.findItem(R.id.menu_department).setVisible(true);
        menu.findItem(R.id.menu_import).setVisible(true);
        // The kitchen display entry is shown just above and then hidden again unless the app
        // reports this function as enabled.
        if (!app.isFunctionEnabled(1019, 16)) {
            menu.findItem(R.id.menu_kitchen_display).setVisible(false);
        }

        // Both tax entries are made visible only when the company has tax enabled; otherwise their
        // visibility is left as it was.
        if (company.isTaxEnable()) {
            menu.findItem(R.id.menu_tax).setVisible(true);
            menu.findItem(R.id.menu_takeout_tax).setVisible(true);
        }
        // Department was made visible above and is hidden here, so it always ends up hidden.
        menu.findItem(R.id.menu_department).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mgr_item_list, container, false);
        categoryScroll = (HorizontalScrollView) view.findViewById(R.id.hsvCategory);
        categoryGrid = (GridView) view.findViewById(R.id.gridview_category);
        itemListView = (DragSortListView) view.findViewById(R.id.listView);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        searchView = (AutoCompleteTextView) view.findViewById(R.id.etSearch);
        // A threshold of 1 makes suggestions appear after the first typed character.
        searchView.setThreshold(1);
        return view;
    }


    /**
     * Handles taps on the category grid; the search handler also calls it with null parent and
     * view, which it does not read. It swaps `items` to the category's list, redraws the grid,
     * rebuilds the item list and stores the category and its position on the activity, which the
     * grid reads for its highlight.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category c = categories.get(position);
        items = c.getItemList();
        categoryAdapter.notifyDataSetChanged();
        setupItemList();
        activity.setCategory(c);
        activity.setCategoryPosition(position);
    }

    /**
     * Refresh item ListView.
     */
    public void refresh() {
        // The list view's current state is saved and put straight back, and the reload itself is
        // left to the presenter.
        Parcelable state = itemListView.onSaveInstanceState();
        itemListView.onRestoreInstanceState(state);
        presenter.refresh();
    }


    /**
     * Setup Category gridview.
     */
    public void setupCategories() {
        // Needs at least one category, and the activity's stored position must be a valid index,
        // because categories.get(selected) below reads it without a check.
        categories = activity.getCategoryList();

        categoryAdapter = new CategoryAdapter();
        // The grid's column count is set from the number of categories before the adapter is
        // attached.
        GridColumnHelper.setNumColumns(activity, categoryGrid, categories.size());
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);

        int selected = activity.getCategoryPosition();
        Category c = categories.get(selected);
        activity.setCategory(c);
        items = c.getItemList();
        setupItemList();

        //init search AutoComplete
        ArrayList<Item> itemList = new ArrayList<>();
        // The search suggestions span every category, gathered into one list and sorted with
        // ItemNameComparator.
        for (Category ct : categories) {
            itemList.addAll(ct.getItemList());
        }

        Collections.sort(itemList, new ItemNameComparator());

        SpinnerSearchAdapter itemSearchAdapter = new SpinnerSearchAdapter(activity, R.layout.adapter_spinner_search, itemList);
        searchView.setAdapter(itemSearchAdapter);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chosen suggestion selects the category whose id equals the item's category id,
                // exactly as a grid tap at that index would. It then selects the item on the
                // activity and clears the search text. If no category matches, nothing happens.
                Item item = (Item) parent.getItemAtPosition(position);
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    if (item.getCategoryId() == category.getId()) {
                        categoryScroll.smoothScrollTo(0, 0);
                        MgrItemFragment.this.onItemClick(null, null, i, 0L);
                        activity.selectItem(item);
                        searchView.setText("");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Highlight the selected item.
     */
    public void refreshSelection(int itemId) {
        // Does nothing until an item adapter exists, which happens only after a category with
        // items has been shown.
        if (itemAdapter != null) {
            itemAdapter.setSelectedItemId(itemId);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the fragment's categories field directly, so it always reflects the current list; the
     * position is used as the row id.
     */
    private class CategoryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Category category = (Category) getItem(position);
            final CategoryViewHolder viewHolder;
            if (convertView == null) {
                // The layout is picked by whether the category has an image, but only when a new
                // cell is inflated; recycled cells are reused through their tag holder.
                if (category.getImage() != null) {
                    convertView = activity.getLayoutInflater()
                            .inflate(R.layout.adapter_order_category_image, parent, false);
                } else {
                    convertView = activity.getLayoutInflater()
                            .inflate(R.layout.adapter_order_category_no_image,
                                    parent, false);
                }
                viewHolder = new CategoryViewHolder();

                viewHolder.label = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layoutCategory);
                viewHolder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.layoutSelect);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CategoryViewHolder) convertView.getTag();
            }

            byte[] image = category.getImage();
            if (category.getImage() != null) {
                // Glide decodes the image bytes into a Bitmap off the main path, and the callback
                // sets it as the cell background; the label is drawn in white over it.
                com.bumptech.glide.Glide.with(activity)
                        .asBitmap()
                        .load(image)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(resource);
                        viewHolder.layout.setBackgroundDrawable(drawable);
                    }
                });
                viewHolder.label.setTextColor(resources.getColor(R.color.white));
            } else {
                viewHolder.layout.setBackgroundColor(ColorParser.parse(category.getBackgroundColor()));
                viewHolder.label.setTextColor(ColorParser.parse(category.getFontColor()));
            }
            // Every cell uses the category font size from the POS settings.
            viewHolder.label.setTextSize(posSettings.getCategoryFontSize());
            viewHolder.label.setText(category.getName());
            // The highlight follows the activity's stored category position, not any state kept in
            // this adapter.
            if (activity.getCategoryPosition() == position) {
                viewHolder.selectLayout
                        .setBackgroundResource(R.drawable.bg_btn_item_selected);
            } else {
                viewHolder.selectLayout
                        .setBackgroundResource(R.color.transparent);
            }

            return convertView;
        }

        private class CategoryViewHolder {
            RelativeLayout layout;
            TextView label;
            RelativeLayout selectLayout;
        }
    }

}
