/*
 * Serves as the shared base of the order-taking screens. setupContentView, which a subclass calls
 * from its onCreate, reads the order from the intent or the saved state, moves the order's unsent
 * lines into orderingItems, builds the helpers and printer settings, and installs the item-picking
 * and order-lines fragments. New items collect in orderingItems until takeOrder or keepOrder
 * append them to the order's own lines and store the order through MenuData. Most edits end in
 * refreshOrderingItems, which redraws whichever lines fragment is shown and the order header. Many
 * methods are empty hooks for subclasses, and the fragments and presenter call back through the
 * public methods.
 */
package com.dormevo.ixvovex;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.fragment.ModifierDialog;
import com.dormevo.ixvovex.fragment.OrderItemOnlyFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.settings.OrderTotals;
import app.ui.OrderFragment;
import app.ui.OrderedItemsFragment;
import app.settings.SettingsStore;
import app.ixvovex.dialog.SplitOrderDialog;
import app.ixvovex.dialog.VoidItemDialog;
import data.MenuData;
import data.OrderHandler;
import datetime.DateUtil;
import dialog.ConfirmDialog;
import helper.ActivityNavigator;
import service.PrinterService;
import util.NumberFormatter;
import util.NumberParser;

/**
 * Base of the order-taking screens: the order being taken ("bundleOrder"), its lines already
 * sent and those not yet sent, the presenter, the printers and settings, the item picking
 * fragment and the list of lines.
 */
