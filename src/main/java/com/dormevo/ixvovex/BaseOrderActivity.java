package com.dormevo.ixvovex;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.fragment.BaseOrderTakeFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;

import java.util.List;
import java.util.Map;

import app.ixvovex.dialog.SplitOrderDialog;
import app.settings.OrderTotals;
import helper.ActivityNavigator;

/**
 * Base of the take-order screens: the order screens' base under the names these screens call it by.
 */
public class BaseOrderActivity extends OpOrderBaseActivity {

    protected void initContentView(Bundle savedInstanceState, int layout) {
        setupContentView(savedInstanceState, layout);
    }

    /** Key of the per-order-type function switches. */
    protected int getRole() {
        return getCurrentOrderType();
    }

    /** Redraws the screen for the order. */
    protected void reloadOrder() {
        updateOrderInfo();
        reloadOrderItems();
    }

    protected void onItemsCleared() {
        onOrderingCleared();
    }

    protected boolean canChangeCustomer() {
        return canChooseCustomer();
    }

    protected void selectCustomer(List<Customer> customers, Customer customer) {
        setCustomer(customers, customer);
    }

    protected void changePersonNum() {
        showPersonNumDialog();
    }

    protected void showKeepDialog() {
        confirmKeepOrder();
    }

    /** The item search of the item picking. */
    protected void showSearch(View anchor) {
        Fragment items = getSupportFragmentManager().findFragmentById(R.id.itemFragment);
        if (items instanceof BaseOrderTakeFragment) {
            ((BaseOrderTakeFragment) items).showSearchPopup(anchor);
        }
    }

    protected void goBack() {
        onHomeSelected();
    }

    /** Menu items the screens leave to the base. */
    protected void handleCommonMenuItem(MenuItem item) {
        if (item.getItemId() == R.id.menuQuickPay) {
            if (getAllItems().isEmpty()) {
                showMessage(R.string.msgOrderEmpty);
            } else {
                orderHelper.payExactly(currentOrder);
            }
        }
    }

    /** The customer of the order changed. */
    protected void refreshCustomerButton() {
    }

    protected void refreshCustomerInfo() {
    }

    @Override
    protected void updateCustomerInfo() {
        refreshCustomerButton();
        refreshCustomerInfo();
        refreshCustomerView();
    }

    protected void refreshCustomerView() {
    }

    /** The order with its lines being ordered goes to payment. */
    protected void pay() {
        if (getAllItems().isEmpty()) {
            showMessage(R.string.msgOrderEmpty);
        } else {
            ActivityNavigator.navigateToPayment(this, orderWithLines());
        }
    }

    /** The order with its lines being ordered is split. */
    protected void split() {
        if (getAllItems().isEmpty()) {
            showMessage(R.string.msgOrderEmpty);
        } else {
            ActivityNavigator.startSplitOrder(this, orderWithLines());
        }
    }

    private Order orderWithLines() {
        currentOrder.getOrderItems().addAll(getOrderingItems());
        getOrderingItems().clear();
        OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
        return currentOrder;
    }

    /** The tables loaded for a transfer. */
    public void showTransferTableDialog(Map<String, Object> result) {
    }

    public void onOrderUpdated(Map<String, Object> response) {
    }

    public void onOrderChangeSaved(Map<String, Object> response) {
    }

    @Override
    public void onOrderRefreshed(Map<String, Object> result) {
        super.onOrderRefreshed(result);
        onOrderUpdated(result);
    }

    public void onTransferOrderSuccess(Map<String, Object> response) {
    }

    public void onOrdersLoaded(Map<String, Object> response) {
    }

    public void onTablesLoaded(Map<String, Object> response) {
        showTransferTableDialog(response);
    }

    public void onSplitOrdersLoaded(Map<String, Object> response, SplitOrderDialog dialog, boolean isPrint) {
    }

    public void onWaiterChangeSuccess(Map<String, Object> response) {
        onOrderChangeSaved(response);
    }

    public void onWaiterChanged(Map<String, Object> response) {
    }

    public void onOrderPrinted() {
    }

    @Override
    public void onSplitOrderSucceeded(Map<String, Object> result, SplitOrderDialog splitDialog, boolean isJustSplitList) {
        onSplitOrdersLoaded(result, splitDialog, isJustSplitList);
    }

    @Override
    public void onTableListLoaded(Map<String, Object> result) {
        onTablesLoaded(result);
    }

    @Override
    public void onOrderTableTransferred(Map<String, Object> result) {
        onOrderTransferred(result);
    }

    @Override
    public void onCombineOrdersLoaded(Map<String, Object> result) {
        onOrdersLoaded(result);
    }

    @Override
    public void onWaiterNameChanged(Map<String, Object> result) {
        onWaiterChanged(result);
    }

    @Override
    public void onOrderChanged(Map<String, Object> result) {
        onWaiterChangeSuccess(result);
    }

    @Override
    public void onSubmitOrder() {
        onOrderPrinted();
    }
}
