/*
 * Runs the order-taking screen. It builds a bar of menu buttons and sends button clicks and
 * popup-menu choices to actions such as split, transfer, combine, hold, course, print and quick
 * pay. The results come back through the overridden on…Loaded/on…Success callbacks, which mostly
 * swap currentOrder for the response's "serviceData" entry and redraw. currentOrder, menuData,
 * settings, the printers and isOrdered are not declared here, so they come from BaseOrderActivity
 * or above. In onCreate, initMenuButtons must run before updateOrderView, because the visibility
 * rules read the button fields.
 */
package com.dormevo.ixvovex;

import data.MenuData;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import helper.ActivityNavigator;
import util.SendClickListener;
import helper.FeatureFlags;
import app.settings.OrderTotals;
import util.MessageUtil;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.server.R;

import datetime.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.EmailHelper;

import dialog.ConfirmDialog;
import app.ixvovex.dialog.BaseSelectDialog;
import dialog.MessageDialog;

import app.ixvovex.dialog.OrderSelectDialog;
import app.ixvovex.dialog.CourseDialog;
import app.ixvovex.dialog.HoldDialog;
import app.ixvovex.dialog.SingleOrderDialog;
import app.ixvovex.dialog.TableSelectDialog;
import app.ixvovex.dialog.BaseDetailDialog;
import app.ixvovex.dialog.BaseItemDialog;
import dialog.ItemPickListener;
import app.ixvovex.dialog.SendItemsDialog;
import app.ixvovex.dialog.SplitOrderDialog;

/**
 * Activity of taking order.
 *
 */
