/*
 * Runs the order-taking screen. It inflates a row of bottom buttons and an overflow popup, then
 * hides whichever entries are ruled out by the order's state, the printers, settings, permissions
 * and numbered feature flags. Each choice goes to a dialog or to a menuData or orderHelper call.
 * Results come back in the overriding callbacks, most of which replace currentOrder with the
 * "serviceData" entry of the result map and then redraw. For splitting, both split dialog
 * listeners feed doSplitOrder. onSplitOrderSucceeded gets the same dialog and either keeps it open
 * or forces the user to pick an order. Split, transfer, combine, hold, course and keep all read or
 * rewrite the shared currentOrder and the list of ordering lines.
 */
package com.dormevo.ixvovex;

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

import app.ixvovex.dialog.BaseDetailDialog;
import app.ixvovex.dialog.BaseItemDialog;
import app.ixvovex.dialog.BaseSelectDialog;
import app.ixvovex.dialog.CourseDialog;
import app.ixvovex.dialog.HoldDialog;
import app.ixvovex.dialog.OrderSelectDialog;
import app.ixvovex.dialog.SendItemsDialog;
import app.ixvovex.dialog.SingleOrderDialog;
import app.ixvovex.dialog.SplitOrderDialog;
import app.ixvovex.dialog.TableSelectDialog;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.Table;
import com.dormevo.ixvovex.server.R;

import app.settings.OrderTotals;

import data.MenuData;

import helper.ActivityNavigator;
import helper.FeatureFlags;
import util.MenuActionListener;
import util.SendClickListener;
import util.MessageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dialog.ConfirmDialog;
import dialog.ErrorDialog;
import dialog.ItemPickListener;
import dialog.MessageDialog;

import util.EmailHelper;

import datetime.DateUtil;

/**
 * Order-taking screen. isOrdered picks which overflow menu is inflated and which bottom buttons
 * stay visible; currentOrder is the order being edited and is replaced wholesale by several
 * callbacks.
 */
public class OpOrderTakeActivity extends OpOrderBaseActivity {

    /**
     * This field and the three below are assigned only in initMenuViews, so updateMenuItems and
     * updateOrderView must not run before it. Code here can hide each of these buttons but never
     * shows one again.
     */
    private Button payExactlyButton;
    private Button changeWaiterButton;
    private ImageButton personNumButton;
    private Button printReceiptButton;

    private void initMenuViews() {
        LinearLayout layout = findViewById(R.id.layoutMenu);
        // With attachToRoot set to true, the inflated buttons are added to layoutMenu at once,
        // which lets the findViewById calls below find them in the activity's views.
        LayoutInflater.from(this).inflate(R.layout.inc_menu_take_order, layout, true);

        payExactlyButton = findViewById(R.id.menu_pay_exactly);
        changeWaiterButton = findViewById(R.id.menu_change_waiter);
        personNumButton = findViewById(R.id.menu_personNum);
        printReceiptButton = findViewById(R.id.menu_print_receipt);

        changeWaiterButton.setOnClickListener(this);
        personNumButton.setOnClickListener(this);
        printReceiptButton.setOnClickListener(this);

        // The click work lives in onAction. If getAllItems is empty, only msgOrderEmpty is shown;
        // otherwise the whole currentOrder is handed to orderHelper.payExactly.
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
        // initBottomMenu runs last, after every button field has been set.
        initBottomMenu();
    }

    private void updateOrderView() {
        // With a null menu, updateMenuItems applies only its button rules (print receipt, pay
        // exactly, change waiter) and skips every menu removal.
        updateMenuItems(null);
        changeWaiterButton.setText(currentOrder.getWaiterName());
        // Outside the table view, pay exactly, print receipt and change waiter are hidden, and
        // type-3 orders also hide dineInButton.
        if (isOrdered) {
            customerView.setVisibility(View.GONE);
        } else {
            payExactlyButton.setVisibility(View.GONE);
            printReceiptButton.setVisibility(View.GONE);
            changeWaiterButton.setVisibility(View.GONE);
            if (currentOrder.getOrderType() == 3) {
                dineInButton.setVisibility(View.GONE);
            }
        }
        updateOrderInfo();
    }

