/*
 * Builds the take-order screen for delivery orders: a button bar and a popup operations menu act
 * on the shared currentOrder, settings, printers and menuData from the base activity. onCreate
 * sets the layout, then initViews inflates the delivery button bar and wires clicks, then
 * initMenuState hides buttons the role, printers or order state do not allow. Actions either
 * change currentOrder directly or call menuData/orderHelper, whose results come back through the
 * onTableListLoaded, onOrderUpdated and onOrderChangeSaved callbacks that replace currentOrder and
 * refresh the view. Submitting prints items and leaves the order screen.
 */
package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import helper.ActivityNavigator;
import util.SendClickListener;
import helper.DateRangeUtil;
import helper.FeatureFlags;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.fragment.DateTimePickerFragment;
import com.dormevo.ixvovex.server.R;

import dialog.ItemPickListener;

import datetime.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.ixvovex.dialog.TableSelectDialog;

/**
 * Take-order screen for delivery orders.
 */
public class TakeOrderDeliveryActivity extends BaseOrderActivity
        implements PopupMenu.OnMenuItemClickListener {

    /**
     * Buttons from the included delivery menu layout; they stay null until initViews runs, so no
     * method that touches them may run before it.
     */
    private Button payExactlyButton, customerButton,
            printReceiptButton, clearButton, redeemGiftButton;
    private ImageButton searchButton, moreButton, personNumButton, backButton;

    /**
     * Initialization.
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base layout must be set first, because initViews looks up layoutMenu inside it.
        super.initContentView(savedInstanceState, R.layout.activity_fragment_take_order);
        // initialize the button bar
        initViews();
        // initialize menu state
        initMenuState();
    }

    /**
     * Adds no items to the options menu; actions live in the button bar and in the popup built by
     * showOperationMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Opens a date-time picker seeded with orderArriveTime and saves the pick only if it is not
     * earlier than now.
     */
    private void showArriveTimePicker(String orderArriveTime) {
        DateRangeUtil.pickDateTime(orderArriveTime, this, new DateTimePickerFragment.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(String date, String time) {
                // Both values go through the same parser so they compare on one format; for
                // example a pick of 10:00 when it is 10:05 is rejected, while exactly 10:05 passes
                // because before() is strict.
                Date setDate = DateRangeUtil.parseDateTime(date + " " + time);
                Date curDate = DateRangeUtil
                        .parseDateTime(DateUtil.getCurrentDate() + " " + DateUtil.getCurrentTime());
                if (setDate.before(curDate)) {
                    Toast.makeText(TakeOrderDeliveryActivity.this, R.string.errorTimeEarlier,
                            Toast.LENGTH_LONG).show();

                } else {
                    // Date and time are stored separately and the order is saved at once, with no
                    // further confirmation.
                    currentOrder.setDeliveryArriveDate(date);
                    currentOrder.setDeliveryArriveTime(time);
                    menuData.saveOrder(currentOrder);
                }
            }
        });

    }

    /**
     * Initialize menustate
     */
    private void initMenuState() {
        // Passing null applies only the button-visibility rules; menu items are pruned later, when
        // the popup is built.
        this.hideUnavailableMenuItems(null);

        // An order already sent cannot be cleared, while pay, print and more need an existing
        // order, so each state hides the other set.
        if (isOrdered) {
            clearButton.setVisibility(View.GONE);
        } else {
            payExactlyButton.setVisibility(View.GONE);
            printReceiptButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }

        refreshCustomerInfo();
    }

    /**
     * Update menu enable and visible in diff condition.
     *
     * @param menu order menu
     */
    private void hideUnavailableMenuItems(Menu menu) {
        // Hides receipt printing when no receipt printer exists, it is disabled, or the role lacks
        // flag 7; the button is hidden even when no menu is given.
        if (null == receiptPrinter || !receiptPrinter.isEnable()
                || !FeatureFlags.isEnabled(getRole(), 7)) {
            printReceiptButton.setVisibility(View.GONE);
            // print receipt
            if (menu != null) {
                menu.removeItem(R.id.menuPrintReceipt);
            }
        }
        // Kitchen printing is removed from the popup when there are no kitchen printers or the
        // role lacks flag 8.
        if (kitchenPrinters == null || kitchenPrinters.isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 8)) {
            // print kitchen
            if (menu != null) {
                menu.removeItem(R.id.menuPrintKitchen);
            }
        }
        // void
        if (currentOrder.getId() == 0 || !currentOrder.getOrderPayments().isEmpty()
                || !FeatureFlags.isEnabled(getRole(), 2)) {
            if (menu != null) {
                menu.removeItem(R.id.menuVoid);
            }
        }

        // Quick pay needs all four: the quick-pay setting, role flag 12, permission check
        // 1001/8192 and an order already sent; failing any one hides both the button and the menu
        // item.
        if (!(settings.isQuickPay()) || !FeatureFlags.isEnabled(getRole(), 12)
                || !posApp.hasPermission(1001, 8192) || !isOrdered) {
            payExactlyButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuQuickPay);
            }
        }

        // This check uses the order type, not the role, as the first argument to isEnabled.
        if (!FeatureFlags.isEnabled(currentOrder.getOrderType(), 18)) {
            if (menu != null) {
                menu.removeItem(R.id.menuFire);
            }
        }
        if (!FeatureFlags.isEnabled(getRole(), 20)) {
            if (menu != null) {
                menu.removeItem(R.id.menuNotifyPayment);
            }
        }

        if (!FeatureFlags.isEnabled(getRole(), 0)) {
            if (menu != null) {
                menu.removeItem(R.id.menuKdsTime);
            }
        }
        if (!FeatureFlags.isEnabled(getRole(), 0)) {
            if (menu != null) {
                menu.removeItem(R.id.menuChangeArrivedTime);
                menu.removeItem(R.id.menuDineIn);
            }
        }

        if (!FeatureFlags.isEnabled(getRole(), 21)) {
            if (menu != null) {
                menu.removeItem(R.id.menuKdsTime);
            }
        }

        // menuDineIn is removed from every popup menu, whatever the flags.
        if (menu != null) {
            menu.removeItem(R.id.menuDineIn);
        }
    }

    /**
     * build menu.
     *
     * @param v the anchor view of the menu.
     */
    private void showOperationMenu(View v) {
        // Each call builds a new popup anchored to v, with this activity handling clicks.
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);

        if (isOrdered) {
            popup.getMenuInflater().inflate(R.menu.menu_btn_take_ordered_delivery,
                    popup.getMenu());
            // For order type 7 the arrive-time item shows the pickup-time label; its action is the
            // same.
            if (currentOrder.getOrderType() == 7) {
                popup.getMenu().findItem(R.id.menuChangeArrivedTime).setTitle(R.string.lbPickupTime);
            }
        } else {
            popup.getMenuInflater().inflate(R.menu.menu_btn_take_ordering_delivery,
                    popup.getMenu());
        }

        // Pruning runs after inflation so that removeItem finds the ids in the inflated menu.
        hideUnavailableMenuItems(popup.getMenu());
        popup.show();
    }

    private void initViews() {
        // The delivery button bar is inflated into layoutMenu and attached at once, so the
        // findViewById calls below can find its buttons.
        LinearLayout layoutMenu = findViewById(R.id.layoutMenu);
        LayoutInflater.from(this).inflate(R.layout.inc_menu_take_order_delivery,
                layoutMenu, true);

        payExactlyButton = findViewById(R.id.menu_pay_exactly);
        customerButton = findViewById(R.id.menu_customer);
        printReceiptButton = findViewById(R.id.menu_print_receipt);
        clearButton = findViewById(R.id.menu_clear);
        redeemGiftButton = findViewById(R.id.menu_redeemGift);
        searchButton = findViewById(R.id.menu_search);
        moreButton = findViewById(R.id.menu_more);
        backButton = findViewById(R.id.menu_back);
        personNumButton = findViewById(R.id.menu_personNum);

        // Most buttons share onClick for dispatch; pay-exactly uses its own listener.
        redeemGiftButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        printReceiptButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        personNumButton.setOnClickListener(this);
        payExactlyButton.setOnClickListener(new SendClickListener() {
            @Override
            public void onAction() {
                // With no items, paying is refused with a message and orderHelper is not called.
                if (getAllItems().size() == 0) {

                    showMessage(R.string.msgOrderEmpty);
                    return;
                }
                orderHelper.payExactly(currentOrder);
            }

        });

    }

    /**
     * Handles three cases: null means the tables are not loaded yet, so a load is requested and
     * its result comes back through onTableListLoaded into this method; an empty list shows a
     * message; otherwise a picker dialog opens.
     */
    private void showTransferTableDialog(List<Table> tables) {
        if (tables == null) {
            menuData.loadAllTables();
        } else if (tables.size() == 0) {
            Toast.makeText(this, R.string.msgEmptyTable, Toast.LENGTH_LONG).show();
        } else {
            TableSelectDialog dlg = new TableSelectDialog(this, tables, true);
            dlg.setTitle(R.string.titleSelectTransferTable);
            dlg.setOnPickListener(new ItemPickListener.PickCallback<Table>() {
                @Override
                public void onPick(Table o) {
                    Table t = (Table) o;
                    // The order takes the picked table's id and name and type 0 before orderHelper
                    // transfers it, so the local order already reflects the new table.
                    currentOrder.setTableId(t.getId());
                    currentOrder.setTableName(t.getName());
                    currentOrder.setOrderType(0);
                    orderHelper.transferToTable(t);
                }
            });
            dlg.show();
        }
    }

    /**
     * Refresh the top customer info.
     */
    @Override
    protected void refreshCustomerInfo() {
        // Shows the customer name on the button, or the default title when the name is null or
        // empty.
        if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
            customerButton.setText(currentOrder.getCustomerName());
        } else {
            customerButton.setText(getString(R.string.titleCustomer));
        }

        Customer customer = currentOrder.getCustomer();
        if (customer != null) {
            MemberType customerType = customer.getMemberType();
            // The redeem button shows only for a customer whose member type exists and is marked
            // reward.
            if (customerType != null && customerType.getIsReward()) {
                redeemGiftButton.setVisibility(View.VISIBLE);
            } else {
                redeemGiftButton.setVisibility(View.GONE);
            }
        } else {
            redeemGiftButton.setVisibility(View.GONE);
        }
        // This check comes last, so when role flag 16 is off the button is hidden even for a
        // reward customer.
        if (!FeatureFlags.isEnabled(getRole(), 16)) {
            redeemGiftButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTableListLoaded(Map<String, Object> result) {
        // The table list is read from the "serviceData" entry by an unchecked cast; a null value
        // makes showTransferTableDialog request the load again.
        List<Table> tables = (List<Table>) result.get("serviceData");
        showTransferTableDialog(tables);
    }

    @Override
    public void onOrderUpdated(Map<String, Object> result) {
        // The server's order replaces the local one before refreshing, so the customer button and
        // item list show the saved state.
        currentOrder = (Order) result.get("serviceData");
        refreshCustomerInfo();
        refreshOrderItems();
    }

    @Override
    public void onOrderChangeSaved(Map<String, Object> result) {
        // After a saved change the new order replaces the local one and its items are sent to
        // ActivityNavigator.printOrderItems.
        currentOrder = (Order) result.get("serviceData");
        Toast.makeText(this,
                getString(R.string.msgChangeSuccess), Toast.LENGTH_LONG).show();
        refreshOrderItems();
        ActivityNavigator.printOrderItems(this, currentOrder.getOrderItems());
    }

    @Override
    public void onSubmitOrder() {
        // Items are sent only when sending to the kitchen is on and kitchen printers exist;
        // printing and opening the summary happen either way.
        if (settings.isAutoPrintOrder() && !kitchenPrinters.isEmpty()) {
            // The 4 and false are passed to ActivityNavigator.printOrderItems as they stand.
            ActivityNavigator
                    .printOrderItems(this, currentOrder, getAllItems(), 4, false);
        }
        ActivityNavigator.printOrderItems(this, getAllItems());

        // Leaving the order runs last, after both print calls have been made.
        ActivityNavigator.exitOrder(this);

    }

    /**
     * Lets other code show or hide the search button; it needs initViews to have run first.
     */
    public void setSearchButtonVisible(boolean v) {
        if (v) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this class acts only on RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 7 returns an order in "bundleOrder"; this screen finishes and the order
            // detail opens with the same isOrdered flag.
            if (requestCode == 7) {
                currentOrder = data.getExtras().getParcelable("bundleOrder");
                finish();
                ActivityNavigator.openOrderDetail(this, currentOrder, isOrdered);
            } else if (requestCode == 6) {
                Bundle extras = data.getExtras();
                Customer selectedCustomer = extras.getParcelable("bundleCustomer");
                customers.add(selectedCustomer);
                selectCustomer(customers, selectedCustomer);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its shared views first; the branches below match the button
        // instance by reference.
        super.onClick(v);
        if (v == customerButton) {
            // If canChooseCustomer refuses, the user gets a message and no customer picker opens.
            if (canChooseCustomer()) {
                menuData.chooseCustomer();
            } else {
                Toast.makeText(this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
            }

        } else if (v == redeemGiftButton) {
            menuData.showRewards();
        } else if (v == printReceiptButton) {

            printReceipt();
        } else if (v == personNumButton) {
            showPersonNumDialog();
        } else if (v == clearButton) {
            // Only the ordering items are cleared, then the list view is redrawn.
            getOrderingItems().clear();
            refreshOrderItems();
        } else if (v == searchButton) {
            showSearch(v);
        } else if (v == moreButton) {
            showOperationMenu(moreButton);
        } else if (v == backButton) {
            goBack();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Common items are handled by the base class before the switch, for every item, including
        // those the switch also handles.
        handleCommonMenuItem(menuItem);
        switch (menuItem.getItemId()) {
            case R.id.menuClear:
                // clear all ordered items
                getOrderingItems().clear();
                refreshOrderItems();
                return true;
            case R.id.menuSearch:
                showSearch(findViewById(R.id.menuSearch));
                return true;
            case R.id.menuPersonNum:
                showPersonNumDialog();
                return true;
            case R.id.menuCustomer:
                if (canChooseCustomer()) {
                    menuData.chooseCustomer();
                } else {
                    Toast.makeText(this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG)
                            .show();
                }
                return true;
            case R.id.menuChangeArrivedTime:
                // The picker starts at the stored arrive date and time when a time is set,
                // otherwise at the current date and time.
                if (currentOrder.getDeliveryArriveTime() != null) {
                    showArriveTimePicker(currentOrder.getDeliveryArriveDate() + " " + currentOrder.getDeliveryArriveTime());
                } else {
                    showArriveTimePicker(DateUtil.getCurrentDate() + " " + DateUtil.getCurrentTime());
                }
                return true;
            case R.id.menuPrintKitchen:
                // print kitchen ticket
                printKitchen(false);
                return true;
            case R.id.menuPrintReceipt:
                // print bill
                printReceipt();
                return true;
            case R.id.menuFire:
                fireOrder();
                return true;
            case R.id.menuRedeem:
                menuData.showRewards();
                return true;
            case R.id.menuVoid:
                // void order
                voidOrder();
                return true;
            case R.id.menuKdsTime:
                // kds preparation time
                menuData.updateKdsTime(currentOrder);
                return true;
            case android.R.id.home:
                goBack();
                return true;
            // Every path returns true, so each click counts as handled even for ids with no case.
            default:
                return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action-bar items take the same route as popup items, so both share one switch.
        onMenuItemClick(item);
        return true;
    }

}
