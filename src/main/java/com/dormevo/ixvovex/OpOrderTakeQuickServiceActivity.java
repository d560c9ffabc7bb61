/*
 * Quick-service order-taking screen built on OpOrderBaseActivity. onCreate binds the buttons with
 * this activity as their click listener. onClick and the overflow popup then send each action to
 * an edit of currentOrder and its order items, to a menuData call, or to another screen. The popup
 * is trimmed by feature flags, permissions, settings and retailMode before it is shown. Table
 * choice runs through sendOrder, then menuData.loadAllTables, then onTableListLoaded. Screens
 * started with request code 10 make this activity restart itself with currentOrder on return, and
 * request code 6 with RESULT_OK hands back a new customer.
 */
package com.dormevo.ixvovex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import app.ixvovex.dialog.BaseSelectDialog;
import app.ixvovex.dialog.TableSelectDialog;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.fragment.EndOfDayFragment;
import com.dormevo.ixvovex.server.R;

import helper.ActivityNavigator;
import helper.FeatureFlags;
import util.MenuActionListener;

import java.util.List;
import java.util.Map;

import util.EmailHelper;
import w1.AsyncJob;
import z1.CashDrawerOpener;

/**
 * Quick-service order screen. A "more" popup menu and a row of buttons drive the current order,
 * which is held in currentOrder.
 */
public class OpOrderTakeQuickServiceActivity extends OpOrderBaseActivity {