    /**
     * Start a new order.
     */
    private void startNewOrder() {
        // An empty order neither finishes nor opens a new order. Otherwise this screen finishes
        // before the new-order screen is started with currentOrder and settings.
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgOrderEmpty);
        } else {
            finish();
            ActivityNavigator.startNewOrderActivity(this, currentOrder, settings);
        }
    }

    /**
     * Run a split logic.
     */
    private void splitOrder() {
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgOrderEmpty);
        } else if (getAllItems().size() == 1 && getAllItems().get(0).getQty() == 1) {
            showMessage(R.string.msgSplitNoItem);
        } else {
            // Both listeners run the same doSplitOrder, so a plain split and a confirmed split act
            // alike here. The dialog is passed along so that later steps can update or dismiss it.
            final SplitOrderDialog splitDialog = new SplitOrderDialog(this, getAllItems());
            splitDialog.setTitle(getString(R.string.titleSplitOrder));
            splitDialog.setOnSplitListener(new SplitOrderDialog.SplitListener() {
                @Override
                public void onSplit(List<OrderItem> splitItems, List<OrderItem> currentOrderItems, boolean isPrint) {
                    doSplitOrder(splitItems, currentOrderItems, isPrint, splitDialog);
                }
            });

            splitDialog.setOnSplitConfirmListener(new SplitOrderDialog.SplitConfirmListener() {
                @Override
                public void onSplit(List<OrderItem> splitItems, List<OrderItem> currentOrderItems, boolean isPrint) {
                    doSplitOrder(splitItems, currentOrderItems, isPrint, splitDialog);
                }
            });
            splitDialog.show();
        }
    }

    /**
     * Both lists must keep at least one line with a non-zero qty. currentOrderItems is counted as
     * the left side and totals the new cloned order; splitItems is counted as the right side and
     * totals currentOrder.
     */
    private void doSplitOrder(List<OrderItem> splitItems, List<OrderItem> currentOrderItems, boolean isPrint, SplitOrderDialog splitDialog) {
        // Counts the lines with a non-zero qty on each side. For example, splitItems with qty [2,
        // 0] and currentOrderItems with qty [1, 0] give rightCount 1 and leftCount 1, so the split
        // goes on and both qty-0 lines are dropped below.
        int leftCount = 0;
        int rightCount = 0;
        for (OrderItem item : splitItems) {
            if (item.getQty() != 0) {
                rightCount += 1;
            }
        }

        for (OrderItem item : currentOrderItems) {
            if (item.getQty() != 0) {
                leftCount += 1;
            }
        }
        // The left side is checked first, so if both sides are empty only msgSelectItem is shown.
        if (leftCount == 0) {
            showMessage(R.string.msgSelectItem);
            return;
        }
        if (rightCount == 0) {
            showMessage(R.string.msgSplitSelectAll);
            return;
        }
        //remove all the item qty is 0.
        for (Iterator<OrderItem> iterator = splitItems.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getQty() == 0) {
                iterator.remove();
            }
        }
        for (Iterator<OrderItem> iterator = currentOrderItems.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getQty() == 0) {
                iterator.remove();
            }
        }
        // generate the new order
        Order splitOrder = currentOrder.clone();
        splitOrder.setReceiptPrinterId(receiptPrinterId);
        splitOrder.setPersonNum(1);
        splitOrder.setWaiterName(currentUser.getAccount());
        OrderTotals.calculate(splitOrder, currentOrderItems);

        // currentOrder's totals are recalculated from splitItems before MenuData.splitOrder is
        // called, so it already holds the split-side sums when it is passed on.
        OrderTotals.calculate(currentOrder, splitItems);
        // The call receives both orders, both trimmed line lists, the dialog and the print flag.
        Order currSplitOrder = currentOrder;
        ((MenuData) menuData)
                .splitOrder(splitOrder, currSplitOrder, currentOrderItems, splitItems, splitDialog, isPrint);
    }


    /**
     * Close the split dialog and let the user select one of the orders.
     *
     * @param orders the orders to select from.
     */
    private void showSelectOrder(SplitOrderDialog splitDialog, List<Order> orders) {
        // The split dialog is closed first. The selector cannot be cancelled, so the user must
        // pick an order, and that order becomes currentOrder.
        splitDialog.dismiss();
        SingleOrderDialog singleDialog = new SingleOrderDialog(this, orders);
        singleDialog.setTitle(getString(R.string.titleSelectOrder));
        singleDialog.setCancelable(false);
        singleDialog.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Order>() {
            @Override
            public void onSelect(Order result) {
                // The chosen order is redrawn through updateOrderInfo and then reloadOrderItems.
                // The split dialog was dismissed before this selector opened.
                currentOrder = result;
                updateOrderInfo();
                reloadOrderItems();
            }
        });
        singleDialog.show();
    }

    // Stay on the current order while it still has more than one item to split.
    private void handleOrderSelection(SplitOrderDialog splitDialog, List<Order> orders) {
        // qty adds up the line quantities of the order whose invoice number matches currentOrder,
        // skipping lines with status 1. For example, two lines of qty 1 give 2, so the screen
        // stays on that order and the open split dialog gets its new lines. One line of qty 1, or
        // no matching order, gives at most 1 and forces a choice through showSelectOrder.
        double qty = 0d;
        Order currOrder = null;
        for (Order order : orders) {
            if (currentOrder.getInvoiceNum().equals(order.getInvoiceNum())) {
                for (OrderItem orderItem : order.getOrderItems()) {
                    if (orderItem.getStatus() != 1) {
                        qty = qty + orderItem.getQty();
                    }
                }
                currOrder = order;
            }
        }
        if (qty > 1) {
            // currOrder is not null here, because qty grows only inside the branch that assigns
            // it.
            currentOrder = currOrder;
            updateOrderInfo();
            reloadOrderItems();
            List<OrderItem> orderItemList = currentOrder.getOrderItems();
            splitDialog.updateItems(orderItemList);
        } else {
            showSelectOrder(splitDialog, orders);
        }
    }

    private void scanBarcode() {
        // queryIntentActivities with MATCH_DEFAULT_ONLY checks that some installed activity can
        // take the scan action before anything is started. Starting an intent that no activity
        // resolves would throw ActivityNotFoundException.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        List<ResolveInfo> list =
                getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            // A fresh intent is built for the launch, and its result returns with request code 0.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
        } else {
            // When no activity handles the action, the user is asked first. Confirming calls
            // EmailHelper.openBarcodeScannerPage.
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(R.string.msgBarCodeDownload);
            confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    EmailHelper.openBarcodeScannerPage(OpOrderTakeActivity.this);
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Print order.
     */
    private void printOrder() {
        // There are three outcomes. With no lines, msgPrintNoRecord is shown. With an enabled
        // order printer, the end time is stamped on currentOrder and all lines are printed with
        // the values 3 and false. Otherwise msgNoOrderPrinter is shown.
        if (getAllItems().isEmpty()) {
            Toast.makeText(this, R.string.msgPrintNoRecord, Toast.LENGTH_LONG).show();
        } else if (orderPrinter.isEnable()) {
            currentOrder.setEndTime(DateUtil.now());
            ((MenuData) menuData).printOrder(currentOrder, getAllItems(), 3, false);
        } else {
            Toast.makeText(this, R.string.msgNoOrderPrinter, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hold items in this order.
     */
    private void showHoldDialog() {
        // The dialog works on clones, so the real ordering lines stay untouched until onSelect
        // fires. Then their contents are replaced by the returned lines, and the lines and totals
        // are redrawn.
        List<OrderItem> orderItems = new ArrayList<>();
        for (OrderItem it : getOrderingItems()) {
            orderItems.add(it.clone());
        }
        if (orderItems.size() > 0) {
            HoldDialog holdDialog = new HoldDialog(this, orderItems);
            holdDialog.setOnSelectListener(new BaseDetailDialog.OnSelectListener<List<OrderItem>>() {
                @Override
                public void onSelect(List<OrderItem> result) {
                    getOrderingItems().clear();
                    getOrderingItems().addAll(result);
                    refreshOrderingItems();
                    updateTotal();
                }
            });
            holdDialog.show();
        } else {
            String msg = getString(R.string.msgNoOrderingItem);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unhold items in this order.
     */
    private void unholdItems() {
        // Only lines with status 2, taken from the whole order, are offered, and they are offered
        // as clones. Whatever the dialog returns is sent with currentOrder through
        // MenuData.sendHoldItems. If there are none, a toast with the empty string resource
        // appears.
        List<OrderItem> orderItems = new ArrayList<>();
        for (OrderItem orderItem : getAllItems()) {
            if (orderItem.getStatus() == 2) {
                orderItems.add(orderItem.clone());
            }
        }
        if (!orderItems.isEmpty()) {
            SendItemsDialog sendDialog = new SendItemsDialog(this, orderItems);
            sendDialog.setOnSelectListener(new BaseDetailDialog.OnSelectListener<List<OrderItem>>() {
                @Override
                public void onSelect(List<OrderItem> result) {
                    ((MenuData) menuData)
                            .sendHoldItems(currentOrder, result);
                }
            });
            sendDialog.show();
        } else {
            MessageUtil.showToast(getString(R.string.empty));
        }
    }

    /**
     * Show course dialog for this order.
     */
    private void showCourseDialog() {
        if (getOrderingItems().isEmpty()) {
            Toast.makeText(this, R.string.msgNoOrderingItem, Toast.LENGTH_LONG).show();
        } else {
            // Unlike the hold dialog, CourseDialog receives the live ordering list itself rather
            // than clones, along with courseNames. The callback ignores its result and only
            // redraws the lines and totals.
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
     * Transfer an order.
     */
    private void transferOrder() {
        // Transfer goes ahead only when the order has lines and getOrderingItems is empty. In that
        // case tables are loaded for the order's table id and the user's account. An order with no
        // lines gets msgNoOrderingItem, and any pending ordering line blocks the transfer with
        // errorTransferOrderItem.
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgNoOrderingItem);
        } else if (getOrderingItems().size() == 0) {
            menuData.loadTables(currentOrder.getTableId(), currentUser.getAccount());
        } else {
            MessageDialog messageDialog = new ErrorDialog(this);
            messageDialog.setMessage(R.string.errorTransferOrderItem);
            messageDialog.show();
        }
    }

    /**
     * Combine orders.
     */
    private void combineOrder() {
        // Uses the same gate as transferOrder, but on success it calls loadCombineOrders with this
        // order's id.
        if (getAllItems().size() == 0) {
            showMessage(R.string.msgNoOrderingItem);
        } else if (getOrderingItems().size() == 0) {
            menuData.loadCombineOrders(currentOrder.getId());
        } else {
            MessageDialog messageDialog = new ErrorDialog(this);
            messageDialog.setMessage(R.string.errorTransferOrderItem);
            messageDialog.show();
        }
    }

    /**
     * Update menu items.
     *
     * @param menu menu
     */
    private void updateMenuItems(Menu menu) {
        // Each rule below only removes entries or hides buttons; none adds one back. Most rules
        // also need a numbered feature flag, checked against getCurrentOrderType, to allow the
        // entry.
        if (menu != null) {
            menu.removeItem(R.id.menuBarcode);
        }

        // Receipt printing needs a non-null, enabled receipt printer and flag 7. The button is
        // hidden by this rule even when menu is null.
        if (receiptPrinter == null || !receiptPrinter.isEnable() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 7)) {
            printReceiptButton.setVisibility(View.GONE);
        }

        if (kitchenPrinters == null || kitchenPrinters.isEmpty() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 8)) {
            if (menu != null) {
                menu.removeItem(R.id.menuPrintKitchen);
            }
        }

        if (orderPrinter == null || !orderPrinter.isEnable() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 9)) {
            if (menu != null) {
                menu.removeItem(R.id.menuPrintOrder);
            }
        }

        // Void needs a non-zero order id, no payments and flag 2, so a new order with id 0 cannot
        // be voided.
        if (currentOrder.getId() == 0 || !currentOrder.getOrderPayments().isEmpty() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 2)) {
            if (menu != null) {
                menu.removeItem(R.id.menuVoid);
            }
        }

        if (currentOrder.getOrderType() == 3 || !FeatureFlags.isEnabled(getCurrentOrderType(), 3)) {
            if (menu != null) {
                menu.removeItem(R.id.menuNewOrder);
            }
        }
        // Any recorded payment also removes split, transfer and combine, in addition to void
        // above.
        if (!currentOrder.getOrderPayments().isEmpty() || !FeatureFlags.isEnabled(getCurrentOrderType(), 4)) {
            if (menu != null) {
                menu.removeItem(R.id.menuSplit);
            }
        }
        if (!currentOrder.getOrderPayments().isEmpty() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 11)) {
            if (menu != null) {
                menu.removeItem(R.id.menuTransfer);
            }
        }
        if (!currentOrder.getOrderPayments().isEmpty() ||
                !FeatureFlags.isEnabled(getCurrentOrderType(), 15)) {
            if (menu != null) {
                menu.removeItem(R.id.menuCombine);
            }
        }
        // Pay exactly needs quick pay in settings, flag 12, posApp.hasPermission(1001, 8192) and
        // the ordered view. Failing any one of these hides the button.
        if (!settings.isQuickPay() || !FeatureFlags.isEnabled(getCurrentOrderType(), 12)
                || !posApp.hasPermission(1001, 8192) || !isOrdered) {
            payExactlyButton.setVisibility(View.GONE);
        }
        // Course, hold, keep and retrieve remain only for order type 0. Course also needs the
        // course setting and 12001 not being restricted.
        if (!settings.isCourse() || currentOrder.getOrderType() != 0
                || posApp.isRestricted(12001)) {
            if (menu != null) {
                menu.removeItem(R.id.menuCourse);
            }
        }
        if (!settings.isHold() || currentOrder.getOrderType() != 0) {
            if (menu != null) {
                menu.removeItem(R.id.menuHold);
            }
        }
        if (currentOrder.getOrderType() != 0) {
            if (menu != null) {
                menu.removeItem(R.id.menuKeep);
                menu.removeItem(R.id.menuRetrieve);
            }
        }
        // Unhold remains only when currentOrder reports that it has hold items.
        if (!this.currentOrder.isHasHoldItem()) {
            if (menu != null) {
                menu.removeItem(R.id.menuUnhold);
            }
        }

        // In the ordered view, keep, course, hold and retrieve are removed whatever the earlier
        // rules decided.
        if (isOrdered) {
            if (menu != null) {
                menu.removeItem(R.id.menuKeep);
                menu.removeItem(R.id.menuCourse);
                menu.removeItem(R.id.menuHold);
                menu.removeItem(R.id.menuRetrieve);
            }
        }

        if (!FeatureFlags.isEnabled(currentOrder.getOrderType(), 18)) {
            if (menu != null) {
                menu.removeItem(R.id.menuFire);
            }
        }
        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 19)) {
            changeWaiterButton.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 20)) {
            if (menu != null) {
                menu.removeItem(R.id.menuNotifyPayment);
            }
        }
        if (!FeatureFlags.isEnabled(getCurrentOrderType(), 21)) {
            if (menu != null) {
                menu.removeItem(R.id.menuKdsTime);
            }
        }

        // The course status entry is removed from every menu passed in.
        if (menu != null) {
            menu.removeItem(R.id.menuCourseStatus);
        }
    }

    @Override
    protected void showOverflowMenu(ImageButton button) {
        // The popup is anchored to the overflow button. It is inflated and pruned before show, so
        // removed entries never appear.
        PopupMenu popupMenu = new PopupMenu(this, button);
        popupMenu.setOnMenuItemClickListener(new MenuActionListener(resources) {
            @Override
            protected void onItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == android.R.id.home) {
                    onHomeSelected();
                } else if (id == R.id.menuCustomer) {
                    if (canChooseCustomer()) {
                        menuData.chooseCustomer();
                    } else {
                        Toast.makeText(OpOrderTakeActivity.this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                    }

                } else if (id == R.id.menuSplit) {
                    splitOrder();
                } else if (id == R.id.menuClear) {
                    getOrderingItems().clear();
                    onOrderingCleared();
                } else if (id == R.id.menuBarcode) {
                    scanBarcode();
                } else if (id == R.id.menuNewOrder) {
                    startNewOrder();
                } else if (id == R.id.menuTransfer) {
                    transferOrder();
                } else if (id == R.id.menuCombine) {
                    if (canChooseCustomer()) {
                        combineOrder();
                    } else {
                        Toast.makeText(OpOrderTakeActivity.this, R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                    }

                } else if (id == R.id.menuVoid) {
                    voidOrder();
                } else if (id == R.id.menuPrintKitchen) {
                    printKitchen(false);
                } else if (id == R.id.menuPrintOrder) {
                    printOrder();
                } else if (id == R.id.menuKeep) {
                    // Keep needs at least one ordering line. With keep-order confirmation on,
                    // confirmKeepOrder takes over. Otherwise the ordering lines become the order's
                    // lines, totals are recalculated from them, and the order is kept with a null
                    // second argument under the current account.
                    if (OpOrderTakeActivity.this.getOrderingItems().size() != 0) {
                        if (OpOrderTakeActivity.this.settings.isKeepOrderConfirm()) {
                            OpOrderTakeActivity.this.confirmKeepOrder();
                        } else {
                            currentOrder.setOrderItems(getOrderingItems());
                            OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
                            menuData.keepOrder(currentOrder, null, currentUser.getAccount());
                        }
                    } else {
                        Toast.makeText(OpOrderTakeActivity.this, R.string.empty, Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.menuRetrieve) {
                    menuData.retrieveOrders();
                } else if (id == R.id.menuHold) {
                    showHoldDialog();
                } else if (id == R.id.menuUnhold) {
                    unholdItems();
                } else if (id == R.id.menuFire) {
                    fireOrder();
                } else if (id == R.id.menuCourseStatus) {
                    showCourseStatus();
                } else if (id == R.id.menuCourse) {
                    showCourseDialog();
                } else if (id == R.id.menuNotifyPayment) {
                    menuData.notifyPayment(currentOrder);
                } else if (id == R.id.menuKdsTime) {
                    menuData.updateKdsTime(currentOrder);
                } else if (id == R.id.menuShowTime) {
                    // The stored preference is flipped by writing the opposite of its current
                    // value, and then orderHelper refreshes the item list.
                    settings.putBoolean("prefShowOrderItemTime", !settings.isShowOrderItemTime());
                    orderHelper.refreshItemList();
                }
            }
        });

        MenuInflater inflater = popupMenu.getMenuInflater();
        Menu menu = popupMenu.getMenu();
        // The ordered and ordering views use different menu resources, and updateMenuItems then
        // prunes whichever one was inflated.
        if (isOrdered) {
            inflater.inflate(R.menu.menu_btn_take_ordered, menu);
        } else {
            inflater.inflate(R.menu.menu_btn_take_ordering, menu);
        }
        updateMenuItems(popupMenu.getMenu());
        popupMenu.show();
    }

    @Override
    public void onClick(View view) {
        // Shared buttons are handled by the parent first. payExactlyButton is not handled here because
        // it has its own listener.
        super.onClick(view);
        // Buttons are matched by identity against the fields set in initMenuViews.
        if (view == changeWaiterButton) {
            menuData.changeWaiter();
        } else if (view == personNumButton) {
            showPersonNumDialog();
        } else if (view == printReceiptButton) {
            printReceipt();
        }
    }

    @Override
    public void onSplitOrderSucceeded(Map<String, Object> result, SplitOrderDialog splitDialog, boolean isJustSplitList) {
        // serviceData is cast unchecked to a list of orders. isJustSplitList picks between staying
        // on the current order through handleOrderSelection and forcing a choice.
        List<Order> orderList = (List<Order>) result.get("serviceData");
        if (isJustSplitList) {
            handleOrderSelection(splitDialog, orderList);
        } else {
            showSelectOrder(splitDialog, orderList);
        }

        // On either path, the lines of every resulting order are then gathered into one list and
        // synced together.
        final List<OrderItem> orderItemList = new ArrayList<>();
        for (Order order : orderList) {
            orderItemList.addAll(order.getOrderItems());
        }
        ActivityNavigator.syncOrderItems(this, orderItemList);
    }

    @Override
    public void onOrderTransferred(Map<String, Object> result) {
        // Unlike onOrderTableTransferred, the order is replaced first here, so the title and the
        // synced lines both come from the transferred order.
        currentOrder = (Order) result.get("serviceData");
        Toast.makeText(this, R.string.msgTransferOrderSuccess, Toast.LENGTH_LONG).show();
        this.setTitle(currentOrder.getTableName());
        reloadOrderItems();
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
    }

    @Override
    public void onOrderChanged(Map<String, Object> result) {
        // The returned order replaces currentOrder before the toast, the redraw and the sync, so
        // all of them use the changed order.
        currentOrder = (Order) result.get("serviceData");
        String msg = getString(R.string.msgChangeSuccess);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        refreshOrderItems();
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
    }

    @Override
    public void onTableListLoaded(Map<String, Object> result) {
        // The unchecked cast passes a null list on unchanged, and showTransferTable then falls
        // back to loading all tables.
        List<Table> tableList = (List<Table>) result.get("serviceData");
        showTransferTable(tableList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used. Any other result does nothing here after the parent
        // call.
        if (resultCode == RESULT_OK) {
            //get order data
            if (requestCode == 7) {
                // The returned order replaces currentOrder. This screen then finishes, and the
                // order screen is opened again with that order in the same isOrdered mode.
                currentOrder = data.getExtras().getParcelable("bundleOrder");
                finish();
                ActivityNavigator.startOrderActivity(this, currentOrder, isOrdered);
            } else if (requestCode == 6) {
                // The returned customer is added to customers and made the selected customer.
                Customer customer = data.getExtras().getParcelable("bundleCustomer");
                customers.add(customer);
                setCustomer(customers, customer);
            }
        }
    }

    @Override
    public void onSubmitOrder() {
        // print the ordered lines the kitchen lacks when the setting is on and kitchen printers
        // exist; held, voided and served lines are not printed again
        if (settings.isAutoPrintOrder() && !kitchenPrinters.isEmpty()) {
            ActivityNavigator.printOrderItems(this, currentOrder, getNewItems(), 4, false);
        }
        // After the optional print, all lines are synced before the screen leaves the order.
        ActivityNavigator.syncOrderItems(this, getAllItems());
        ActivityNavigator.exitOrder(this);
    }

    private void showTransferTable(List<Table> tableList) {
        // A null list triggers loadAllTables and returns without showing anything. An empty list
        // shows msgEmptyTable instead of a dialog.
        if (tableList == null) {
            menuData.loadAllTables();
            return;
        }
        if (tableList.size() == 0) {
            Toast.makeText(this, R.string.msgEmptyTable, Toast.LENGTH_LONG).show();
        } else {
            TableSelectDialog tableDialog = new TableSelectDialog(this, tableList, true);
            tableDialog.setTitle(R.string.titleSelectTransferTable);
            tableDialog.setOnPickListener(new ItemPickListener.PickCallback<Table>() {
                @Override
                public void onPick(Table item) {
                    // The picked table's id and name, and order type 0, are written onto
                    // currentOrder before orderHelper.transferToTable runs, so the order already
                    // points at the new table.
                    currentOrder.setTableId(item.getId());
                    currentOrder.setTableName(item.getName());
                    currentOrder.setOrderType(0);
                    orderHelper.transferToTable(item);
                }
            });
            tableDialog.show();
        }
    }

    @Override
    public void onWaiterNameChanged(Map<String, Object> result) {
        // The button text is taken from the returned order, not the old one, before the info is
        // redrawn.
        currentOrder = (Order) result.get("serviceData");
        changeWaiterButton.setText(currentOrder.getWaiterName());
        updateOrderInfo();
        String msg = getString(R.string.msgChangeSuccess);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOrderRefreshed(Map<String, Object> result) {
        // The returned order replaces currentOrder, and then both the info and the lines are
        // redrawn from it.
        currentOrder = (Order) result.get("serviceData");
        updateOrderInfo();
        refreshOrderItems();
    }

    @Override
    public void onOrderTableTransferred(Map<String, Object> result) {
        // The sync must run before currentOrder is replaced, so it sends the lines from before the
        // transfer.
        ActivityNavigator.syncOrderItems(this, currentOrder.getOrderItems());
        currentOrder = (Order) result.get("serviceData");
        Toast.makeText(this, R.string.msgTransferOrderSuccess, Toast.LENGTH_LONG).show();
        this.setTitle(currentOrder.getTableName());
        reloadOrderItems();
    }

    @Override
    public void onCombineOrdersLoaded(Map<String, Object> result) {
        // The type-2 filter below removes entries from this list, which is the one taken from the
        // result map.
        final List<Order> orderList = (List<Order>) result.get("serviceData");
        // Type-2 orders are filtered out before the empty check, so no empty dialog opens.
        for (Iterator<Order> iterator = orderList.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getOrderType() == 2) {
                iterator.remove();
            }
        }
        if (orderList.size() == 0) {
            MessageDialog messageDialog = new ErrorDialog(this);
            messageDialog.setMessage(R.string.empty);
            messageDialog.show();
        } else {
            OrderSelectDialog orderDialog = new OrderSelectDialog(this, orderList, true);
            orderDialog.setTitle(R.string.titleSelectOrder);
            orderDialog.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Order>() {
                @Override
                public void onSelect(Order targetOrder) {
                    // Each line of currentOrder loses its kitchen barcode, and the same line
                    // objects are then appended to targetOrder. currentOrder's totals are
                    // recomputed from an empty list, while the target's come from the merged list.
                    // The remark records the target's invoice number, and status 7 is set before
                    // both orders go to combineOrder.
                    for (OrderItem item : currentOrder.getOrderItems()) {
                        item.setKitchenBarcode("");
                    }
                    targetOrder.getOrderItems().addAll(currentOrder.getOrderItems());
                    OrderTotals.calculate(currentOrder, new ArrayList<>(0));
                    OrderTotals.calculate(targetOrder, targetOrder.getOrderItems());
                    currentOrder.setRemark(targetOrder.getInvoiceNum());
                    currentOrder.setStatus(7);
                    menuData.combineOrder(currentOrder, targetOrder, currentUser.getAccount());
                }
            });
            orderDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set up through setupContentView before currentOrder and settings are read
        // below.
        super.setupContentView(savedInstanceState, R.layout.activity_op_order_take);
        // All four conditions must hold: no customer name, id 0, order type 3 and askCustomer on.
        // So the customer chooser opens only for a new type-3 order.
        if (TextUtils.isEmpty(currentOrder.getCustomerName()) && currentOrder.getId() == 0
                && currentOrder.getOrderType() == 3 && settings.isAskCustomer()) {
            menuData.chooseCustomer();
        }
        // initMenuViews must come before updateOrderView, which reads the button fields that it
        // assigns.
        initMenuViews();
        updateOrderView();
    }
}
