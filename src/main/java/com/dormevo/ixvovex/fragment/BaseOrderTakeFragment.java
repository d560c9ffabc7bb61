/*
 * Builds the order-taking screen of a point-of-sale fragment. It loads the menu's categories from
 * the host activity and flattens their items into one name-sorted list plus a per-category map.
 * The user adds order lines by tapping categories, typing or scanning a barcode, picking from a
 * name search popup, or through a scan value the order already holds. Each add path in this class
 * appends an OrderItem to the activity's order list, priced by the activity's price type and
 * passed through the promotion discount manager, then redraws the category list and the item grid
 * of the selected category. Subclasses supply the item grid through initItemViews and
 * refreshItems, and selectedCategoryIndex is shared state that category clicks set and
 * findCategory moves to the category of each item added.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.OpOrderTakeActivity;
import com.dormevo.ixvovex.OpOrderTakeDeliveryActivity;
import com.dormevo.ixvovex.server.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.settings.ItemNameComparator;
import adapter.ItemSearchAdapter;
import adapter.OrderItemAdapter;
import data.MenuData;
import helper.ImagePickHandler;
import helper.ItemFinder;
import helper.SimpleTextWatcher;
import presenter.PromotionDiscountManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import util.BarcodeInputFilter;
import util.CategoryClickListener;
import util.ColorParser;
import util.NumberParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public abstract class BaseOrderTakeFragment extends OrderBaseFragment {

    private MenuData menuData;
    private EditText barcodeInput;
    private Button scanButton;
    private Button takeOrderButton;
    private Button searchButton;
    /**
     * Menu categories in display order; category click handlers use the adapter position as an
     * index into this list.
     */
    List<Category> categories;
    /**
     * Position in categories of the category whose items the grid shows; starts at 0 and is
     * changed by category clicks and by findCategory.
     */
    int selectedCategoryIndex;
    private ImageView clearImage;
    /**
     * Every item of every category in one list, sorted by name; barcode lookup and the search
     * popup scan it in this order, so the first match by name wins.
     */
    private List<Item> items;
    View rootView;
    /**
     * Category id mapped to that category's own item list, as returned by getItemList, used to
     * refresh the grid for one category.
     */
    LongSparseArray<List<Item>> itemsByCategory;
    OpOrderBaseActivity activity;
    CategoryAdapter categoryAdapter;
    RecyclerView categoryView;
    RecyclerView itemView;
    OrderItemAdapter itemAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an OpOrderBaseActivity; any other host fails this cast.
        this.activity = (OpOrderBaseActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // rootView must already hold the inflated layout here, since every view lookup below goes
        // through it.
        super.onActivityCreated(savedInstanceState);
        menuData = activity.getMenuData();
        categories = menuData.getCategories();
        searchButton = rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new SearchListener());
        scanButton = (Button) rootView.findViewById(R.id.btnScan);
        scanButton.setOnClickListener(this);
        // The scan button is hidden when the scanner setting is off; its click handling stays
        // registered either way.
        if (!appSettings.isBarcodeScanner()) {
            scanButton.setVisibility(View.GONE);
        }

        // In single pane mode the host is asked to refresh its layout; only the two known activity
        // types are handled, any other host is left as it is.
        if (!activity.isDualPane()) {
            if (activity instanceof OpOrderTakeActivity) {
                ((OpOrderTakeActivity) activity).refreshLayout(true);
            } else if (activity instanceof OpOrderTakeDeliveryActivity) {
                ((OpOrderTakeDeliveryActivity) activity).refreshLayout(true);
            }
        }
        LinearLayout barcodeLayout = rootView.findViewById(R.id.ll_barcode_search);

        // barcodeInput and clearImage are assigned only in this branch, so clearBarcodeInput,
        // showItemNotFound and SearchListener depend on the barcode setting being on.
        if (appSettings.isItemUseBarcode()) {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeInput = rootView.findViewById(R.id.menu_autoComp);
            barcodeInput.setHint(R.string.hintRestaurantBarcode);
            barcodeInput.requestFocus();
            InputFilter filter = new BarcodeInputFilter();
            // Typed input passes BarcodeInputFilter first and is capped at 30 characters.
            barcodeInput.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
            // The Enter key in this field triggers the search through SearchListener.onKey.
            barcodeInput.setOnKeyListener(new SearchListener());
            // Shows the clear icon only while the text has non-blank content.
            barcodeInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterChanged(Editable s) {
                    if (!TextUtils.isEmpty(s.toString().trim())) {
                        clearImage.setVisibility(View.VISIBLE);
                    } else {
                        clearImage.setVisibility(View.GONE);
                    }
                }
            });
            searchButton.setVisibility(View.VISIBLE);
            // Keeps the soft keyboard hidden for the whole window while barcode entry is on.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            clearImage = rootView.findViewById(R.id.img_clear);
            clearImage.setOnClickListener(this);
        } else {
            barcodeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.menu_autoComp).setVisibility(View.GONE);
            rootView.findViewById(R.id.img_clear).setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }

        // Both lookups are built in one pass: for a category with items A and B, the map gets its
        // id mapped to its list of A and B, and the flat list gets A and B appended.
        itemsByCategory = new LongSparseArray<>();
        items = new ArrayList<>();
        for (Category category : categories) {
            itemsByCategory.put(category.getId(), category.getItemList());
            items.addAll(category.getItemList());
        }
        // Sorting the flat list leaves each category's own list in its original order.
        Collections.sort(items, new ItemNameComparator());

        setupTakeOrderButton();

        initItemViews();

        // This runs last because addToOrder needs items to be filled and the category and item
        // views to be set up by initItemViews. A recreated screen already holds these lines.
        String value = activity.getOrder().getScanValue();
        if (savedInstanceState == null && !TextUtils.isEmpty(value)) {
            addItemsFromScan(value);
        }
    }

    /**
     * Subclass sets up the category and item views; addToOrder and the modifier callback call
     * notifyDataSetChanged on categoryAdapter, so it needs to be set here.
     */
    protected abstract void initItemViews();

    /**
     * Appends one order line for qty of item with the item's category, the price for the
     * activity's current price type and any promotion discount, then redraws the category list and
     * the grid. findCategory runs first and moves selectedCategoryIndex to the item's category, so
     * the refresh shows that category; an item with no matching category leaves the index where it
     * was.
     */
    private void addToOrder(Item item, int qty) {
        List<OrderItem> orderItems = activity.getOrderItems();
        OrderItem orderItem = ImagePickHandler.createOrderItem(
                findCategory(item), item, qty);
        orderItem.setPrice(ImagePickHandler.getPrice(activity.getPriceType(), item));
        new PromotionDiscountManager(activity).discountLine(item, orderItem);
        orderItems.add(orderItem);
        categoryAdapter.notifyDataSetChanged();
        refreshItems(itemsByCategory.get(categories.get(selectedCategoryIndex).getId()));
        activity.hideImageButton(orderItem);
    }

    /**
     * Looks up barcode in up to three passes over items: barCode1, then barCode2, then barCode3,
     * each pass stopping at the first match in name order. Each task is awaited with get before
     * the next is submitted, so items are checked one at a time. A barCode2 or barCode3 match
     * returns a clone whose barCode1 is set to the matched code instead of the menu item itself;
     * no match in any pass returns null.
     */
    private Item findItemByBarcode(String barcode) {
        // Thread count is the item count modulo 200, raised to at least 1: 450 items give 50
        // threads, while 400 items give 0 and so 1.
        int poolCount = items.size() % 200;
        if (poolCount < 1) {
            poolCount = 1;
        }
        Item barCodeItem = null;
        ExecutorService pool = Executors.newFixedThreadPool(poolCount);
        // search for barcode1
        for (int i = 0; i < items.size(); i++) {
            final Item item = items.get(i);
            Future<Item> findItem = pool.submit(new Callable<Item>() {
                @Override
                public Item call() {
                    if (!TextUtils.isEmpty(item.getBarCode1())
                            && item.getBarCode1().equals(barcode)) {
                        return item;
                    }
                    return null;
                }
            });
            try {
                // A failed or interrupted check is logged and the loop moves on to the next item.
                barCodeItem = findItem.get();
                if (barCodeItem != null) {
                    break;
                }
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        pool.shutdown();
        // Reached with null only when no item has barCode1 equal to the input.
        if (barCodeItem == null) {
            List<Future<Item>> futureList = new ArrayList<>();
            pool = Executors.newFixedThreadPool(poolCount);
            // search for barcode2
            for (int i = 0; i < items.size(); i++) {
                final Item item = items.get(i);
                Future<Item> findItem = pool.submit(new Callable<Item>() {
                    @Override
                    public Item call() {
                        if (!TextUtils.isEmpty(item.getBarCode2())) {
                            // A clone is made for every item that has a barCode2, but only a
                            // matching one is returned.
                            Item barCodeItem = item.clone();
                            if (item.getBarCode2().equals(barcode)) {
                                barCodeItem.setBarCode1(item.getBarCode2());
                                return barCodeItem;
                            }
                        }
                        return null;
                    }
                });
                try {
                    barCodeItem = findItem.get();
                    if (barCodeItem != null) {
                        break;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
            pool.shutdown();
        }
        // Reached with null only when neither barCode1 nor barCode2 matched any item.
        if (barCodeItem == null) {
            List<Future<Item>> futureList = new ArrayList<>();
            pool = Executors.newFixedThreadPool(poolCount);
            // search for barcode3
            for (int i = 0; i < items.size(); i++) {
                final Item item = items.get(i);
                Future<Item> findItem = pool.submit(new Callable<Item>() {
                    @Override
                    public Item call() {
                        if (!TextUtils.isEmpty(item.getBarCode3())) {
                            Item barCodeItem = item.clone();
                            if (item.getBarCode3().equals(barcode)) {
                                barCodeItem.setBarCode1(item.getBarCode3());
                                return barCodeItem;
                            }
                        }
                        return null;
                    }
                });
                try {
                    barCodeItem = findItem.get();
                    if (barCodeItem != null) {
                        break;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
            pool.shutdown();
        }
        return barCodeItem;
    }

    /**
     * Returns the category whose id equals the item's categoryId and, as a side effect, selects it
     * by setting selectedCategoryIndex. With no match it returns a new empty Category and leaves
     * the index unchanged.
     */
    private Category findCategory(Item item) {
        Category category;
        for (int i = 0; i < this.categories.size(); i++) {
            category = this.categories.get(i);
            if (category.getId() == item.getCategoryId()) {
                selectedCategoryIndex = i;
                return category;
            }
        }

        return new Category();
    }

    /**
     * Subclass redraws the item grid with the given list, which callers here take from
     * itemsByCategory for the selected category.
     */
    protected abstract void refreshItems(List<Item> items);

    /**
     * Adds order lines from text with one entry per line, each optionally prefixed by a quantity.
     * The rest of the line is matched as a literal, case-insensitive substring of item names, and
     * every item containing it gets its own line: "Coke" adds both "Coke" and "Diet Coke" with the
     * same quantity. A line that matches nothing adds nothing and shows no message.
     */
    private void addItemsFromScan(String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] lines = value.split("\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    int qty = 0;
                    // Only an "x" after a number splits off a quantity. A line that starts with
                    // "x" or whose part before the "x" is not a number is searched as a whole.
                    int index = line.indexOf("x");
                    if (index > 0 && TextUtils.isDigitsOnly(line.substring(0, index).trim())) {
                        // "3x Coke" gives qty 3 and the search text "Coke".
                        qty = NumberParser.parseInt(line.substring(0, index));
                        line = line.substring(index + 1).trim();
                    }
                    // A prefix of 0, as in "0x Tea", still adds one.
                    qty = qty == 0 ? 1 : qty;
                    // Pattern.quote makes characters such as "." or "(" in the line match
                    // literally rather than as regex syntax.
                    Pattern pattern = Pattern.compile(Pattern.quote(line), Pattern.CASE_INSENSITIVE);
                    for (Item item : items) {
                        if (pattern.matcher(item.getName()).find()) {
                            addToOrder(item, qty);
                        }
                    }
                }
            }
        }
    }

    /**
     * The button is shown only in single pane mode; its clicks go to onClick either way.
     */
    private void setupTakeOrderButton() {
        takeOrderButton = rootView.findViewById(R.id.btnTakeOrder);

        takeOrderButton.setOnClickListener(this);

        if (activity.isDualPane()) {
            takeOrderButton.setVisibility(View.GONE);
        } else {
            takeOrderButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets each item's orderQty to the sum of qty over all current order lines with the same item
     * id, resetting to 0 first so earlier counts don't carry over; an item with lines of qty 2 and
     * 1 gets 3. The items are changed in place and the same list is returned.
     */
    List<Item> updateOrderQuantities(List<Item> items) {
        List<OrderItem> orderItems = activity.getOrderItems();
        for (Item item : items) {
            item.setOrderQty(0);
            for (OrderItem orderItem : orderItems) {
                if (orderItem.getItemId() == item.getId()) {
                    item.setOrderQty(item.getOrderQty() + orderItem.getQty());
                }
            }
        }
        return items;
    }

    public void onDataRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 21 is the request code used when the scan intent is started in onClick.
        if (requestCode == 21) {
            // The result is parsed under the library's own request code, because the scan was
            // started with 21 rather than through the integrator.
            IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE,
                    resultCode, intent);
            if (result != null) {
                String contents = result.getContents();
                // Empty or null contents are ignored without a message; a scanned code adds one of
                // the matching item, otherwise the not-found toast appears.
                if (!TextUtils.isEmpty(contents)) {
                    Item item = findItemByBarcode(contents);
                    if (item != null) {
                        addToOrder(item, 1);
                    } else {
                        Toast.makeText(activity, getString(R.string.msgNotFindItem), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every view first, then this method handles its own three views.
        super.onClick(v);
        if (v == takeOrderButton) {
            // Taking an order requires at least one order line.
            if (activity.getOrderItems().size() > 0) {
                activity.takeOrder();
            } else {
                Toast.makeText(activity, R.string.msgNoOrderingItem, Toast.LENGTH_LONG).show();
            }
        } else if (v == scanButton) {
            IntentIntegrator scanIntegrator = IntentIntegrator.forSupportFragment(this);
            // Restricts the scanner to one-dimensional barcode formats, using camera 0, with a
            // beep, locked orientation and a saved barcode image.
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            scanIntegrator.setCameraId(0);
            scanIntegrator.setBeepEnabled(true);
            scanIntegrator.setOrientationLocked(true);
            scanIntegrator.setBarcodeImageEnabled(true);
            Intent intent = scanIntegrator.createScanIntent();
            // Started from the activity with request code 21, the value onActivityResult checks.
            activity.startActivityForResult(intent, 21);
        } else if (v == clearImage) {
            clearBarcodeInput();
        }
    }

    /**
     * Handles typed barcode searches: Enter in the barcode field and the search button both end in
     * searchItem.
     */
    class SearchListener implements View.OnKeyListener, View.OnClickListener {

        /**
         * Input may be "<barcode>*<qty>"; for example, "12345*3" adds 3 of the item with barcode
         * 12345. Without "*", or when the part after "*" is not a whole number, the quantity is 1.
         */
        void searchItem(String barcode) {
            if (!TextUtils.isEmpty(barcode)) {
                int qty = 1;
                if (barcode.contains("*")) {
                    // split drops trailing empty parts, so "12345*" leaves one part and qty stays
                    // 1.
                    String[] barcodes = barcode.split("\\*");
                    barcode = barcodes[0];
                    if (barcodes.length > 1) {
                        int typed = NumberParser.parseInt(barcodes[1]);
                        qty = typed == 0 ? 1 : typed;
                    }
                }
                // A found item is added and the field cleared; a miss leaves the text in place and
                // shows a toast.
                Item item = ItemFinder.findByBarcode(items, barcode);
                if (item != null) {
                    addToOrder(item, qty);
                    clearBarcodeInput();
                } else {
                    showItemNotFound();
                }
            }
        }

        /**
         * @see View.OnKeyListener#onKey(View, int, KeyEvent)
         */
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent k) {
            // filter out the actionUp event, only process actionDown event.
            if (k.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            // The text is trimmed before the emptiness check and the search.
            String barcode = barcodeInput.getText().toString().trim();
            // Only Enter with non-blank text is consumed; any other key-down returns false so the
            // field handles it as usual.
            if (keyCode == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(barcode)) {
                searchItem(barcode);
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_search) {
                // Unlike onKey, the text is not trimmed here before searching.
                String barcode = barcodeInput.getText().toString();
                searchItem(barcode);
            }
        }
    }

    /**
     * Returns how many columns of width moreColumnWidth fit in the grid area after subtracting
     * moreMargin. In dual pane the area is the screen width times checkoutWidth / (orderTakeWidth
     * + checkoutWidth): settings of 40 and 60 on a 1000 px screen give 600 px, and with margin 20
     * and column width 145 the result is (600 - 20) / 145 + 0.5 = 4.5, cast to 4. In single pane
     * the full screen width is used.
     */
    public int calcColumnCount(Context context, float moreMargin,
                               float moreColumnWidth) {

        float totalGridWidth;

        if (activity.isDualPane()) {
            float orderTakeTotal = appSettings.getOrderTakeWidth();
            float checkoutTotal = appSettings.getCheckoutWidth();
            float sum = orderTakeTotal + checkoutTotal;
            float orderTakeRatio = checkoutTotal / sum;
            totalGridWidth = context.getResources()
                    .getDisplayMetrics().widthPixels * orderTakeRatio;

        } else {
            totalGridWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        // Adding 0.5 before the int cast rounds to the nearest count, so 4.6 columns become 5 and
        // 4.4 become 4.
        return (int) ((totalGridWidth - moreMargin) / moreColumnWidth + .5);
    }

    /**
     * clear barcode value.
     */
    public void clearBarcodeInput() {
        // Needs the barcode setting on, since clearImage and barcodeInput are only assigned then;
        // it also swaps the restaurant hint set at startup for the generic barcode hint.
        clearImage.setVisibility(View.GONE);
        barcodeInput.setHint(resourceUtil.getText(R.string.hintBarcode));
        barcodeInput.setText("");
    }

    public void showItemNotFound() {
        // The clear icon follows whether the field has any text, then the not-found toast is
        // shown.
        String barcodeText = barcodeInput.getText().toString();
        if (TextUtils.isEmpty(barcodeText)) {
            clearImage.setVisibility(View.GONE);
        } else {
            clearImage.setVisibility(View.VISIBLE);
        }
        Toast.makeText(activity, getString(R.string.msgNotFindItem), Toast.LENGTH_LONG).show();
    }

    /**
     * Refills the shared results list with items whose names start with the typed text, ignoring
     * case, in name order, and hands it to the popup's adapter; cleared text leaves the list
     * empty.
     */
    private class ItemSearchWatcher implements TextWatcher {

        private final ItemSearchAdapter adapter;
        private final List<Item> results;

        ItemSearchWatcher(ItemSearchAdapter adapter, List<Item> results) {
            this.adapter = adapter;
            this.results = results;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // results is the same list SearchResultClickListener reads, so clearing it here keeps
            // clicks in step with the rows shown.
            results.clear();
            String value = s.toString().trim();
            if (!TextUtils.isEmpty(value)) {
                for (Item item : items) {
                    if (item.getName().toLowerCase().startsWith(value.toLowerCase())) {
                        results.add(item);
                    }
                }

                adapter.setItems(results);
                adapter.notifyDataSetChanged();
            } else {
                adapter.setItems(results);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the tapped search result to the order, going through the modifier dialog when the item
     * needs it.
     */
    private class SearchResultClickListener implements AdapterView.OnItemClickListener {

        private final PopupWindow popup;
        private final List<Item> results;

        SearchResultClickListener(PopupWindow popup, List<Item> results) {
            this.popup = popup;
            this.results = results;
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Item item;
            // With no results, position indexes the full item list instead.
            if (results.isEmpty()) {
                item = items.get(position);
            } else {
                item = results.get(position);
            }

            if (popup.isShowing()) {
                popup.dismiss();
            }

            // The single | evaluates both checks. Items with required modifier groups or the
            // modifier popup flag get a priced, discounted line that is added to the order only
            // when the dialog confirms, so cancelling adds nothing.
            if (ImagePickHandler.hasRequiredModifiers(item.getModifierGroupMinQtys()) | item.isModifierPopup()) {
                OrderItem orderItem = ImagePickHandler.createOrderItem(
                        findCategory(item), item, 1);
                orderItem.setPrice(ImagePickHandler.getPrice(activity.getPriceType(), item));
                new PromotionDiscountManager(activity).discountLine(item, orderItem);
                Bundle b = new Bundle();
                ModifierDialog modifierDialog = new ModifierDialog();
                // The line reaches the dialog as a parcelable under "bundleOrderItem".
                b.putParcelable("bundleOrderItem", orderItem);
                modifierDialog.setArguments(b);
                modifierDialog.show(activity.getSupportFragmentManager(), "dialog");
                modifierDialog.setCallback(new BaseDialogFragment.ModifierDialogCallback() {
                    @Override
                    public void onConfirm() {
                        // Adds the orderItem instance created above and refreshes the same way
                        // addToOrder does; findCategory has already moved selectedCategoryIndex to
                        // the item's category.
                        activity.getOrderItems()
                                .add(orderItem);
                        categoryAdapter.notifyDataSetChanged();
                        List<Item> items = itemsByCategory.get(categories.get(selectedCategoryIndex).getId());
                        refreshItems(items);
                        activity.hideImageButton(orderItem);
                    }
                });
            } else {
                addToOrder(item, 1);
            }
        }
    }

    /**
     * Shows categories with an image background when the category has image bytes and plain colors
     * otherwise; a click selects that category and loads its items into the grid.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private final List<Category> categories;
        private final LayoutInflater inflater;

        CategoryAdapter(List<Category> categories) {
            this.categories = categories;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View type 0 is a category without an image and 1 a category with one, as set by
            // getItemViewType.
            if (viewType == 0) {
                view = inflater.inflate(R.layout.adapter_order_category_no_image, parent, false);
            } else {
                view = inflater.inflate(R.layout.adapter_order_category_image, parent, false);
            }
            final CategoryViewHolder viewHolder = new CategoryViewHolder(view);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , (int) resourceUtil.getDimension(R.dimen.order_item_h)));
            view.setOnClickListener(new CategoryClickListener(resourceUtil) {
                @Override
                protected void onClicked() {
                    // The adapter position indexes the fragment's categories list, so this adapter
                    // has to be given that list or one in the same order.
                    selectedCategoryIndex = viewHolder.getAdapterPosition();
                    categorySelector.setCategoryIndex(selectedCategoryIndex);
                    categoryAdapter.notifyDataSetChanged();
                    List<Item> items = itemsByCategory.get(
                            BaseOrderTakeFragment.this.categories.get(selectedCategoryIndex).getId());
                    refreshItems(items);
                }
            });
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (categories.get(position).getImage() == null) return 0;
            return 1;
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, int position) {
            Category category = categories.get(position);

            byte[] categoryImage = category.getImage();

            if (categoryImage != null) {
                // Glide decodes the image bytes and sets the bitmap as the row background once it
                // is ready; the name is drawn in white over the image.
                Glide.with(activity)
                        .asBitmap()
                        .load(categoryImage)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                BitmapDrawable background = new BitmapDrawable(resource);
                                holder.getCategoryLayout().setBackgroundDrawable(background);
                            }
                        });
                holder.getNameView().setTextColor(resourceUtil.getColor(R.color.white));
            } else {
                // Without an image, background and text colors are parsed from the category's
                // color values.
                holder.getCategoryLayout().setBackgroundColor(ColorParser.parse(category.getBackgroundColor()));
                holder.getNameView().setTextColor(ColorParser.parse(category.getFontColor()));
            }

            holder.getNameView().setTextSize(appSettings.getCategoryFontSize());
            holder.getNameView().setText(category.getName());

            // List layout marks the selected row; grid layout instead sizes the cell to full width
            // and grid row height, with no selection mark.
            if (!appSettings.isCategoryGridLayout()) {
                if (selectedCategoryIndex == position) {
                    holder.getSelectLayout().setBackgroundResource(R.drawable.bg_btn_item_selected);
                } else {
                    holder.getSelectLayout().setBackgroundResource(R.color.transparent);
                }
            } else {
                ViewGroup.LayoutParams params = holder.getCategoryLayout().getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = (int) resourceUtil.getDimension(R.dimen.item_grid_column_height);
                holder.getCategoryLayout().setLayoutParams(params);
            }
        }

        private static class CategoryViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameView;

            private final RelativeLayout categoryLayout;

            private final RelativeLayout selectLayout;

            CategoryViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvName);
                categoryLayout = itemView.findViewById(R.id.layoutCategory);
                selectLayout = itemView.findViewById(R.id.layoutSelect);
            }

            private RelativeLayout getCategoryLayout() {
                return categoryLayout;
            }

            private RelativeLayout getSelectLayout() {
                return selectLayout;
            }

            private TextView getNameView() {
                return nameView;
            }
        }
    }

    /**
     * Opens a focusable dropdown below anchorView with a search field and result list; each call
     * builds a fresh adapter and a fresh results list shared by the text watcher and the click
     * listener.
     */
    public void showSearchPopup(View anchorView) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.inflate_item_search, null);

        EditText searchValueInput = popupView.findViewById(R.id.editSearchValue);
        ListView listView = popupView.findViewById(R.id.listView);
        ItemSearchAdapter adapter = new ItemSearchAdapter(activity);
        adapter.setItems(new ArrayList<Item>());
        listView.setAdapter(adapter);

        // Creating the PopupWindow
        PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(popupView);
        popup.setWidth(resourceUtil.getDimensionPixelSize(R.dimen.search_width));
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());

        // Keeps the soft keyboard visible while the popup is open, unlike the hidden keyboard set
        // for the barcode field.
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        popup.showAsDropDown(anchorView);

        List<Item> results = new ArrayList<>();
        searchValueInput.addTextChangedListener(new ItemSearchWatcher(adapter, results));

        listView.setOnItemClickListener(new SearchResultClickListener(popup, results));
    }

}