public class TakeOrderActivity extends BaseOrderActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Buttons inflated into layoutMenu by initMenuButtons; they are null until then, so
     * updateOrderView, refreshCustomerButton and removeUnavailableMenuItems must not run earlier.
     */
    private Button redeemGiftButton;
    private Button customerButton;
    private Button changeWaiterButton;
    private Button printReceiptButton;
    private ImageButton searchButton;
    private ImageButton backButton;
    private ImageButton moreButton;
    private Button clearButton;
    private Button payExactlyButton;
    private ImageButton personNumButton;

    /**
     * Checks and applies a split from SplitOrderDialog: orderItems stay on currentOrder, and
     * splitItems go to a new order cloned from it. Both lists are pruned in place of zero-quantity
     * entries before totals are worked out, so the caller's lists change.
     */
    private void performSplit(List<OrderItem> orderItems, List<OrderItem> splitItems, boolean isPrint,
                              SplitOrderDialog dialog) {
        // Counts lines with a nonzero quantity, not total units; e.g. quantities [2,0] give
        // completeQty 1.
        int completeQty = 0;
        int splitQty = 0;
        for (OrderItem orderItem : orderItems) {
            if (orderItem.getQty() != 0) {
                completeQty++;
            }
        }
        for (OrderItem orderItem : splitItems) {
            if (orderItem.getQty() != 0) {
                splitQty++;
            }
        }
        // The split side is checked first, so when both sides are empty only msgSelectItem is
        // shown; e.g. orderItems [2,0] with splitItems [0,0] gives msgSelectItem.
        if (splitQty == 0) {
            showMessage(R.string.msgSelectItem);
        } else if (completeQty == 0) {
            showMessage(R.string.msgSplitSelectAll);
        } else {
            // Removal goes through the iterator because removing from a list while a for-each loop
            // walks it throws ConcurrentModificationException.
            Iterator<OrderItem> it = orderItems.iterator();
            while (it.hasNext()) {
                OrderItem orderItem = it.next();
                if (orderItem.getQty() == 0) {
                    it.remove();
                }
            }
            Iterator<OrderItem> it2 = splitItems.iterator();
            while (it2.hasNext()) {
                OrderItem orderItem = it2.next();
                if (orderItem.getQty() == 0) {
                    it2.remove();
                }
            }

            // Create a new order
            Order o = currentOrder.clone();
            o.setReceiptPrinterId(receiptPrinterId);
            o.setPersonNum(1);
            o.setWaiterName(currentUser.getAccount());
            OrderTotals.calculate(o, splitItems);

            // Update the current order
            OrderTotals.calculate(currentOrder, orderItems);
            ((MenuData) menuData).splitOrder(o, currentOrder, splitItems, orderItems, dialog, isPrint);
        }
    }

    /**
     * Closes the split dialog and lets the user choose which of the given orders to continue with.
     * The picker can't be cancelled, so a choice is required; the chosen order becomes
     * currentOrder and the screen reloads.
     */
    private void showSelectOrderDialog(SplitOrderDialog currentDialog, List<Order> orders) {
        currentDialog.dismiss();
        SingleOrderDialog dialog = new SingleOrderDialog(this, orders);
        dialog.setTitle(getString(R.string.titleSelectOrder));
        dialog.setCancelable(false);
        dialog.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Order>() {
            @Override
            public void onSelect(Order item) {
                currentOrder = (Order) item;
                refreshCustomerButton();
                reloadOrder();
            }
        });
        dialog.show();
    }

    /**
     * After a split with printing, it looks for the order whose invoice number matches
     * currentOrder and sums the quantity of its items whose status is not 1. If more than one unit
     * remains, that order stays current and its items go back into the still-open split dialog so
     * splitting can go on; otherwise the order picker is shown.
     */
    private void selectSplitOrder(SplitOrderDialog currentDialog, List<Order> orders) {
        double qty = 0;
        Order selectedOrder = null;
        for (Order order : orders) {
            // If several orders share the invoice number, their quantities are summed and the last
            // match wins. If none matches, qty stays 0 and the picker branch runs, so a null
            // selectedOrder is never assigned.
            if (currentOrder.getInvoiceNum().equals(order.getInvoiceNum())) {
                for (OrderItem item : order.getOrderItems()) {
                    if (item.getStatus() != 1) {
                        qty += item.getQty();
                    }
                }
                selectedOrder = order;
            }
        }
        // Example: two items of quantity 1 give 2, so splitting continues; one item of quantity 1
        // gives 1, so the picker opens.
        if (qty > 1) {
            currentOrder = selectedOrder;
            refreshCustomerButton();
            reloadOrder();
            currentDialog.updateItems(currentOrder.getOrderItems());
        } else {
            showSelectOrderDialog(currentDialog, orders);
        }
    }

    /**
     * Handles three cases: a null list means the tables have not been loaded, so menuData is asked
     * to load all tables. An empty list shows a toast. Otherwise a picker opens, and on pick it
     * writes the table id and name onto currentOrder, sets order type 0, and hands the table to
     * orderHelper.transferToTable.
     */
    private void selectTableForTransfer(List<Table> tables) {
        if (tables == null) {
            menuData.loadAllTables();
        } else if (tables.size() == 0) {
            Toast.makeText(this, R.string.msgEmptyTable, Toast.LENGTH_LONG).show();
        } else {
            TableSelectDialog tableSelectDialog2 = new TableSelectDialog(this, tables, true);
            tableSelectDialog2.setTitle(R.string.titleSelectTransferTable);
            tableSelectDialog2.setOnPickListener(new ItemPickListener.PickCallback<Table>() {
                @Override
                public void onPick(Table item) {
                    Table table = (Table) item;
                    currentOrder.setTableId(table.getId());
                    currentOrder.setTableName(table.getName());
                    currentOrder.setOrderType(0);
                    orderHelper.transferToTable(table);
                }
            });
            tableSelectDialog2.show();
        }
    }

    /**
     * Takes the transferred order from the response and retitles the screen with its new table
     * name. It syncs that order's items, after reloading.
     */
    @Override
    public void onTransferOrderSuccess(Map<String, Object> response) {
        currentOrder = (Order) response.get("serviceData");
        Toast.makeText(this, R.string.msgTransferOrderSuccess, Toast.LENGTH_LONG).show();
        setTitle(currentOrder.getTableName());
        reloadOrder();
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
    }

    /**
     * A transfer is allowed only when the order has items and getOrderingItems() is empty.
     * Example: 3 items with 0 in the ordering list loads tables for the current table and user;
     * any ordering items show errorTransferOrderItem. With no items at all, msgNoOrderingItem is
     * shown.
     */
    private void transferOrder() {
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgNoOrderingItem);
        } else if (getOrderingItems().size() == 0) {
            menuData.loadTables(currentOrder.getTableId(), currentUser.getAccount());
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(R.string.errorTransferOrderItem);
            dialog.show();
        }
    }

    /**
     * Shows the customer's name, or the default title when the name is empty. The redeem button is
     * shown only for a customer whose member type has getIsReward() true.
     */
    @Override
    protected void refreshCustomerButton() {
        if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
            customerButton.setText(currentOrder.getCustomerName());
        } else {
            customerButton.setText(getString(R.string.titleCustomer));
        }
        Customer customer = currentOrder.getCustomer();
        if (customer != null) {
            MemberType memberType = customer.getMemberType();
            if (memberType != null && memberType.getIsReward()) {
                redeemGiftButton.setVisibility(View.VISIBLE);
            } else {
                redeemGiftButton.setVisibility(View.GONE);
            }
        } else {
            redeemGiftButton.setVisibility(View.GONE);
        }
        // This role check runs last so it can hide the redeem button even after the customer check
        // made it visible.
        if (!FeatureFlags.isEnabled(getRole(), 16)) {
            redeemGiftButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives candidate orders for combining. The empty check happens before orders of type 2 are
     * dropped, so the dialog can still open with an empty list when every order was type 2.
     */
    @Override
    public void onOrdersLoaded(Map<String, Object> response) {
        List<Order> allOrders = (List<Order>) response.get("serviceData");
        if (allOrders.size() == 0) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(R.string.empty);
            dialog.show();
        } else {
            Iterator<Order> it = allOrders.iterator();
            while (it.hasNext()) {
                Order o = it.next();
                if (o.getOrderType() == 2) {
                    it.remove();
                }
            }
            OrderSelectDialog combineOrderDialog = new OrderSelectDialog(this, allOrders, true);
            combineOrderDialog.setTitle(R.string.titleSelectOrder);
            combineOrderDialog.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Order>() {
                @Override
                public void onSelect(Order item) {
                    Order order = (Order) item;
                    // The current order's kitchen barcodes are blanked before its items are
                    // appended to the chosen order. Totals are recomputed over the merged list,
                    // and then menuData.combineOrder receives both orders and the user account.
                    for (OrderItem oi : currentOrder.getOrderItems()) {
                        oi.setKitchenBarcode("");
                    }
                    order.getOrderItems().addAll(currentOrder.getOrderItems());
                    OrderTotals.calculate(order, order.getOrderItems());
                    menuData.combineOrder(currentOrder, order, currentUser.getAccount());
                }
            });
            combineOrderDialog.show();
        }
    }

    @Override
    public void onTablesLoaded(Map<String, Object> response) {
        selectTableForTransfer((List<Table>) response.get("serviceData"));
    }

    /**
     * isPrint picks the path: selectSplitOrder tries to stay on the current invoice's order, while
     * without printing the user always picks. In both cases the items of every returned order are
     * then synced.
     */
    @Override
    public void onSplitOrdersLoaded(Map<String, Object> response, SplitOrderDialog currentDialog, boolean isPrint) {
        List<Order> allOpenOrders = (List<Order>) response.get("serviceData");
        if (isPrint) {
            selectSplitOrder(currentDialog, allOpenOrders);
        } else {
            showSelectOrderDialog(currentDialog, allOpenOrders);
        }
        List<OrderItem> ois = new ArrayList<>();
        for (Order order : allOpenOrders) {
            ois.addAll(order.getOrderItems());
        }
        ActivityNavigator.syncOrderItems(this, ois);
    }

    /**
     * Syncs the old order's items before currentOrder is replaced; reversing these two steps would
     * sync the new order instead.
     */
    @Override
    public void onOrderTransferred(Map<String, Object> response) {
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
        currentOrder = (Order) response.get("serviceData");
        Toast.makeText(this, R.string.msgTransferOrderSuccess, Toast.LENGTH_LONG).show();
        setTitle(currentOrder.getTableName());
        reloadOrder();
    }

    /**
     * Replaces currentOrder with the refreshed copy and redraws the customer button and item list.
     * It does not reload the order.
     */
    @Override
    public void onOrderRefreshed(Map<String, Object> response) {
        currentOrder = (Order) response.get("serviceData");
        refreshCustomerButton();
        refreshOrderItems();
    }

    /**
     * Unlike onWaiterChanged, this path also redraws the item list and syncs the new order's
     * items. It leaves the waiter button label unchanged.
     */
    @Override
    public void onWaiterChangeSuccess(Map<String, Object> response) {
        currentOrder = (Order) response.get("serviceData");
        Toast.makeText(this, getString(R.string.msgChangeSuccess),
                Toast.LENGTH_LONG).show();
        refreshOrderItems();
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
    }

    /**
     * Only the waiter button label and a toast are updated; the item list is not redrawn.
     */
    @Override
    public void onWaiterChanged(Map<String, Object> response) {
        currentOrder = (Order) response.get("serviceData");
        changeWaiterButton.setText(currentOrder.getWaiterName());
        Toast.makeText(this, getString(R.string.msgChangeSuccess),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Runs after the order print. When auto-print is on and kitchen printers exist, all items are
     * also sent with mode 4 and print flag false. Then items are synced and the order screen
     * exits.
     */
    @Override
    public void onOrderPrinted() {
        if (settings.isAutoPrintOrder()) {
            if (!kitchenPrinters.isEmpty()) {
                ActivityNavigator.printOrderItems(this, currentOrder, getAllItems()
                        , 4, false);
            }
        }
        ActivityNavigator.syncOrderItems(this, getAllItems());
        ActivityNavigator.exitOrder(this);
    }

    /**
     * Passing null applies only the button-visibility rules in removeUnavailableMenuItems. This
     * method only hides buttons and never shows them again. Ordered orders lose the clear button;
     * unordered ones lose pay, receipt and waiter, and also the more button when the order type is
     * 3.
     */
    private void updateOrderView() {
        removeUnavailableMenuItems(null);
        changeWaiterButton.setText(currentOrder.getWaiterName());
        if (isOrdered) {
            this.clearButton.setVisibility(View.GONE);
        } else {
            this.payExactlyButton.setVisibility(View.GONE);
            this.printReceiptButton.setVisibility(View.GONE);
            this.changeWaiterButton.setVisibility(View.GONE);
            if (currentOrder.getOrderType() == 3) {
                this.moreButton.setVisibility(View.GONE);
            }
        }
        refreshCustomerButton();
    }

    /**
     * Request 7 returns an order parcel: this activity finishes and restarts itself with that
     * order and the same isOrdered flag. Request 6 returns a new customer, which is added to
     * customers and selected. Other codes, including 0 from scanBarcode, get only the super
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7) {
                currentOrder = intent.getExtras().getParcelable("bundleOrder");
                finish();
                ActivityNavigator.startTakeOrder(this, currentOrder, isOrdered);
            } else if (requestCode == 6) {
                Customer customer = intent.getExtras().getParcelable("bundleCustomer");
                customers.add(customer);
                selectCustomer(customers, customer);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the view first; the branches below then match by view identity,
        // so each button runs at most one action here.
        super.onClick(view);
        if (view == customerButton) {
            // A customer change is refused with a toast when canChangeCustomer() is false; the
            // menuCustomer and menuCombine menu items apply the same gate.
            if (canChangeCustomer()) {
                menuData.chooseCustomer();
            } else {
                Toast.makeText(this,
                        R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
            }
        } else if (view == redeemGiftButton) {
            menuData.showRewards();
        } else if (view == changeWaiterButton) {
            menuData.changeWaiter();
        } else if (view == printReceiptButton) {
            printReceipt();
        } else if (view == personNumButton) {
            changePersonNum();
        } else if (view == clearButton) {
            // Clears only the not-yet-sent ordering list, then onItemsCleared refreshes the
            // screen.
            getOrderingItems().clear();
            onItemsCleared();
        } else if (view == searchButton) {
            showSearch(view);
        } else if (view == moreButton) {
            showMoreMenu(moreButton);
        } else if (view == backButton) {
            goBack();
        }
    }

    /**
     * Inflates inc_menu_take_order and attaches it to layoutMenu, so the findViewById lookups that
     * follow can find the buttons. Every button except pay-exactly routes to onClick.
     */
    private void initMenuButtons() {
        LinearLayout menuLayout = findViewById(R.id.layoutMenu);
        LayoutInflater.from(this).inflate(R.layout.inc_menu_take_order, menuLayout, true);
        payExactlyButton = findViewById(R.id.menu_pay_exactly);
        customerButton = findViewById(R.id.menu_customer);
        changeWaiterButton = findViewById(R.id.menu_change_waiter);
        printReceiptButton = findViewById(R.id.menu_print_receipt);
        clearButton = findViewById(R.id.menu_clear);
        redeemGiftButton = findViewById(R.id.menu_redeemGift);
        searchButton = findViewById(R.id.menu_search);
        moreButton = findViewById(R.id.menu_more);
        backButton = findViewById(R.id.menu_back);
        personNumButton = findViewById(R.id.menu_personNum);

        redeemGiftButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        changeWaiterButton.setOnClickListener(this);
        printReceiptButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        personNumButton.setOnClickListener(this);

        // Pay-exactly uses a SendClickListener with onAction instead of onClick. It refuses an
        // order with no items and otherwise passes currentOrder to orderHelper.payExactly.
        payExactlyButton.setOnClickListener(new SendClickListener() {
            @Override
            public void onAction() {
                if (getAllItems().size() == 0) {
                    showMessage(R.string.msgOrderEmpty);
                } else {
                    orderHelper.payExactly(currentOrder);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initContentView has to set currentOrder and settings, because both are read right after.
        // The customer prompt opens at once only when all four hold: no customer name, id 0, order
        // type 3, and the ask-customer setting on.
        super.initContentView(savedInstanceState, R.layout.activity_fragment_take_order);
        if (TextUtils.isEmpty(currentOrder.getCustomerName()) && currentOrder.getId() == 0
                && currentOrder.getOrderType() == 3 && settings.isAskCustomer()) {
            menuData.chooseCustomer();
        }
        initMenuButtons();
        updateOrderView();
    }

    /**
     * Returns true without inflating anything, so the options menu stays empty; actions are
     * reached through the popup from the more button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Gathers items with status 2 as clones, so edits made in SendItemsDialog don't touch the
     * listed items. The selected list goes to MenuData.sendHoldItems with currentOrder; when there
     * are none, a toast is shown.
     */
    private void unholdItems() {
        List<OrderItem> holdItems = new ArrayList<>();
        for (OrderItem oi : getAllItems()) {
            if (oi.getStatus() == 2) {
                holdItems.add(oi.clone());
            }
        }
        if (!holdItems.isEmpty()) {

            SendItemsDialog unholdItemsDialog = new SendItemsDialog(this, holdItems);
            unholdItemsDialog.setOnSelectListener(new BaseDetailDialog.OnSelectListener<List<OrderItem>>() {
                @Override
                public void onSelect(List<OrderItem> item) {
                    List<OrderItem> holdItems = (List<OrderItem>) item;
                    ((MenuData) menuData).sendHoldItems(currentOrder, holdItems);
                }
            });
            unholdItemsDialog.show();
        } else {
            MessageUtil.showToast(getString(R.string.empty));
        }
    }


    /**
     * The dialog gets clones of the ordering items. Its result replaces the whole ordering list,
     * followed by a redraw and new totals; with no ordering items, only a toast is shown.
     */
    private void holdItems() {
        List<OrderItem> allItems = new ArrayList<>();
        for (OrderItem oi : getOrderingItems()) {
            allItems.add(oi.clone());
        }
        if (allItems.size() > 0) {
            HoldDialog holdItemsDialog = new HoldDialog(this, allItems);
            holdItemsDialog.setOnSelectListener(new BaseDetailDialog.OnSelectListener<List<OrderItem>>() {
                @Override
                public void onSelect(List<OrderItem> item) {
                    List<OrderItem> holdItems = (List<OrderItem>) item;

                    getOrderingItems().clear();
                    getOrderingItems().addAll(holdItems);
                    refreshOrderingItems();
                    updateTotal();
                }
            });
            holdItemsDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.msgNoOrderingItem), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike holdItems, the ordering list itself is passed to the dialog rather than clones. The
     * result callback ignores its argument and only redraws the list and totals.
     */
    private void showCourseDialog() {
        if (getOrderingItems().isEmpty()) {
            Toast.makeText(this, R.string.msgNoOrderingItem, Toast.LENGTH_LONG).show();
        } else {
            CourseDialog courseDialog = new CourseDialog(this, getOrderingItems(), courseNames);
            courseDialog.setOnResultListener(new BaseItemDialog.ItemResultCallback<List<OrderItem>>() {
                @Override
                public void onResult(List<OrderItem> result) {
                    refreshOrderingItems();
                    updateTotal();
                }
            });
            courseDialog.show();
        }
    }

    /**
     * Needs at least one item. This screen finishes first, then a new-order activity starts from
     * currentOrder and settings.
     */
    private void newOrder() {
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgOrderEmpty);
        } else {
            finish();
            ActivityNavigator.startNewOrderActivity(this, currentOrder, settings);
        }
    }

    /**
     * Same gate as transferOrder: items must exist and getOrderingItems() must be empty before
     * combine candidates for this order id are loaded.
     */
    private void combineOrders() {
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgNoOrderingItem);
        } else if (getOrderingItems().size() == 0) {
            menuData.loadCombineOrders(currentOrder.getId());
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(R.string.errorTransferOrderItem);
            dialog.show();
        }
    }

    /**
     * Picks the ordered or ordering menu resource by isOrdered, then removes entries the order
     * state, settings or role rule out, before showing the popup.
     */
    private void showMoreMenu(View view) {
        PopupMenu moreMenu = new PopupMenu(this, view);
        moreMenu.setOnMenuItemClickListener(this);

        MenuInflater inflater = moreMenu.getMenuInflater();
        Menu menu = moreMenu.getMenu();
        if (isOrdered) {
            inflater.inflate(R.menu.menu_btn_take_ordered, menu);
        } else {
            inflater.inflate(R.menu.menu_btn_take_ordering, menu);
        }
        removeUnavailableMenuItems(moreMenu.getMenu());
        moreMenu.show();
    }

    /**
     * Options-menu selections go through the same handler as the popup; true is returned whatever
     * the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        onMenuItemClick(menuItem);
        return true;
    }

    /**
     * handleCommonMenuItem runs first for every item, and the switch then handles this screen's
     * items; ids that match no case fall to default. Always returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        handleCommonMenuItem(menuItem);
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            case R.id.menuCustomer:
                if (canChangeCustomer()) {
                    menuData.chooseCustomer();
                } else {
                    Toast.makeText(this,
                            R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuWaiter:
                menuData.changeWaiter();
                break;
            case R.id.menuSplit:
                splitOrder();
                break;
            case R.id.menuPrintReceipt:
                printReceipt();
                break;
            case R.id.menuPrintKitchen:
                printKitchen(false);
                break;
            case R.id.menuPrintOrder:
                printOrder();
                break;
            case R.id.menuPersonNum:
                changePersonNum();
                break;
            case R.id.menuShowTime:
                // Flips the stored show-time preference to the opposite of its current value, then
                // rebuilds the item list so the change shows.
                settings.putBoolean("prefShowOrderItemTime", !settings.isShowOrderItemTime());
                orderHelper.refreshItemList();
                break;
            case R.id.menuVoid:
                voidOrder();
                break;
            case R.id.menuCombine:
                if (canChangeCustomer()) {
                    combineOrders();
                } else {
                    Toast.makeText(this,
                            R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuSearch:
                showSearch(findViewById(R.id.menuSearch));
                break;
            case R.id.menuClear:
                getOrderingItems().clear();
                onItemsCleared();
                break;
            case R.id.menuNewOrder:
                newOrder();
                break;
            case R.id.menuHold:
                holdItems();
                break;
            case R.id.menuCourse:
                showCourseDialog();
                break;
            case R.id.menuKeep:
                // Keeping needs ordering items. When the keep-confirm setting is on,
                // showKeepDialog runs; otherwise keepOrder runs at once.
                if (getOrderingItems().size() != 0) {
                    if (settings.isKeepOrderConfirm()) {
                        showKeepDialog();
                    } else {
                        keepOrder();
                    }
                } else {
                    Toast.makeText(this, R.string.empty, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menuFire:
                fireOrder();
                break;
            case R.id.menuRedeem:
                menuData.showRewards();
                break;
            case R.id.menuTransfer:
                transferOrder();
                break;
            case R.id.menuBarcode:
                scanBarcode();
                break;
            case R.id.menuUnhold:
                unholdItems();
                break;
            case R.id.menuRetrieve:
                menuData.retrieveOrders();
                break;
            case R.id.menuNotifyPayment:
                menuData.notifyPayment(currentOrder);
                break;
            case R.id.menuCourseStatus:
                showCourseStatus();
                break;
            case R.id.menuKdsTime:
                menuData.updateKdsTime(currentOrder);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Checks whether any activity answers the ZXing SCAN intent, using MATCH_DEFAULT_ONLY. If one
     * does, it starts for result with request code 0. If none does, a confirm dialog offers
     * EmailHelper.openBarcodeScannerPage.
     */
    private void scanBarcode() {
        PackageManager manager = getPackageManager();
        Intent i = new Intent("com.google.zxing.client.android.SCAN");
        List<ResolveInfo> infos = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos.size() > 0) {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            startActivityForResult(intent, 0);
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(R.string.msgBarCodeDownload);
            confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    EmailHelper.openBarcodeScannerPage(TakeOrderActivity.this);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Needs at least one item and an enabled order printer. The order's end time is stamped with
     * the current time before MenuData.printOrder gets all items with mode 3 and print flag false.
     */
    private void printOrder() {
        if (!getAllItems().isEmpty()) {
            if (orderPrinter.isEnable()) {
                currentOrder.setEndTime(DateUtil.now());
                ((MenuData) menuData).printOrder(currentOrder, getAllItems(), 3, false);
            } else {
                Toast.makeText(this, R.string.msgNoOrderPrinter, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.msgPrintNoRecord, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refuses to split an empty order, or one with a single line of quantity 1, since nothing
     * could go to each side. A single line of quantity 2 is allowed.
     */
    private void splitOrder() {
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgOrderEmpty);
        } else if (getAllItems().size() == 1 && getAllItems().get(0).getQty() == 1) {
            showMessage(R.string.msgSplitNoItem);
        } else {

            final SplitOrderDialog splitDialog = new SplitOrderDialog(this, getAllItems());
            splitDialog.setTitle(getString(R.string.titleSplitOrder));
            // Both the split listener and the confirm listener run the same performSplit with this
            // dialog, so both buttons apply the same rules.
            splitDialog.setOnSplitListener(new SplitOrderDialog.SplitListener() {
                @Override
                public void onSplit(List<OrderItem> orderItems, List<OrderItem> splitItems, boolean isPrint) {
                    performSplit(orderItems, splitItems, isPrint, splitDialog);
                }
            });
            splitDialog.setOnSplitConfirmListener(new SplitOrderDialog.SplitConfirmListener() {
                @Override
                public void onSplit(List<OrderItem> orderItems, List<OrderItem> splitItems, boolean isPrint) {
                    performSplit(orderItems, splitItems, isPrint, splitDialog);
                }
            });
            splitDialog.show();
        }
    }

    /**
     * Enable or disable search function.
     *
     * @param visible true to visible
     */
    public void setSearchVisible(boolean visible) {
        if (visible) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a null menu, only button visibility changes: receipt, quick pay and waiter. With a
     * popup menu, entries are also removed. Each block removes an entry when its order-state,
     * setting or role condition fails, and Menu.removeItem is a no-op for an id the menu lacks.
     */
    private void removeUnavailableMenuItems(Menu menu) {

        if (menu != null) {
            // The barcode entry is always removed from a given menu, so scanBarcode can't be
            // reached from the popup menu.
            menu.removeItem(R.id.menuBarcode);
        }
        if (receiptPrinter == null || !receiptPrinter.isEnable()
                || !FeatureFlags.isEnabled(getRole(), 7)) {
            printReceiptButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuPrintReceipt);
            }
        }

        if (kitchenPrinters == null || kitchenPrinters.isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 8)) {
            if (menu != null) {
                menu.removeItem(R.id.menuPrintKitchen);
            }
        }

        if (orderPrinter == null || !orderPrinter.isEnable()
                || !FeatureFlags.isEnabled(getRole(), 9)) {
            if (menu != null) {
                menu.removeItem(R.id.menuPrintOrder);
            }
        }
        // Void needs a saved order (id not 0) with no payments. Once any payment exists, split,
        // transfer and combine are also removed.
        if (currentOrder.getId() == 0 || !currentOrder.getOrderPayments().isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 2)) {
            if (menu != null) {
                menu.removeItem(R.id.menuVoid);
            }
        }
        if (currentOrder.getOrderType() == 3
                || !FeatureFlags.isEnabled(getRole(), 3)) {
            if (menu != null) {
                menu.removeItem(R.id.menuNewOrder);
            }
        }
        if (!currentOrder.getOrderPayments().isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 4)) {
            if (menu != null) {
                menu.removeItem(R.id.menuSplit);
            }
        }
        if (!currentOrder.getOrderPayments().isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 11)) {
            if (menu != null) {
                menu.removeItem(R.id.menuTransfer);
            }
        }
        if (!currentOrder.getOrderPayments().isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 15)) {
            if (menu != null) {
                menu.removeItem(R.id.menuCombine);
            }
        }
        // Quick pay needs all four: the quick-pay setting, role flag 12, app permission 1001 with
        // 8192, and an ordered order. Otherwise both the button and its menu entry go.
        if (!settings.isQuickPay()
                || !FeatureFlags.isEnabled(getRole(), 12)
                || !posApp.hasPermission(1001, 8192) || !isOrdered) {
            payExactlyButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuQuickPay);
            }
        }
        if (!settings.isCourse()
                || currentOrder.getOrderType() != 0
                || posApp.isRestricted(12001)) {
            if (menu != null) {
                menu.removeItem(R.id.menuCourse);
            }
        }
        if (!settings.isHold()
                || currentOrder.getOrderType() != 0) {
            if (menu != null) {
                menu.removeItem(R.id.menuHold);
            }

        }
        // Keep and retrieve appear only for order type 0. Course and hold additionally depend on
        // their settings and, for course, on restriction 12001.
        if (currentOrder.getOrderType() != 0) {
            if (menu != null) {
                menu.removeItem(R.id.menuKeep);
                menu.removeItem(R.id.menuRetrieve);
            }
        }
        if (!currentOrder.isHasHoldItem()) {
            if (menu != null) {
                menu.removeItem(R.id.menuUnhold);
            }
        }

        // An ordered order loses keep, course, hold and retrieve, whatever the settings allow.
        if (isOrdered) {
            if (menu != null) {
                menu.removeItem(R.id.menuKeep);
                menu.removeItem(R.id.menuCourse);
                menu.removeItem(R.id.menuHold);
                menu.removeItem(R.id.menuRetrieve);
            }
        }

        // This flag is checked against the order type instead of the role, unlike the checks
        // around it.
        if (!FeatureFlags.isEnabled(currentOrder.getOrderType(), 18)) {
            if (menu != null) {
                menu.removeItem(R.id.menuFire);
            }
        }

        if (!FeatureFlags.isEnabled(getRole(), 19)) {
            changeWaiterButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuWaiter);
            }
        }

        if (!FeatureFlags.isEnabled(getRole(), 20)) {
            if (menu != null) {
                menu.removeItem(R.id.menuNotifyPayment);
            }
        }
        if (!FeatureFlags.isEnabled(getRole(), 21)) {
            if (menu != null) {
                menu.removeItem(R.id.menuKdsTime);
            }
        }

        // The course-status entry is removed from every given menu, so showCourseStatus can't be
        // reached from the popup menu.
        if (menu != null) {
            menu.removeItem(R.id.menuCourseStatus);

        }
    }
}