public abstract class OpOrderBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** The order being taken. */
    protected Order currentOrder;
    /** Whether the order was already placed (opened from its table). */
    protected boolean isOrdered;
    /**
     * Stores, keeps and loads orders, tables and cancel reasons for every action below.
     */
    protected MenuData menuData;
    protected OrderHandler orderHelper;
    protected SettingsStore settings;
    protected POSApp posApp;
    protected Resources resources;
    /** Receipt printer. */
    protected POSPrinterSetting receiptPrinter;
    /** Kitchen printers that are enabled. */
    protected List<POSPrinterSetting> kitchenPrinters;
    /** Order printer. */
    protected POSPrinterSetting orderPrinter;
    /** Course names. */
    protected List<String> courseNames;
    /** Receipt printer id. */
    protected long receiptPrinterId;
    /** Customer of the order. */
    protected View customerView;
    /** Dine-in button: moves the order to a table. */
    protected View dineInButton;
    /** Send of a screen's bar (the order goes to the kitchen); bound where the bar has one. */
    protected View sendButton;
    protected List<Customer> customers = new ArrayList<>();
    protected User currentUser;
    /** Retail mode: no keeping and no customer. */
    protected boolean retailMode;
    /** Panels of the retail screen hidden in retail mode. */
    protected View quickPanel;
    protected View customerPanel;

    /**
     * Lines added since the screen opened and not yet sent. They are saved across recreation as an
     * ArrayList under "orderingItems", and takeOrder and keepOrder append them to the order's
     * lines.
     */
    private final List<OrderItem> orderingItems = new ArrayList<>();
    private TextView orderInfoView;
    private ImageButton moreButton;
    /**
     * Held so that onDataRefresh and request 21 results can be forwarded to it; after recreation
     * it is looked up again by id.
     */
    private OrderItemOnlyFragment itemFragment;

    /** Sets up the screen with its layout, the order of the intent and the presenter. */
    protected void setupContentView(Bundle savedInstanceState, int layout) {
        // AppCompatActivity.onCreate is called from here, so a subclass's onCreate must call this
        // method instead of super.onCreate, and only once.
        super.onCreate(savedInstanceState);
        setContentView(layout);
        Bundle extras = getIntent().getExtras();
        // With no extras, or no order under "bundleOrder", a new empty Order is used.
        currentOrder = extras == null ? null : extras.getParcelable("bundleOrder");
        if (currentOrder == null) {
            currentOrder = new Order();
        }
        isOrdered = getIntent().getBooleanExtra("isOrdered", false);
        if (savedInstanceState != null) {
            // After recreation the saved order replaces the intent's order, and the unsent lines
            // come from the saved state rather than from the order.
            currentOrder = savedInstanceState.getParcelable("bundleOrder");
            List<OrderItem> saved = (List<OrderItem>) savedInstanceState.getSerializable("orderingItems");
            orderingItems.addAll(saved);
        } else {
            // Lines not yet sent that the order brings from another screen are taken in here.
            orderingItems.addAll(currentOrder.getOrderingItems());
            // Emptying the order's own unsent list leaves orderingItems as the only holder of
            // those lines, so takeOrder cannot append them twice.
            currentOrder.getOrderingItems().clear();
        }
        posApp = POSApp.getInstance();
        currentUser = posApp.getCurrentUser();
        // Every order the screen stores carries its waiter: the logged-in user unless changed.
        if (currentOrder.getWaiterName() == null && currentUser != null) {
            currentOrder.setWaiterName(currentUser.getAccount());
        }
        settings = new SettingsStore(this);
        resources = getResources();
        menuData = new MenuData(this);
        orderHelper = new OrderHandler(this);
        PrinterService printers = new PrinterService(this);
        receiptPrinter = printers.getPrinter(1, 1);
        // The id is read at once, so getPrinter must return a non-null setting for this slot.
        receiptPrinterId = receiptPrinter.getId();
        orderPrinter = printers.getPrinter(7, 7);
        kitchenPrinters = new ArrayList<>();
        // Slots 21 to 26, both inclusive, are read and only the enabled ones are kept;
        // POSApp.getPrinters runs the same loop.
        for (int slot = 21; slot <= 26; slot++) {
            POSPrinterSetting kitchen = printers.getPrinter(slot, 4);
            if (kitchen.isEnable()) {
                kitchenPrinters.add(kitchen);
            }
        }
        courseNames = Arrays.asList(getResources().getStringArray(R.array.courseNames));

        orderInfoView = findViewById(R.id.tvOrderInfo);
        customerView = findViewById(R.id.tvCustomer);
        dineInButton = findViewById(R.id.btnDineIn);
        quickPanel = findViewById(R.id.quickPanel);
        customerPanel = findViewById(R.id.customerPanel);
        // The layout passed in must contain tvOrderInfo, tvCustomer, btnDineIn and menu_more,
        // because these are used without null checks; quickPanel and customerPanel are not used in
        // this class.
        dineInButton.setOnClickListener(this);
        moreButton = findViewById(R.id.menu_more);
        moreButton.setOnClickListener(this);

        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and only the itemFragment reference has to be found again.
        if (savedInstanceState == null) {
            itemFragment = new OrderItemOnlyFragment();
            // The sent lines of a placed order show with their actions; new lines are taken in the lines being ordered.
            Fragment lines = currentOrder.getOrderItems().isEmpty() || !orderingItems.isEmpty()
                    ? new OrderFragment() : new OrderedItemsFragment();
            // commitNow makes both fragments exist before updateOrderInfo or any refresh runs.
            // Example: a placed order opened with 3 sent lines and no unsent ones gets
            // OrderedItemsFragment; the same order bringing one unsent line, or a new order, gets
            // OrderFragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.itemFragment, itemFragment)
                    .replace(R.id.orderFragment, lines).commitNow();
        } else {
            itemFragment = (OrderItemOnlyFragment) getSupportFragmentManager().findFragmentById(R.id.itemFragment);
        }
        updateOrderInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bundleOrder", currentOrder);
        // Copied into an ArrayList because the field is declared only as List and putSerializable
        // needs a Serializable.
        outState.putSerializable("orderingItems", new ArrayList<>(orderingItems));
    }

    public MenuData getMenuData() {
        return menuData;
    }

    /** Both the item picking and the order lines show side by side. */
    public boolean isDualPane() {
        return true;
    }

    public void refreshLayout(boolean itemsOnly) {
    }

    public Order getOrder() {
        return currentOrder;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    /** Lines not yet sent; new items go here. */
    public List<OrderItem> getOrderItems() {
        // The live list is returned, the same one getOrderingItems gives, so a caller that adds to
        // it changes the unsent lines directly.
        return orderingItems;
    }

    protected List<OrderItem> getOrderingItems() {
        return orderingItems;
    }

    /** The order's sent lines and those not yet sent. */
    protected List<OrderItem> getAllItems() {
        // A new list with sent lines first, then unsent ones; adding to it changes neither source,
        // though its elements are the same OrderItem objects.
        List<OrderItem> all = new ArrayList<>(currentOrder.getOrderItems());
        all.addAll(orderingItems);
        return all;
    }

    /** The lines the kitchen has not had yet (status 0); held, voided and served lines are left out. */
    protected List<OrderItem> getNewItems() {
        // Example: sent lines at statuses 0 and 1 plus one unsent line at 0 give two lines.
        List<OrderItem> ordered = new ArrayList<>();
        for (OrderItem item : getAllItems()) {
            if (item.getStatus() == 0) {
                ordered.add(item);
            }
        }
        return ordered;
    }

    /** The price list the items are sold at: 0 the item's price. */
    public int getPriceType() {
        return 0;
    }

    /** An item was added: the lines are redrawn and the item picking goes back to the categories. */
    public void hideImageButton(OrderItem orderItem) {
        // The item argument is not read; it was already added by the caller, and this only
        // redraws.
        refreshOrderingItems();
        if (itemFragment != null) {
            itemFragment.onDataRefresh();
        }
    }

    /** Sends the lines not yet sent: they join the order, which is stored. */
    public void takeOrder() {
        // Unsent lines join the order's lines before the totals are calculated, so the stored
        // totals include them. orderingItems is cleared only after submitOrder returns, and
        // onSubmitOrder, empty here, lets a subclass react.
        currentOrder.getOrderItems().addAll(orderingItems);
        OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
        menuData.submitOrder(currentOrder);
        orderingItems.clear();
        onSubmitOrder();
    }

    public void onSubmitOrder() {
    }

    protected int getCurrentOrderType() {
        return currentOrder.getOrderType();
    }

    protected void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    protected void initBottomMenu() {
    }

    /** Redraws the order's table, guests, waiter and total. */
    protected void updateOrderInfo() {
        // A missing table name shows as an empty string, both in the title and in the info line.
        String table = currentOrder.getTableName() == null ? "" : currentOrder.getTableName();
        setTitle(table);
        // The lbOrderInfo format is filled with the table, the number of guests and the waiter, in
        // that order.
        orderInfoView.setText(getString(R.string.lbOrderInfo, table, currentOrder.getPersonNum(),
                currentOrder.getWaiterName() == null ? "" : currentOrder.getWaiterName()));
        ((TextView) customerView).setText(currentOrder.getCustomerName() == null ? "" : currentOrder.getCustomerName());
    }

    /** The totals show in the lines fragment: it is redrawn. */
    protected void updateTotal() {
        refreshOrderingItems();
    }

    protected void reloadOrderItems() {
        refreshOrderingItems();
    }

    protected void refreshOrderItems() {
        refreshOrderingItems();
    }

    protected void onOrderingCleared() {
        refreshOrderingItems();
    }

    /** Redraws the lines fragment shown: the lines being ordered or the sent lines. */
    protected void refreshOrderingItems() {
        // The fragment is looked up on each call because addOrder can swap it. With any other
        // fragment, or none, only the header is redrawn.
        Fragment lines = getSupportFragmentManager().findFragmentById(R.id.orderFragment);
        if (lines instanceof OrderFragment) {
            ((OrderFragment) lines).refreshOrder();
        } else if (lines instanceof OrderedItemsFragment) {
            ((OrderedItemsFragment) lines).refreshIfLoaded();
        }
        updateOrderInfo();
    }

    public OrderedItemsFragment getOrderedItemsFragment() {
        Fragment lines = getSupportFragmentManager().findFragmentById(R.id.orderFragment);
        // Null while the lines being ordered are shown.
        return lines instanceof OrderedItemsFragment ? (OrderedItemsFragment) lines : null;
    }

    /** The order was placed with the lines being ordered: kitchen tickets, then the lines fragment's answer. */
    public void onOrderPlaced(Map<String, Object> result) {
        // The subclass hook runs before the lines fragment handles the result.
        onSubmitOrder();
        Fragment lines = getSupportFragmentManager().findFragmentById(R.id.orderFragment);
        if (lines instanceof OrderFragment) {
            ((OrderFragment) lines).handleServiceResponse(result);
        }
    }

    public int getOrderType() {
        return currentOrder.getOrderType();
    }

    public int getOrderMode() {
        return currentOrder.getOrderType();
    }

    /** Nothing loads in the background: the order is at hand. */
    public boolean isLoading() {
        return false;
    }

    /** A line being ordered changed (or one was removed): the lines are redrawn. */
    public void updateOrderItem(OrderItem item) {
        refreshOrderingItems();
    }

    public void notifyItemChanged(OrderItem item) {
        refreshOrderingItems();
    }

    /** There are lines to pay. */
    public boolean canPay() {
        // Only unsent lines count, so an order whose lines have all been sent reports false.
        return !orderingItems.isEmpty();
    }

    /** The kitchen note of a line being ordered is typed, or picked from the kitchen notes of its item's groups. */
    public void showKitchenNote(OrderItem item) {
        EditText note = new EditText(this);
        note.setInputType(InputType.TYPE_CLASS_TEXT);
        note.setHint(R.string.lbNote);
        note.setText(item.getRemark());
        List<String> notes = new ArrayList<>();
        // kitchen_note_group_ids is a comma-separated list. Wrapping both it and each group id in
        // commas makes LIKE match whole ids only: the groups "3,12" become ",3,12,", which matches
        // ",12," but not ",1,".
        try (Cursor c = posApp.getDatabase().getReadableDatabase().rawQuery("SELECT n.name FROM kitchen_note n, item i"
                + " WHERE i.id = ? AND (',' || i.kitchen_note_group_ids || ',') LIKE ('%,' || n.group_id || ',%')"
                + " ORDER BY n.group_id, n.id", new String[] {String.valueOf(item.getItemId())})) {
            while (c.moveToNext()) {
                notes.add(c.getString(0));
            }
        }
        // Tapping a listed note stores it and closes the dialog without reading the typed text; OK
        // stores the typed text, even if empty; cancel leaves the remark as it was.
        new AlertDialog.Builder(this).setTitle(item.getItemName()).setView(note)
                .setItems(notes.toArray(new String[0]), (d, which) -> {
                    item.setRemark(notes.get(which));
                    refreshOrderingItems();
                })
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    item.setRemark(note.getText().toString());
                    refreshOrderingItems();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The modifiers of a line being ordered are chosen afresh from its item's groups. */
    public void showModifierDialog(OrderItem item) {
        // The dialog gets a clone of the line with its modifiers cleared, and only its callback
        // replaces the line's modifiers with the ones chosen on the clone.
        OrderItem copy = item.clone();
        copy.getOrderModifiers().clear();
        Bundle args = new Bundle();
        args.putParcelable("bundleOrderItem", copy);
        ModifierDialog dialog = new ModifierDialog();
        dialog.setArguments(args);
        dialog.setCallback(() -> {
            item.getOrderModifiers().clear();
            item.getOrderModifiers().addAll(copy.getOrderModifiers());
            refreshOrderingItems();
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void setCurrentOrder(Order order) {
        currentOrder = order;
        updateOrderInfo();
    }

    /** The order's lines: those sent and those not yet sent. */
    public List<OrderItem> getCartItems() {
        return getAllItems();
    }

    /** A paid, voided or combined order takes no more lines. */
    public boolean isOrderLocked() {
        // Any order status other than 0 counts as locked.
        return currentOrder.getStatus() != 0;
    }

    /** Whether items are picked: the item picking shows or not. */
    public void setAllowEdit(boolean allowEdit) {
        // GONE also frees the pane's layout space, unlike INVISIBLE.
        findViewById(R.id.itemFragment).setVisibility(allowEdit ? View.VISIBLE : View.GONE);
    }

    public List<POSPrinterSetting> getPrinters() {
        return kitchenPrinters;
    }

    /** Prints the lines on the kitchen printers (again, when reprinted). */
    public void printOrderItems(Order order, List<OrderItem> items, boolean reprint) {
        PrinterService printers = new PrinterService(this);
        // The ticket is rendered separately for each printer's own setting; with no enabled
        // kitchen printer, nothing prints.
        for (POSPrinterSetting kitchen : kitchenPrinters) {
            printers.print(kitchen, PrinterService.render(this, kitchen, order, items));
        }
    }

    /** More lines are added to the placed order: the item picking and the lines being ordered show. */
    public void addOrder() {
        setAllowEdit(true);
        // Whatever lines fragment is shown is replaced, so the next refreshOrderingItems reaches
        // the OrderFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.orderFragment, new OrderFragment()).commitNow();
    }

    public List<?> getPaymentList() {
        return posApp.getPaymentMethods();
    }

    /**
     * Voids the whole order with its lines, asking the reason as a line's void does, and leaves it:
     * the order keeps the amount voided, who voided it and when; the kitchen gets the void of the
     * lines it had (not those held back) when tickets print as orders are sent.
     */
    protected void voidOrder() {
        VoidItemDialog dialog = new VoidItemDialog(this, menuData.getCancelReasons(), null);
        dialog.setTitle(R.string.msgVoidOrder);
        dialog.setCallback((reason, qty) -> {
            // Totals are taken before any line's status changes, which is how the order keeps the
            // amount voided.
            OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
            List<OrderItem> had = new ArrayList<>();
            for (OrderItem item : currentOrder.getOrderItems()) {
                // Lines already at status 1 or 2 are not sent to the kitchen again, and every
                // line, those included, ends at status 1. Example: lines at 0, 2 and 1 put only
                // the first on the void ticket.
                if (item.getStatus() != 1 && item.getStatus() != 2) {
                    had.add(item);
                }
                item.setStatus(1);
            }
            // From here on isOrderLocked returns true for this order.
            currentOrder.setStatus(2);
            currentOrder.setCancelReason(reason);
            // currentUser is dereferenced, so a user must be logged in when the reason is
            // confirmed.
            currentOrder.setCancelPerson(currentUser.getAccount());
            currentOrder.setEndTime(DateUtil.now());
            menuData.submitOrder(currentOrder);
            // The void ticket prints only when the settings print orders automatically; the lines
            // are synced and the screen is left either way.
            if (settings.isAutoPrintOrder()) {
                ActivityNavigator.printOrderItems(this, currentOrder, had, 4, false);
            }
            ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
            ActivityNavigator.exitOrder(this);
        });
        dialog.show();
    }

    /** Prints all the order's lines again on the kitchen printers. */
    protected void printKitchen(boolean isFire) {
        // All lines, sent and unsent, are printed, and the list is rebuilt for each printer.
        if (getAllItems().isEmpty()) {
            showMessage(R.string.msgPrintNoRecord);
        } else {
            PrinterService printers = new PrinterService(this);
            for (POSPrinterSetting kitchen : kitchenPrinters) {
                printers.print(kitchen, PrinterService.render(this, kitchen, currentOrder, getAllItems()));
            }
        }
    }

    /** Keeps (parks) the order with its lines not yet sent after the user confirms. */
    protected void confirmKeepOrder() {
        ConfirmDialog confirm = new ConfirmDialog(this);
        confirm.setMessage(R.string.msgKeepOrder);
        confirm.setCallback(() -> {
            // This runs only after the user confirms; the order's lines become the unsent lines
            // before the totals are taken and the order is kept.
            currentOrder.setOrderItems(getOrderingItems());
            OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
            menuData.keepOrder(currentOrder, null, currentUser.getAccount());
        });
        confirm.show();
    }

    /** The kitchen is told to start the order: its lines are printed marked fire. */
    protected void fireOrder() {
        List<OrderItem> fired = new ArrayList<>();
        // Only the order's sent lines at status 0 are taken; orderingItems is not looked at. The
        // copies, not the order's lines, are set to status 6 for the ticket.
        for (OrderItem item : currentOrder.getOrderItems()) {
            if (item.getStatus() == 0) {
                OrderItem copy = item.clone();
                copy.setStatus(6);
                fired.add(copy);
            }
        }
        if (fired.isEmpty()) {
            showMessage(R.string.msgNoOrderingItem);
        } else {
            ActivityNavigator.printOrderItems(this, currentOrder, fired, 4, true);
        }
    }

    protected void showCourseStatus() {
    }

    /** Asks the number of guests of the order and stores it. */
    protected void showPersonNumDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(currentOrder.getPersonNum()));
        new AlertDialog.Builder(this).setTitle(R.string.titlePersonNum).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Only a count above 0 is taken; anything else leaves the order as it was.
                    int num = NumberParser.parseInt(input.getText().toString());
                    if (num > 0) {
                        currentOrder.setPersonNum(num);
                        // An order not yet stored (id 0) keeps the count in memory until it is
                        // first submitted.
                        if (currentOrder.getId() != 0) {
                            menuData.submitOrder(currentOrder);
                        }
                        updateOrderInfo();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Prints the bill of the order on the receipt printer. */
    protected void printReceipt() {
        if (getAllItems().isEmpty()) {
            showMessage(R.string.msgPrintNoRecord);
        } else {
            // Totals are calculated on a clone over all lines, unsent ones included, so the bill
            // covers them too.
            Order bill = currentOrder.clone();
            OrderTotals.calculate(bill, getAllItems());
            new PrinterService(this).print(receiptPrinter, PrinterService.render(this, receiptPrinter, bill, getAllItems()));
        }
    }

    protected void onHomeSelected() {
        ActivityNavigator.exitOrder(this);
    }

    protected boolean canChooseCustomer() {
        return true;
    }

    /** A customer was added: it is chosen for the order. */
    protected void setCustomer(List<Customer> customers, Customer customer) {
        // The customer and its name are both set on the order, so the header can show the name
        // without looking the customer up.
        currentOrder.setCustomer(customer);
        currentOrder.setCustomerName(customer.getName());
        updateOrderInfo();
        updateCustomerInfo();
    }

    /** The "more" popup of the screen. */
    protected void showOverflowMenu(ImageButton button) {
    }

    @Override
    public void onClick(View v) {
        // A screen that binds no sendButton leaves it null, and no clicked view ever equals it.
        if (v == moreButton) {
            showOverflowMenu(moreButton);
        } else if (v == dineInButton) {
            menuData.loadAllTables();
        } else if (v == sendButton) {
            // The check counts sent and unsent lines alike.
            if (getAllItems().isEmpty()) {
                showMessage(R.string.msgSendNoRecord);
            } else {
                takeOrder();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request 21 go to the item-picking fragment; other codes and results are
        // ignored.
        if (requestCode == 21 && itemFragment != null) {
            itemFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 7 && resultCode == RESULT_FIRST_USER) {
            // The order was paid on the payment screen: this screen is left.
            ActivityNavigator.exitOrder(this);
        }
    }

    public void onSplitOrderSucceeded(Map<String, Object> result, SplitOrderDialog splitDialog, boolean isJustSplitList) {
    }

    public void onOrderTransferred(Map<String, Object> result) {
    }

    public void onOrderChanged(Map<String, Object> result) {
    }

    public void onTableListLoaded(Map<String, Object> result) {
    }

    public void onWaiterNameChanged(Map<String, Object> result) {
    }

    /** The order as changed by the presenter: redrawn with its customer. */
    public void onOrderRefreshed(Map<String, Object> result) {
        // The presenter's map carries the new order under "serviceData"; it replaces currentOrder
        // outright, while orderingItems is kept as it is.
        currentOrder = (Order) result.get("serviceData");
        refreshOrderingItems();
        updateCustomerInfo();
    }

    /** The order's note: typed, or one of the notes given before. */
    protected void showNoteMenu(View anchor) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setText(currentOrder.getRemark());
        new AlertDialog.Builder(this).setTitle(R.string.titleOrderNote).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Leading and trailing spaces are dropped, so a blank entry is stored as an
                    // empty string.
                    currentOrder.setRemark(input.getText().toString().trim());
                    updateOrderInfo();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The discount of the whole order, as an amount. */
    protected void showDiscountDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(NumberFormatter.formatInput(currentOrder.getDiscountAmt()));
        new AlertDialog.Builder(this).setTitle(R.string.titleOrderDiscount).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The amount replaces the previous discount, and the lines fragment, where the
                    // totals show, is redrawn.
                    currentOrder.setDiscountAmt(NumberParser.parseDouble(input.getText().toString()));
                    refreshOrderingItems();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The tax of the order, as an amount. */
    protected void showTaxDialog() {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(NumberFormatter.formatInput(currentOrder.getTax1Amt()));
        new AlertDialog.Builder(this).setTitle(R.string.titleOrderTax).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The amount replaces the order's first tax; only the header is redrawn.
                    currentOrder.setTax1Amt(NumberParser.parseDouble(input.getText().toString()));
                    updateOrderInfo();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The customer of the order changed. */
    protected void updateCustomerInfo() {
    }

    /** Keeps (parks) the order with its lines not yet sent. */
    protected void keepOrder() {
        // With no unsent lines nothing is kept and the user is told.
        if (orderingItems.isEmpty()) {
            showMessage(R.string.msgNoOrderingItem);
            return;
        }
        // As in takeOrder, unsent lines are appended to the order's lines before the totals are
        // taken, so the kept order includes them.
        currentOrder.getOrderItems().addAll(orderingItems);
        OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
        menuData.keepOrder(currentOrder, null, currentUser.getAccount());
    }

    public void onOrderTableTransferred(Map<String, Object> result) {
    }

    public void onCombineOrdersLoaded(Map<String, Object> result) {
    }
}