    /**
     * Bound to btnDrawer; pressing it calls printReceipt, which opens the cash drawer when
     * receiptPrinter is enabled.
     */
    private Button printReceiptButton;
    private Button keepButton;
    private Button retrieveButton;
    private Button clearButton;
    private Button discountButton;
    private Button taxButton;
    private Button customerButton;
    private Button rewardButton;
    private Button tableButton;
    private Button deliveryButton;
    private ImageButton noteButton, moreMenuButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the bind calls below, because bind uses findViewById and a
        // missing view would be null and fail at setOnClickListener.
        super.setupContentView(savedInstanceState, R.layout.activity_op_order_take_quick_service);
        printReceiptButton = bind(R.id.btnDrawer);
        keepButton = bind(R.id.btnKeep);
        retrieveButton = bind(R.id.btnRetrieve);
        clearButton = bind(R.id.btnClear);
        discountButton = bind(R.id.btnDiscount);
        taxButton = bind(R.id.btnTax);
        customerButton = bind(R.id.btnCustomer);
        rewardButton = bind(R.id.btnReward);
        tableButton = bind(R.id.btnTable);
        deliveryButton = bind(R.id.btnDelivery);
        noteButton = bind(R.id.btnNote);
        // Only a non-null table name replaces the button text, so an order without a table keeps
        // the label from the layout.
        if (currentOrder.getTableName() != null) {
            tableButton.setText(currentOrder.getTableName());
        }
        // Runs after the binds because updateCustomerInfo writes to customerButton and
        // rewardButton.
        updateCustomerInfo();
    }

    /**
     * Finds the view and registers this activity as its click listener, so onClick can tell views
     * apart by identity. The cast to T is unchecked, so a view of the wrong type fails with
     * ClassCastException where the result is assigned.
     */
    private <T extends View> T bind(int id) {
        T view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void showOverflowMenu(ImageButton button) {
        // A new popup is built on every call, so hideUnauthorizedMenuItems checks permissions and
        // the customer name again each time the menu opens.
        PopupMenu pop = new PopupMenu(this, button);
        pop.setOnMenuItemClickListener(
                new MenuActionListener(resources) {
                    @Override
                    protected void onMenuItemSelected(MenuItem item) {
                        int id = item.getItemId();
                        // Both home and menuLogout call onHomeSelected.
                        if (id == android.R.id.home) {
                            onHomeSelected();
                        } else if (id == R.id.menuDrawer) {
                            printReceiptFromMenu(OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuKeep) {
                            keepOrder();
                        } else if (id == R.id.menuClear) {
                            // Only the order item list is emptied and redrawn, the same as
                            // clearButton; table and customer on currentOrder stay as they are.
                            getOrderItems().clear();
                            refreshOrderItems();
                        } else if (id == R.id.menuCustomer) {
                            // When canChooseCustomer is false, a long toast is shown instead of
                            // opening the customer chooser.
                            if (canChooseCustomer()) {
                                menuData.chooseCustomer();
                            } else {
                                Toast.makeText(
                                                OpOrderTakeQuickServiceActivity.this,
                                                R.string.msgIsChooseCustomer,
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else if (id == R.id.menuRefund) {
                            ActivityNavigator.openRefund(OpOrderTakeQuickServiceActivity.this, getString(R.string.lbRefund));
                        } else if (id == R.id.menuPayInOut) {
                            // openFeature takes a feature key string, the target activity class
                            // and this activity as context; the same pattern is used for expense,
                            // pay later, receipts, reports, time clock and inventory.
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.feature.payinout",
                                    OpCashInOutActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuExpense) {
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.report.expense",
                                    OpExpenseListActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuManageCustomer) {
                            ActivityNavigator.openCustomer(OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuMember) {
                            startActivity(
                                    new Intent(
                                            OpOrderTakeQuickServiceActivity.this,
                                            MgrMemberCategoryActivity.class));
                        } else if (id == R.id.menuPayLater) {
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.feature.paylater",
                                    OpOrderPayLaterActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuReceipt) {
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.report.sales",
                                    ReceiptListActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuReport) {
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.feature.companyreport",
                                    ReportListActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuReportShift) {
                            // The argument 1 is passed to showShiftReport as is.
                            menuData.showShiftReport(1);
                        } else if (id == R.id.menuEndOfDay) {
                            endOfDayFromMenu(OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuReportTax) {
                            ActivityNavigator.startTaxReport(OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuTimeClock) {
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.report.timeclock",
                                    WorkTimeActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuSetting) {
                            settingsFromMenu(OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuDatabase) {
                            ActivityNavigator.openDatabase(OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuPurchase) {
                            Intent intent = new Intent(OpOrderTakeQuickServiceActivity.this, InventorySimplePurchaseActivity.class);
                            startActivity(intent);
                        } else if (id == R.id.menuInventory) {
                            ActivityNavigator.openFeature(
                                    "com.dormevo.ixvovex.inventory.analyze",
                                    InventorySimpleMainActivity.class,
                                    OpOrderTakeQuickServiceActivity.this);
                        } else if (id == R.id.menuLogout) {
                            onHomeSelected();
                        } else if (id == R.id.menuGiftCard) {
                            startActivity(new Intent(OpOrderTakeQuickServiceActivity.this, OpGiftCardListActivity.class));
                        } else if (id == R.id.menuRetrieve) {
                            menuData.retrieveOrders();
                        } else if (id == R.id.menuEmail) {
                            EmailHelper.sendEmail(OpOrderTakeQuickServiceActivity.this);
                        }
                    }
                });
        // The menu is inflated after the listener is set and trimmed before show, so removed items
        // never appear.
        pop.getMenuInflater().inflate(R.menu.menu_btn_take_order_retail, pop.getMenu());
        // remove menu by permission.
        hideUnauthorizedMenuItems(pop.getMenu());

        pop.show();
    }

    /**
     * Static forwarder that calls printReceipt on the given activity; the anonymous listener
     * passes OpOrderTakeQuickServiceActivity.this, and endOfDayFromMenu and settingsFromMenu
     * follow the same pattern.
     */
    static void printReceiptFromMenu(
            OpOrderTakeQuickServiceActivity activity) {
        activity.printReceipt();
    }

    protected void printReceipt() {
        // The drawer opens only when receiptPrinter is enabled; otherwise the user sees a
        // no-printer message.
        if (receiptPrinter.isEnable()) {
            CashDrawerOpener drawerOpener = new CashDrawerOpener(this, receiptPrinter);
            // THREAD_POOL_EXECUTOR runs the drawer job in parallel with other AsyncTasks instead
            // of queuing it on the serial default executor; the params argument is null.
            new AsyncJob(drawerOpener, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } else {
            Toast.makeText(this, R.string.msgNoReceiptPrinter, Toast.LENGTH_LONG)
                    .show();
        }
    }

    static void endOfDayFromMenu(
            OpOrderTakeQuickServiceActivity activity) {
        activity.showEndOfDayDialog();
    }

    static void settingsFromMenu(OpOrderTakeQuickServiceActivity activity) {
        activity.openSettings();
    }

    private void showEndOfDayDialog() {
        EndOfDayFragment endOfDayFragment = new EndOfDayFragment();
        // The end-of-day screen is shown as a dialog fragment under the tag "dialog".
        endOfDayFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Android's Menu.removeItem does nothing for an id that is already gone, so removing
     * menuCustomer twice is harmless. menuDatabase, menuPurchase, menuEmail, menuSettlement and
     * menuSettlementAll are always removed here.
     */
    private void hideUnauthorizedMenuItems(Menu menu) {
        menu.removeItem(R.id.menuDatabase);
        // Both branches remove menuRefund, so it stays only when flag 1012 is not disabled and
        // hasPermission(1012, 4) is true.
        if (FeatureFlags.isDisabled(1012)) {
            menu.removeItem(R.id.menuRefund);
        } else if (!posApp.hasPermission(1012, 4)) {
            menu.removeItem(R.id.menuRefund);
        }
        menu.removeItem(R.id.menuPurchase);
        menu.removeItem(R.id.menuEmail);
        if (!posApp.hasPermission(1013, 1)) {
            menu.removeItem(R.id.menuReport);
        }
        // End of day needs both isUseEndOfDayReport and permission (1013, 4); the same setting
        // also gates the shift report below, with permission (1014, 8).
        if (!settings.isUseEndOfDayReport() || !posApp.hasPermission(1013, 4)) {
            menu.removeItem(R.id.menuEndOfDay);
        }
        if (!posApp.hasPermission(1014, 1)) {
            menu.removeItem(R.id.menuReportStaff);
        }
        // The tax report needs both company tax enabled and permission (1015, 1).
        if (!posApp.getCompany().isTaxEnable() || !posApp.hasPermission(1015, 1)) {
            menu.removeItem(R.id.menuReportTax);
        }
        if (!settings.isUseEndOfDayReport() || !posApp.hasPermission(1014, 8)) {
            menu.removeItem(R.id.menuReportShift);
        }
        if (!posApp.hasPermission(1011, 1)) {
            menu.removeItem(R.id.menuTimeClock);
        }
        if (!posApp.hasPermission(1009, 1)) {
            menu.removeItem(R.id.menuPayInOut);
        }
        if (!posApp.hasPermission(1008, 1)) {
            menu.removeItem(R.id.menuExpense);
        }
        if (!posApp.hasPermission(1012, 1)) {
            menu.removeItem(R.id.menuReceipt);
        }
        // Inventory stays only when flag 1022 is not disabled and getInventoryManageModule returns
        // exactly 1.
        if (FeatureFlags.isDisabled(1022)
                || settings.getInventoryManageModule() != 1) {
            menu.removeItem(R.id.menuInventory);
        }
        if (posApp.isRestricted(12101) || !POSApp.getInstance().hasPermission(1020, 1)) {
            menu.removeItem(R.id.menuPayLater);
        }
        if (!posApp.hasPermission(1010, 2)) {
            menu.removeItem(R.id.menuCustomer);
        }
        if (FeatureFlags.isDisabled(1027)) {
            menu.removeItem(R.id.menuMember);
        }
        if (FeatureFlags.isDisabled(1028)) {
            menu.removeItem(R.id.menuGiftCard);
        }
        menu.removeItem(R.id.menuSettlement);
        menu.removeItem(R.id.menuSettlementAll);
        if (!posApp.hasPermission(1005, 1)) {
            menu.removeItem(R.id.menuDrawer);
        }

        // The customer item may already be removed above
        MenuItem menuItem = menu.findItem(R.id.menuCustomer);
        if (menuItem != null) {
            // The title follows the same rule as the customer button: the customer name when it is
            // non-empty, otherwise the lbCustomer label.
            if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
                menuItem.setTitle(currentOrder.getCustomerName());
            } else {
                menuItem.setTitle(getString(R.string.lbCustomer));
            }
        }
        // In retailMode, keep and customer are dropped after the title update, so that update has
        // no visible effect there.
        if (retailMode) {
            menu.removeItem(R.id.menuKeep);
            menu.removeItem(R.id.menuCustomer);
        }
    }

    private void openSettings() {
        // Request code 10 makes onActivityResult restart this screen when settings returns.
        ActivityNavigator.startSettings(this, 10);
    }

    private void sendOrder() {
        // With no items, only a message is shown. Otherwise loadAllTables starts the flow that
        // ends in onTableListLoaded and the table dialog.
        if (getOrderItems().size() == 0) {
            showMessage(R.string.msgSendNoRecord);
        } else {
            menuData.loadAllTables();
        }
    }

    @Override
    protected void updateCustomerInfo() {
        // An empty or null customer name falls back to the lbCustomer label.
        if (!TextUtils.isEmpty(currentOrder.getCustomerName())) {
            customerButton.setText(currentOrder.getCustomerName());
        } else {
            customerButton.setText(getString(R.string.lbCustomer));
        }
        updateRewardVisibility(currentOrder.getCustomer());
    }

    /**
     * The reward button shows only when there is a customer whose member type is non-null and has
     * getIsReward true, and FeatureFlags.isEnabled(getCurrentOrderType(), 16) also holds. The last
     * check overrides the first: a reward member with that flag off still gets GONE.
     */
    private void updateRewardVisibility(Customer customer) {
        if (customer != null) {
            MemberType memberType = customer.getMemberType();

            if (memberType != null && memberType.getIsReward()) {
                rewardButton.setVisibility(View.VISIBLE);
            } else {
                rewardButton.setVisibility(View.GONE);
            }
        } else {
            rewardButton.setVisibility(View.GONE);
        }

        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 16)) {
            rewardButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTableListLoaded(final Map<String, Object> serviceData) {
        // The base class handles the result first. The table list is read from the "serviceData"
        // key with an unchecked cast, so a value that is not a List throws ClassCastException.
        super.onTableListLoaded(serviceData);
        @SuppressWarnings("unchecked")
        List<Table> list = (List<Table>) serviceData.get("serviceData");
        // The third argument, false, is passed to TableSelectDialog as is.
        TableSelectDialog dialog = new TableSelectDialog(this, list, false);
        dialog.setTitle(R.string.titleSelectTransferTable);
        dialog.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Table>() {
            @Override
            public void onSelect(Table selectedTable) {
                // Choosing a table switches the order to type 1 with one person, and the table
                // name is copied onto the table button; the lines are redrawn with the buttons of type 1.
                currentOrder.setTableId(selectedTable.getId());
                currentOrder.setOrderType(1);
                currentOrder.setTableName(selectedTable.getName());
                currentOrder.setPersonNum(1);
                tableButton.setText(selectedTable.getName());
                refreshOrderItems();
            }
        });
        // If the dialog closes without a selection, currentOrder and the table button stay
        // unchanged.
        dialog.show();
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reopen this screen with the current order
        if (requestCode == 10) {
            // The intent that started this activity is reused: no animation, currentOrder under
            // "bundleOrder", then finish and start, so the new instance starts from the order as
            // it is now. This runs for code 10 whatever the resultCode, and the cast requires
            // Order to be Parcelable.
            Intent ii = getIntent();
            ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ii.putExtra("bundleOrder", (android.os.Parcelable) currentOrder);
            finish();
            startActivity(ii);
        }

        // Only RESULT_OK results are handled. Code 6 assumes a non-null intent whose extras hold
        // "bundleCustomer"; a null intent or extras would throw NullPointerException.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6:
                    Bundle extras = intent.getExtras();
                    Customer customer = extras
                            .getParcelable("bundleCustomer");
                    // The customer is added to customers before updateCustomers sees it.
                    customers.add(customer);

                    // setCustomer gets the updated list and the new customer.
                    setCustomer(customers, customer);
                    break;
                default:

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first; the checks below then match views by identity
        // against the fields bound in onCreate.
        super.onClick(v);
        if (v == printReceiptButton) {
            printReceipt();
        } else if (v == keepButton) {
            keepOrder();
        } else if (v == retrieveButton) {
            menuData.retrieveOrders();
        } else if (v == clearButton) {
            getOrderItems().clear();
            refreshOrderItems();
        } else if (v == tableButton) {
            // The table button does not open the dialog directly; it goes through sendOrder, so an
            // empty order never reaches table selection.
            sendOrder();
        } else if (v == deliveryButton) {
            // The delivery screen gets a copy holding the picked lines; this order keeps its own.
            Order order = currentOrder.clone();
            order.getOrderingItems().addAll(getOrderItems());
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundleOrder", order);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, OpOrderDeliveryCustomerActivity.class);
            // Request code 10 means the return from the delivery screen restarts this activity
            // with currentOrder, not with the copy sent here.
            startActivityForResult(intent, 10);
        } else if (v == noteButton) {
            showNoteMenu(v);
        } else if (v == discountButton) {
            showDiscountDialog();
        } else if (v == taxButton) {
            showTaxDialog();
        } else if (v == moreMenuButton) {
            showOverflowMenu(moreMenuButton);
        } else if (v == customerButton) {
            // Same gate as the menu's customer item: the chooser opens only when canChooseCustomer
            // is true.
            if (canChooseCustomer()) {
                menuData.chooseCustomer();
            } else {
                Toast.makeText(this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
            }
        } else if (v == rewardButton) {
            // Normally reachable only while updateRewardVisibility has left this button visible.
            menuData.showRewards();
        }
    }
}
