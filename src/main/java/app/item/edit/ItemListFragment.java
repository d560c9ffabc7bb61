/*
 * Shows a retail item-management screen: a horizontal grid of categories above a drag-sortable
 * list of the selected category's items, plus a search box that works either through a barcode
 * field or a name auto-complete. onAttach stores the host activity, onCreateView binds the views,
 * and onActivityCreated fetches the ItemService and runs setupCategories. setupCategories loads
 * the categories, shows the one the activity marks as selected and builds the merged, name-sorted
 * allItems list that both search modes read. Tapping a category swaps in its items and rebuilds
 * the item adapter. Dragging an item rewrites every item's sequence and saves the map through the
 * ItemService, while the selected category and item are kept in the activity.
 */
package app.item.edit;

import adapter.DragSortItemAdapter;
import adapter.SpinnerSearchAdapter;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.ixvovex.MgrItemRetailActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;
import com.bumptech.glide.Glide;
import com.mobeta.android.dslv.DragSortListView;

import app.settings.ItemNameComparator;

import app.service.ItemService;

import handler.BarcodeSearchHandler;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import util.ColorParser;
import util.GridColumnHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity, set in onAttach; it supplies the categories and the ItemService and keeps the
     * selected category index and selected item, which this fragment both reads and updates.
     */
    private MgrItemRetailActivity activity;
    private ItemService itemController;
    private List<Category> categories;
    /**
     * Items of the category currently shown; replaced on each category selection and read by
     * position in the list click handler and in updateSequence.
     */
    private List<Item> items;
    private CategoryAdapter categoryAdapter;
    private DragSortItemAdapter<Item> itemAdapter;
    private HorizontalScrollView categoryScroll;
    private GridView categoryGrid;
    private DragSortListView itemListView;
    private TextView emptyView;
    private AutoCompleteTextView nameSearch;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout barcodeLayout;
    private SwitchCompat searchTypeSwitch;
    /**
     * Items of every category merged and sorted with ItemNameComparator; both search modes search
     * this list, and it is rebuilt on each setupCategories call.
     */
    private ArrayList<Item> allItems;

    /**
     * Receives the id-to-sequence map built in updateSequence and hands it to the ItemService for
     * saving.
     */
    private void saveItemSequence(Map<String, Integer> seqMap) {
        itemController.saveSequence(seqMap);
    }

    /**
     * Finds the first category whose id equals the item's category id, scrolls the category strip
     * back to its start and selects that category through the same path as a tap. Passing null
     * views is fine because onItemClick reads only the position. It then asks the activity to
     * select the item; if no category matches, nothing changes.
     */
    private void selectCategoryOf(Item item) {
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (item.getCategoryId() == category.getId()) {
                categoryScroll.smoothScrollTo(0, 0);
                onItemClick(null, null, i, 0);
                activity.selectItem(item);
                break;
            }
        }
    }

    /**
     * With true the switch is labelled for barcode and the barcode field and button are shown;
     * with false it is labelled for name and the auto-complete is shown. Each call builds a new
     * handler or adapter over the current allItems, so allItems must be filled before this runs.
     */
    private void switchSearchMode(boolean searchByName) {
        if (searchByName) {
            searchTypeSwitch.setText(resources.getString(R.string.lbBarCode));
            barcodeLayout.setVisibility(View.VISIBLE);
            nameSearch.setVisibility(View.GONE);
            barcodeLayout.setVisibility(View.VISIBLE);
            // One handler serves both the button click and the key listener on the text field, so
            // a search can start either way; a found item goes through selectCategoryOf.
            BarcodeSearchHandler barcodeSearchHandler = new BarcodeSearchHandler(activity, searchEdit, allItems);
            searchButton.setOnClickListener(barcodeSearchHandler);
            searchEdit.setOnKeyListener(barcodeSearchHandler);
            barcodeSearchHandler.setOnItemFoundListener(new BarcodeSearchHandler.OnItemFoundListener() {
                @Override
                public void onItemFound(Item item) {
                    selectCategoryOf(item);
                }
            });
        } else {
            searchTypeSwitch.setText(resources.getString(R.string.lbName));
            barcodeLayout.setVisibility(View.GONE);
            nameSearch.setVisibility(View.VISIBLE);
            SpinnerSearchAdapter itemListAdapter = new SpinnerSearchAdapter(activity,
                    R.layout.adapter_spinner_search, allItems);
            nameSearch.setAdapter(itemListAdapter);
            nameSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Item item = (Item) parent.getItemAtPosition(position);
                    selectCategoryOf(item);
                    // Clearing the box after a pick leaves it empty for the next name search.
                    nameSearch.setText("");
                }
            });
        }
    }

    /**
     * Rebuilds the item adapter for the current items and toggles between the list and the empty
     * view. When the list is empty no new adapter is made, so itemAdapter keeps whatever it held
     * before; the row click listener is set in both cases.
     */
    private void setupItemList() {
        if (items.size() > 0) {
            // sort item list
            itemAdapter = new DragSortItemAdapter<Item>(activity, items) {
                // Sequences count down from the list size, so the top row gets the largest number:
                // with 3 items, positions 0, 1 and 2 get 3, 2 and 1. Ids become string keys, and
                // each in-memory item is given the same value that is saved.
                @Override
                public void updateSequence() {
                    int size = items.size();
                    Map<String, Integer> seqMap = new HashMap<>();
                    for (int i = 0; i < items.size(); i++) {
                        String itemID = "" + items.get(i).getId();
                        int sequence = size - i;
                        seqMap.put(itemID, sequence);
                        items.get(i).setSequence(sequence);
                    }
                    saveItemSequence(seqMap);
                }

                // The matching row is highlighted using selectedItemId, which setSelectedItem
                // sets; the colours come from the item's background and font strings via
                // ColorParser.
                @Override
                public void bindItem(Item item, View view) {
                    final ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    if (selectedItemId == item.getId()) {
                        holder.selectLayout.setBackgroundResource(R.color.item_selected);
                    } else {
                        holder.selectLayout.setBackgroundResource(R.color.transparent);
                    }
                    holder.label.setText(item.getName());
                    holder.layout.setBackgroundColor(
                            ColorParser.parse(item.getBackground()));
                    holder.label.setTextColor(ColorParser.parse(item.getFontColor()));
                }
            };


            itemListView.setDropListener(new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop onto the same position is ignored; otherwise the item is removed,
                    // reinserted at the target and every sequence is rewritten and saved.
                    if (from != to) {
                        Item item = (Item) itemAdapter.getItem(from);
                        itemAdapter.removeAt(from);
                        itemAdapter.insertAt(item, to);
                        itemAdapter.updateSequence();
                    }
                }
            });


            // Used to save and restore the scroll position of ListView
            // when adapter of ListView changed.
            Parcelable state = itemListView.onSaveInstanceState();

            // Set the adapter
            itemListView.setAdapter(itemAdapter);

            // Restore scroll position of ListView.
            if (state != null) {
                itemListView.onRestoreInstanceState(state);
            }
            itemListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            itemListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up by position in items, which is the list the adapter was built
                // from; with an empty list no row exists to click.
                Item item = items.get(position);
                activity.selectItem(item);
            }
        });
    }

    /**
     * Does nothing until an item adapter exists, that is until a non-empty category has been
     * shown; otherwise it stores the id and redraws the rows so the new highlight appears.
     */
    public void setSelectedItem(int itemId) {
        if (itemAdapter != null) {
            itemAdapter.setSelectedItemId(itemId);
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.prefItemTitleRetail);
        // itemController must be set before setupCategories and before any drag, since
        // updateSequence saves through it.
        itemController = activity.getController();
        setupCategories();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host is a MgrItemRetailActivity; the
        // reference is stored before super so later callbacks can use it.
        this.activity = (MgrItemRetailActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add, delete-all, export, import and, when the company has tax enabled, tax are shown
        // only while the activity is not locked. The wristband printer entry is always hidden.
        // findItem returns null for an id that is absent, so the menu must already hold each of
        // these ids.
        if (!activity.isLocked()) {
            menu.findItem(R.id.menu_add).setVisible(true);
            menu.findItem(R.id.menu_delete_all).setVisible(true);
            menu.findItem(R.id.menu_export).setVisible(true);
            menu.findItem(R.id.menu_import).setVisible(true);
            if (company.isTaxEnable()) {
                menu.findItem(R.id.menu_tax).setVisible(true);
            }
        }
        menu.findItem(R.id.menu_wristband_printer).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and the switch listener here; categories and items are filled later in
        // setupCategories.
        View v = inflater.inflate(R.layout.fragment_mgr_item_list_retail, container,
                false);
        categoryScroll = v.findViewById(R.id.hsvCategory);
        categoryGrid = v.findViewById(R.id.gridview_category);
        itemListView = v.findViewById(R.id.listView);
        emptyView = v.findViewById(R.id.emptyView);
        nameSearch = v.findViewById(R.id.autoNameSearch);
        searchEdit = v.findViewById(R.id.etSearch);
        searchButton = v.findViewById(R.id.btnSearch);
        barcodeLayout = v.findViewById(R.id.layoutBarcodeSearch);
        searchTypeSwitch = v.findViewById(R.id.scSearchType);
        // A switch change both changes the search mode and stores the new state in posSettings so
        // it is kept.
        searchTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchSearchMode(isChecked);
                posSettings.put("prefMgrItemSearchName", isChecked);
            }
        });
        return v;
    }

    /**
     * Click handler for the category grid, also called directly by selectCategoryOf.
     * notifyDataSetChanged only asks for a redraw, and getView reads the highlighted category from
     * the activity's selected index, which setSelectedCategoryPosition updates at the end of this
     * method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = categories.get(position);
        items = category.getItemList();
        categoryAdapter.notifyDataSetChanged();
        setupItemList();
        activity.setSelectedCategory(category);
        activity.setSelectedCategoryPosition(position);
    }

    /**
     * Asks the ItemService to reload its data, with the list's scroll state saved and restored
     * around the call.
     */
    public void reloadItems() {
        // Save and restore status of ListView
        Parcelable state = itemListView.onSaveInstanceState();
        itemListView.onRestoreInstanceState(state);

        // reload item list
        itemController.reload();
    }

    /**
     * Must run after onCreateView because it uses the grid, list and switch. The column count
     * comes from GridColumnHelper with the category count. categories.get with the activity's
     * selected index throws if the list is empty or the index is out of range.
     */
    public void setupCategories() {
        categories = activity.loadCategories();
        categoryAdapter = new CategoryAdapter();
        GridColumnHelper.setNumColumns(activity, categoryGrid, categories.size());
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);

        // select the category stored as selected in the activity
        Category selectCategory = categories.get(activity.getSelectedCategoryIndex());
        activity.setSelectedCategory(selectCategory);
        items = selectCategory.getItemList();
        setupItemList();

        // merged all item from all categories
        allItems = new ArrayList<>();
        for (Category category : categories) {
            allItems.addAll(category.getItemList());
        }
        Collections.sort(allItems, new ItemNameComparator());
        if (posSettings.isNameSearchEnabled()) {
            // setChecked fires the switch listener only when the state actually changes, which
            // also switches the mode and stores the value. The explicit call below covers the case
            // where the state was already equal.
            searchTypeSwitch.setChecked(posSettings.isSearchByName());
            switchSearchMode(searchTypeSwitch.isChecked());
        } else {
            // With name search disabled the switch is hidden and switchSearchMode(false) shows the
            // name auto-complete.
            searchTypeSwitch.setVisibility(View.GONE);
            switchSearchMode(false);
        }
    }

    /**
     * Grid adapter over the fragment's categories list; the item id is just the position.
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
            CategoryViewHolder holder;
            Category category = categories.get(position);

            // The image or no-image layout is chosen only when a cell is first inflated; a
            // recycled view keeps the layout it was built with.
            if (convertView == null) {
                if (category.getImage() != null) {
                    convertView = activity.getLayoutInflater().inflate(
                            R.layout.adapter_order_category_image, parent, false);
                } else {
                    convertView = activity.getLayoutInflater().inflate(
                            R.layout.adapter_order_category_no_image, parent, false);
                }
                holder = new CategoryViewHolder();

                holder.nameText = convertView.findViewById(R.id.tvName);
                holder.categoryLayout = convertView.findViewById(R.id.layoutCategory);
                holder.selectLayout = convertView.findViewById(R.id.layoutSelect);
                // Each cell gets full width and a fixed height from order_item_h; the params are
                // AbsListView ones because the cell sits in a GridView.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) resources.getDimension(R.dimen.order_item_h));

                // set the generic layout params to view.
                convertView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            byte[] categoryImg = category.getImage();
            // Glide decodes the image bytes asynchronously and sets the bitmap as the background
            // when it arrives; the name is drawn in white over the image instead of using the
            // category's font colour.
            if (category.getImage() != null) {
                // load the category image as the background of the category layout
                Glide.with(activity).asBitmap().load(categoryImg).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        holder.categoryLayout.setBackgroundDrawable(drawable);
                    }
                });
                holder.nameText.setTextColor(resources.getColor(R.color.white));
            } else {
                holder.categoryLayout.setBackgroundColor(
                        ColorParser.parse(category.getBackgroundColor()));
                holder.nameText.setTextColor(ColorParser.parse(category.getFontColor()));
            }

            holder.nameText.setTextSize(posSettings.getItemFontSize());
            holder.nameText.setText(category.getName());
            // The highlight follows the activity's selected index rather than a local field, so it
            // matches whatever the activity last stored.
            if (activity.getSelectedCategoryIndex() == position) {
                holder.selectLayout.setBackgroundResource(R.drawable.bg_btn_item_selected);
            } else {
                holder.selectLayout.setBackgroundResource(R.color.transparent);
            }

            return convertView;
        }

        /**
         * Cached child views of one cell, stored as the cell's tag so recycled views skip
         * findViewById.
         */
        private class CategoryViewHolder {
            TextView nameText;
            RelativeLayout categoryLayout;
            RelativeLayout selectLayout;
        }
    }


}
