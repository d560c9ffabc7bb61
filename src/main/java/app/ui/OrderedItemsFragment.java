/*
 * Shows the current order's line items in an expandable list above a collapsible totals footer,
 * and lets the user act on one selected item. Tapping a row stores it in selectedPosition and
 * selectedItem, then swaps the footer for an item menu whose buttons are filtered first by the
 * item's state and then by order-mode feature flags. Tapping the same row again brings the footer
 * back. Each item action edits the Order in memory, recomputes totals with OrderTotals.calculate,
 * and then hands the change to the MenuData controller. The public refresh entry points replace
 * the activity's current order and run resetMenu, refreshItemList and updateSummary to redraw from
 * it.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.OrderItemAdapter3;
import datetime.DateUtil;
import common.ErrorLogger;
import data.MenuData;
import app.ixvovex.dialog.BaseSelectDialog;
import app.ixvovex.dialog.BaseItemDialog;
import app.ixvovex.dialog.DiscountDialog;
import app.ixvovex.dialog.OrderSelectDialog;
import app.ixvovex.dialog.PriceInputDialog;
import app.ixvovex.dialog.VoidItemDialog;
import app.print.receipt.ErrorCodeParser;
import util.NumberFormatter;
import dialog.ConfirmDialog;
import dialog.ErrorDialog;
import dialog.MessageDialog;
import app.settings.AmountCalculator;
import app.settings.OrderItemUtil;
import helper.ActivityNavigator;
import helper.FeatureFlags;
import helper.ImagePickHandler;
import app.settings.OrderTotals;

import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.Note;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.OpOrderTakeActivity;
import com.dormevo.ixvovex.OpOrderTakeDeliveryActivity;
import com.dormevo.ixvovex.fragment.BaseOpOrderPaymentFragment;
import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This fragment shows the line items of order.
 */
public class OrderedItemsFragment extends BaseOpOrderPaymentFragment {

    /**
     * Rebuilt on every refreshItemList call while the cart has items, and null until the first
     * non-empty refresh. refreshIfLoaded uses that null as its test for whether the list has been
     * drawn yet.
     */
    private OrderItemAdapter3 itemAdapter;
    /**
     * Shown in place of the list when the activity's cart is empty.
     */
    private TextView emptyView;
    private TextView orderNumView;
    private TextView tableView;
    private ExpandableListView itemListView;
    private ImageView hideImageButton;
    private LinearLayout summaryLayout;
    private LinearLayout menuLayout;
    /**
     * Rows of the totals footer, each hidden by updateSummary while its amount is zero.
     * firstLayout, secondLayout and thirdLayout hold the three taxes, fourLayout the service fee,
     * sevenLayout the delivery fee, nineLayout the order discount and fiveLayout the rounding.
     */
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourLayout;
    private LinearLayout sevenLayout;
    private LinearLayout nineLayout;
    private LinearLayout fiveLayout;
    private LinearLayout processFeeLayout;
    private LinearLayout cashDiscountLayout;
    private LinearLayout minimumChargeLayout;
    private LinearLayout subtotalLayout;
    private LinearLayout summaryDetailLayout;
    private LinearLayout totalSummaryLayout;

    private TextView minimumChargeView;
    private TextView quantityView;
    private TextView subTotalView;
    private TextView roundingView;
    private TextView taxOneView;
    private TextView taxTwoView;
    private TextView taxThreeView;
    private TextView serviceView;
    private TextView discountView;
    private TextView deliveryFeeView;
    private TextView totalView;
    private TextView serviceNameView;
    private TextView discountNameView;
    private TextView processFeeNameView;
    private TextView processFeeView;
    private TextView cashDiscountView;
    private Button paymentButton;
    private Button addOrderButton;

    /**
     * Labels for the three tax rows, filled with the order's tax names through the
     * R.string.semicolon format.
     */
    private TextView taxOneNameView;
    private TextView taxTwoNameView;
    private TextView tax3NameView;

    // Menu button
    private Button reprintButton;
    private Button voidButton;
    private Button transferButton;
    private Button discountButton;
    private Button changePriceButton;
    private Button onTableButton;
    private Button duplicateButton;
    private Button deleteButton;

    // check if item price include tax.
    private boolean itemPriceIncludesTax;

    /**
     * Set in onAttach by casting the host. Every other method assumes it is non-null.
     */
    private OpOrderBaseActivity activity;

    /**
     * List scroll and expand state, captured when an item menu opens and reapplied after
     * refreshItemList installs a new adapter, so the rebuilt list returns to where it was. It is
     * never cleared, so the latest capture is reused on every later rebuild.
     */
    private Parcelable listState;
    /**
     * Taken from activity.getMenuData() in onActivityCreated. Every persisting call for an item or
     * order change goes through it, so it is null before that point.
     */
    private MenuData orderController;
    /**
     * Index of the selected group row, or -1 when no row is selected. It is exposed through
     * getSelectedPosition.
     */
    private int selectedPosition = -1;
    /**
     * The item the menu buttons act on. The onClick handlers dereference it without a null check,
     * so they rely on the menu being shown only while an item is selected.
     */
    private OrderItem selectedItem;

    /**
     * Switches the footer into item-menu mode for selectedItem, which must be non-null. Every item
     * button is first made visible and then hidden by rule, so later checks override earlier ones.
     * A gift hides price, discount and transfer; any nonzero discount hides change price; a void
     * item (status 1) hides every item action. For example, a non-void gift that carries a
     * discount keeps only on-table, void and, if it is printable, reprint. updateMenuVisibility
     * runs after this and can only hide more buttons.
     */
    private void updateItemMenu() {
        summaryLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        paymentButton.setVisibility(View.GONE);
        addOrderButton.setVisibility(View.GONE);
        reprintButton.setVisibility(View.VISIBLE);
        changePriceButton.setVisibility(View.VISIBLE);
        discountButton.setVisibility(View.VISIBLE);
        transferButton.setVisibility(View.VISIBLE);
        onTableButton.setVisibility(View.VISIBLE);
        voidButton.setVisibility(View.VISIBLE);

        // status 4: item is not on table
        if (selectedItem.getStatus() == 4) {
            // The label follows the item's current status, and onClick toggles the item between
            // status 4 and status 0.
            onTableButton.setText(getString(R.string.lbOrderItemNotOnTable));
        } else {
            onTableButton.setText(getString(R.string.lbOrderItemOnTable));
        }

        if (!selectedItem.isDiscountable()) {
            discountButton.setVisibility(View.GONE);
        }
        // Reprint needs printer ids recorded on the item and at least one printer in permissions.
        // Null or empty ids hide the button, because TextUtils.isEmpty treats both as empty.
        if (TextUtils.isEmpty(selectedItem.getPrinterIds()) || permissions.getPrinters().isEmpty()) {
            reprintButton.setVisibility(View.GONE);
        }
        if (selectedItem.isGift()) {
            changePriceButton.setVisibility(View.GONE);
            discountButton.setVisibility(View.GONE);
            transferButton.setVisibility(View.GONE);
        }
        if (selectedItem.getDiscountAmt() != 0) {
            changePriceButton.setVisibility(View.GONE);
        }
        // status 1: item is void
        if (selectedItem.getStatus() == 1) {
            changePriceButton.setVisibility(View.GONE);
            discountButton.setVisibility(View.GONE);
            transferButton.setVisibility(View.GONE);
            onTableButton.setVisibility(View.GONE);
            voidButton.setVisibility(View.GONE);
            reprintButton.setVisibility(View.GONE);
        }

        // Saved here so that the next refreshItemList, which replaces the adapter, can put the
        // list back at this position.
        listState = itemListView.onSaveInstanceState();
    }

    /**
     * Opens a price dialog. On a result, the new price replaces the old one and every discount
     * field on the item is cleared, which matches updateItemMenu hiding change price while a
     * discount exists. Totals for the whole order are recomputed before the controller is told, so
     * it receives amounts that already include the new price.
     */
    private void changeItemPrice(final Order order, final OrderItem item) {
        PriceInputDialog d = new PriceInputDialog(activity, item);
        d.setCallback(new BaseItemDialog.ItemResultCallback<Float>() {
            @Override
            public void onResult(Float price) {
                // set new price
                item.setPrice(price);

                // reset all the discount value
                item.setDiscountType(3);
                item.setDiscountAmt(0);
                item.setDiscountPercentage(0);
                item.setDiscountName("");

                // set order time to current date time
                item.setCurrentOrderTime(DateUtil.now());

                // calculate order
                OrderTotals.calculate(order, order.getOrderItems());
                // Runs only after OrderTotals.calculate. Swapping these two lines would hand the
                // controller stale order amounts.
                orderController.updateItemPrice(order, item);
            }
        });
        d.show();
    }

    /**
     * Voids part or all of an item. A clone with status 1 carries the voided quantity, while the
     * original keeps the remainder. Example: item qty 3, void 1 gives a clone with qty 1, the
     * original with qty 2, and the clone's remaining qty set to 2. Voiding all 3 leaves the
     * original at qty 0, so it is marked status 1 as well. The clone is made before the dialog
     * opens, so it reflects the item at that moment.
     */
    private void voidItem(final Order order, OrderItem item) {
        final OrderItem voidedItem = item.clone();
        List<Note> notes = orderController.getCancelReasons();
        VoidItemDialog d = new VoidItemDialog(activity, notes, voidedItem);
        d.setTitle(R.string.lbVoid);
        d.setCallback(new VoidItemDialog.VoidCallback() {
            @Override
            public void onVoid(String reason, double qty) {

                // The order id is set on the clone explicitly, and the cancel reason and quantity
                // come from the dialog.
                voidedItem.setOrderId(order.getId());
                voidedItem.setCancelReason(reason);
                voidedItem.setStatus(1);
                voidedItem.setQty(qty);
                // reset the discount value because it was copied from origin item
                voidedItem.setDiscountName("");
                voidedItem.setDiscountType(0);
                voidedItem.setDiscountAmt(0);
                voidedItem.setDiscountPercentage(0);

                // reset the original item's qty
                item.setQty(AmountCalculator.subtract(item.getQty(), voidedItem.getQty()));
                // set the remaining qty
                voidedItem.setRemainingQty(item.getQty());

                // The exact comparison with zero depends on AmountCalculator.subtract giving
                // exactly 0 when the whole quantity is voided.
                if (item.getQty() == 0) {
                    item.setStatus(1);
                }

                // set order time to current date time
                item.setCurrentOrderTime(DateUtil.now());

                // calculate order
                OrderTotals.calculate(order, order.getOrderItems());
                // Only the voided clone is passed to the controller. The original item is changed
                // in place and is not passed separately.
                orderController.voidItem(order, voidedItem);
            }
        });
        d.show();
    }

    /**
     * Asks for confirmation with the item name in quotes. Nothing changes unless onConfirm fires.
     * On confirm, the item is removed from the order's list, totals are recalculated without it,
     * the item is time-stamped and the delete is reported.
     */
    private void deleteItem(final Order order, final OrderItem item) {
        ConfirmDialog d = new ConfirmDialog(activity);
        d.setMessage(String
                .format(getString(R.string.dlgTitleConfirmDelete), "\"" + item.getItemName()
                        + "\""));
        d.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Removal comes before the recalculation so that the deleted item no longer counts
                // toward the order totals.
                OrderItemUtil.removeItem(order.getOrderItems(), item);
                // calculate order
                OrderTotals.calculate(order, order.getOrderItems());
                item.setCurrentOrderTime(DateUtil.now());
                orderController.deleteItem(order, item);
            }
        });
        d.show();
    }

    /**
     * The callback receives an item back from the dialog, and that returned item is the one
     * stamped and reported. Totals are recomputed first so they include whatever discount the
     * dialog applied.
     */
    private void applyDiscount(Order order, OrderItem item) {
        List<Discount> discounts = orderController.getDiscounts();
        DiscountDialog d = new DiscountDialog(activity, discounts, item);
        d.setTitle(R.string.titleDiscount);
        d.setCallback(new BaseItemDialog.ItemResultCallback<OrderItem>() {
            @Override
            public void onResult(OrderItem i) {
                OrderTotals.calculate(order, order.getOrderItems());
                i.setCurrentOrderTime(DateUtil.now());
                orderController.applyItemDiscount(order, i);
            }
        });
        d.show();
    }

    /**
     * Selecting a different row opens the menu for that row; tapping the row that is already
     * selected closes the menu and clears the selection. The adapter is notified in both branches
     * so rows redraw with the new selection. In the select branch, updateItemMenu must come before
     * updateMenuVisibility, because the latter only hides buttons.
     */
    private void toggleItemSelection(int pos, OrderItem item) {
        if (selectedPosition != pos) {
            selectedPosition = pos;
            selectedItem = item;
            updateItemMenu();
            updateMenuVisibility();
            itemAdapter.notifyDataSetChanged();
        } else {
            selectedPosition = -1;
            resetMenu();
            // Cleared after resetMenu, which does not read selectedItem.
            selectedItem = null;
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Update a summary footer.
     */
    private void updateSummary() {
        // Totals are recalculated from the activity's cart items rather than
        // order.getOrderItems(), so the footer reflects the cart. Each amount row below is shown
        // only when its value is nonzero.
        Order order = activity.getCurrentOrder();
        OrderTotals.calculate(order, activity.getCartItems());

        // show table name for table order
        String tableName = order.getTableName();
        if (!TextUtils.isEmpty(tableName)) {
            // Order type 0 gets a table prefix, and other types show the bare table name. When the
            // table name is empty, the view keeps its previous text.
            if (order.getOrderType() == 0) {
                tableName = getString(R.string.lbTableM) + " " + tableName;
            }
            tableView.setText(tableName);
        }

        // order number info
        String orderNum = order.getOrderNum();
        if (!TextUtils.isEmpty(orderNum)) {
            orderNum = getString(R.string.lbOrderNumM) + " " + orderNum;
            orderNumView.setText(orderNum);
            orderNumView.setVisibility(View.VISIBLE);
        } else {
            orderNumView.setVisibility(View.GONE);
        }

        // tax info
        // tax1
        if (order.getTax1Amt() != 0) {
            firstLayout.setVisibility(View.VISIBLE);
            // R.string.semicolon is a format string that takes the label name. The service,
            // discount and process-fee labels use the same pattern.
            taxOneNameView.setText(String.format(getString(R.string.semicolon),
                    order.getTax1Name()));
            taxOneView.setText(currencyFormatter.format(order.getTax1Amt()));
        } else {
            firstLayout.setVisibility(View.GONE);
        }
        // tax2
        if (order.getTax2Amt() != 0) {
            secondLayout.setVisibility(View.VISIBLE);
            taxTwoNameView.setText(String.format(getString(R.string.semicolon),
                    order.getTax2Name()));
            taxTwoView.setText(currencyFormatter.format(order.getTax2Amt()));
        } else {
            secondLayout.setVisibility(View.GONE);
        }
        // tax3
        if (order.getTax3Amt() != 0) {
            thirdLayout.setVisibility(View.VISIBLE);
            tax3NameView.setText(String.format(getString(R.string.semicolon),
                    order.getTax3Name()));
            taxThreeView.setText(currencyFormatter.format(order.getTax3Amt()));
        } else {
            thirdLayout.setVisibility(View.GONE);
        }

        // service info
        if (order.getServiceAmt() != 0) {
            fourLayout.setVisibility(View.VISIBLE);
            serviceView.setText(currencyFormatter.format(order.getServiceAmt()));
            if (!TextUtils.isEmpty(order.getServiceFeeName())) {
                serviceNameView.setText(String.format(getString(R.string.semicolon),
                        order.getServiceFeeName()));
            } else {
                // Falls back to a fixed service-fee label when the order has no service fee name.
                serviceNameView.setText(getString(R.string.lbServiceFeeM));
            }
        } else {
            fourLayout.setVisibility(View.GONE);
        }

        // discount info
        if (order.getDiscountAmt() != 0) {
            // The stored discount is negated for display. The cash discount row below gets its
            // minus sign by prefixing the string "-" instead.
            discountView.setText(currencyFormatter.format(-order.getDiscountAmt()));
            discountNameView.setText(String.format(getString(R.string.semicolon),
                    order.getDiscountReason()));
            nineLayout.setVisibility(View.VISIBLE);
        } else {
            nineLayout.setVisibility(View.GONE);
        }

        // delivery fee info
        if (order.getDeliveryFee() != 0) {
            deliveryFeeView.setText(currencyFormatter.format(order.getDeliveryFee()));
            sevenLayout.setVisibility(View.VISIBLE);
        } else {
            sevenLayout.setVisibility(View.GONE);
        }

        // processFee info
        if (order.getProcessFee() != 0 && appSettings.isProcessFeeEnabled()) {
            // The process fee row also needs the setting enabled, and it takes its label from the
            // settings rather than from the order.
            processFeeNameView.setText(String.format(getString(R.string.semicolon),
                    appSettings.getProcessFeeName()));
            processFeeView.setText(currencyFormatter.format(order.getProcessFee()));
            processFeeLayout.setVisibility(View.VISIBLE);
        } else {
            processFeeLayout.setVisibility(View.GONE);
        }

        // cash discount info
        if (order.getCashDiscount() != 0) {
            cashDiscountView.setText("-" + currencyFormatter.format(order.getCashDiscount()));
            cashDiscountLayout.setVisibility(View.VISIBLE);
        } else {
            cashDiscountLayout.setVisibility(View.GONE);
        }

        // rounding info
        if (order.getRounding() != 0) {
            roundingView.setText(currencyFormatter.format(order.getRounding()));
            fiveLayout.setVisibility(View.VISIBLE);
        } else {
            fiveLayout.setVisibility(View.GONE);
        }

        // minimum charge info
        if (order.getMinimumCharge() == 0) {
            minimumChargeLayout.setVisibility(View.GONE);
        } else {
            minimumChargeLayout.setVisibility(View.VISIBLE);
            minimumChargeView.setText(currencyFormatter.format(order.getMinimumCharge()));
        }

        // total quantity
        double totalQty = 0;
        // Sums the quantity of every non-void (status != 1) cart item, keeping fractions. Example:
        // quantities 1 and 2.5 plus a void item of 3 give 3.5, which is passed with 2 to
        // NumberFormatter.
        for (OrderItem i : activity.getCartItems()) {
            if (i.getStatus() != 1) {
                totalQty += i.getQty();
            }
        }
        quantityView.setText(NumberFormatter.format(totalQty, 2));

        // subtotal and total info
        if (order.getDiscountAmt() != 0
                || order.getServiceAmt() != 0
                || order.getDeliveryFee() != 0
                || order.getRounding() != 0
                || order.getMinimumCharge() != 0
                || !itemPriceIncludesTax && (order.getTax1Amt() != 0
                || order.getTax2Amt() != 0 || order.getTax3Amt() != 0)) {
            // The subtotal row appears when any of the following is nonzero: order discount,
            // service, delivery fee, rounding, minimum charge, or any tax while item prices do not
            // include tax. Process fee and cash discount are not part of this test.
            subtotalLayout.setVisibility(View.VISIBLE);
            subTotalView.setText(currencyFormatter.format(order.getSubTotal()));
        } else {
            subtotalLayout.setVisibility(View.GONE);
        }

        //total
        totalView.setText(currencyFormatter.format(order.getAmount()));

        // Reapplies the collapse state and the order-info flag after each summary redraw.
        updateSummaryToggle();
    }

    /**
     * Returns the footer to summary mode and clears the selection index, leaving selectedItem as
     * it is. Payment and add-order are only made visible here, never hidden, so each stays hidden
     * if it was hidden elsewhere and its condition is false. Add order needs an unlocked order
     * that already has a positive id.
     */
    private void resetMenu() {
        selectedPosition = -1;

        // 12: payment button
        if (FeatureFlags.isEnabled(activity.getOrderMode(), 12)) {
            paymentButton.setVisibility(View.VISIBLE);
        }
        if (!activity.isOrderLocked() && activity.getCurrentOrder().getId() > 0) {
            addOrderButton.setVisibility(View.VISIBLE);
        }

        summaryLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Shows or collapses the detail rows according to the saved preference and swaps the toggle
     * icon to match. Flag 17 decides whether the total summary block is shown at all for the
     * current order mode.
     */
    private void updateSummaryToggle() {
        if (!appSettings.isHideOrderInfo()) {
            hideImageButton.setImageDrawable(resourceUtil.getDrawable(R.drawable.ic_order_down));
            summaryDetailLayout.setVisibility(View.VISIBLE);
        } else {
            hideImageButton.setImageDrawable(resourceUtil.getDrawable(R.drawable.ic_order_up));
            summaryDetailLayout.setVisibility(View.GONE);
        }

        // 17: order info
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 17)) {
            totalSummaryLayout.setVisibility(View.GONE);
        } else {
            totalSummaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh ordered meal items.
     */
    private void refreshItemList() {

        // With items in the cart, a new OrderItemAdapter3 is built over the live cart list and the
        // click listeners are registered again. Every group is then expanded so its child rows
        // show, and listState is restored. With an empty cart, only the empty view shows, and any
        // old adapter stays on the hidden list.
        int size = activity.getCartItems().size();
        if (size > 0) {

            emptyView.setVisibility(View.GONE);
            itemListView.setVisibility(View.VISIBLE);
            itemAdapter = new OrderItemAdapter3(activity, this, activity.getCartItems());
            itemListView.setAdapter(itemAdapter);
            itemListView.setGroupIndicator(null);
            itemListView.setChildIndicator(null);
            itemListView.setDividerHeight(0);
            itemListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view,
                                            final int groupPosition, long id) {
                    // Group taps on void items (status 1) are ignored. Returning true consumes the
                    // tap, so the list never collapses or expands a group on its own.
                    OrderItem item = activity.getCartItems().get(groupPosition);
                    if (item.getStatus() != 1) {
                        toggleItemSelection(groupPosition, item);
                    }
                    return true;
                }
            });
            itemListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            final int groupPosition, int childPosition, long id) {
                    // A child tap selects a non-void item, and also a void item whose printer ids
                    // are neither empty nor "0". Returning true consumes the tap in every case.
                    OrderItem item = activity.getCartItems().get(groupPosition);

                    // no need toggle when item is void and not print before
                    if (item.getStatus() != 1 ||
                            (!TextUtils.isEmpty(item.getPrinterIds()) && !item.getPrinterIds().equals("0"))) {
                        toggleItemSelection(groupPosition, item);
                    }

                    return true;
                }
            });
            // Expands every group by index, using the same cart list the adapter was given.
            for (int i = 0; i < activity.getCartItems().size(); i++) {
                itemListView.expandGroup(i);
            }
            if (listState != null) {
                itemListView.onRestoreInstanceState(listState);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides buttons. Each menu action is tied to an order-mode flag: 8 reprint, 5 void, 11
     * transfer, 6 discount, 1 change price and 12 payment. Order modes 2 and 7 also hide the
     * on-table button. Because this method never shows a button, it must run after updateItemMenu
     * to have any effect.
     */
    private void updateMenuVisibility() {
        // hide the menu buttons not enabled for the current order mode
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 8)) {
            reprintButton.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 5)) {
            voidButton.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 11)) {
            transferButton.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 6)) {
            discountButton.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 1)) {
            changePriceButton.setVisibility(View.GONE);
        }
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 12)) {
            paymentButton.setVisibility(View.GONE);
        }
        if (activity.getOrderMode() == 2 || activity.getOrderMode() == 7) {
            onTableButton.setVisibility(View.GONE);
        }
    }

    /**
     * When selected items is changed to another order,
     * it would reset the selected items and then update order.
     *
     * @param order         the target order
     * @param transferItems transfer item list
     */
    public void applyOrderChange(Order order, List<OrderItem> transferItems) {
        // Redraws from the target order, then sends the transferred items to print. A print
        // failure is turned into a message id by ErrorCodeParser and shown as a toast, but it does
        // not stop the sync, the empty check or the success toast. A msgCode of 0 shows nothing.
        activity.setCurrentOrder(order);
        resetMenu();

        refreshItemList();
        updateSummary();
        // send the moved item to kitchen
        int msgCode = 0;
        try {
            // The arguments 5 and false are passed unchanged to printOrderItems.
            // addItemFromService passes the same values.
            ActivityNavigator.printOrderItems(activity, order, transferItems, 5, false);
        } catch (Exception e) {
            msgCode = ErrorCodeParser.parse(e);
            ErrorLogger.log(e);
        }
        if (msgCode != 0) {
            Toast.makeText(activity, msgCode, Toast.LENGTH_LONG).show();
        }
        // update order items
        ActivityNavigator.syncOrderItems(activity, transferItems);

        // if no items left, close
        if (order.getOrderItems().size() == 0) {
            // With no items left, the activity is asked to close, and the success toast below is
            // still shown.
            ActivityNavigator.closeIfEmpty(activity);
        }
        Toast.makeText(activity, getString(R.string.msgChangeSuccess), Toast.LENGTH_LONG).show();
    }

    /**
     * The map must hold an Order under "serviceData", or the cast fails with ClassCastException.
     * The redraw matches refreshOrderFromService.
     */
    public void onServiceDataUpdated(Map<String, Object> data) {
        Order order = (Order) data.get("serviceData");
        activity.setCurrentOrder(order);
        resetMenu();
        refreshItemList();
        updateSummary();
    }

    /**
     * Follows the same flow as applyOrderChange without printing: redraw, sync the given items,
     * close if the order is empty, then confirm with a toast.
     */
    public void refreshAfterChange(Order order, List<OrderItem> transferItems) {
        activity.setCurrentOrder(order);
        resetMenu();

        refreshItemList();
        updateSummary();

        // update order items
        ActivityNavigator.syncOrderItems(activity, transferItems);

        // if no items left, close
        if (order.getOrderItems().size() == 0) {
            ActivityNavigator.closeIfEmpty(activity);
        }
        Toast.makeText(activity, getString(R.string.msgChangeSuccess), Toast.LENGTH_LONG).show();
    }

    /**
     * Wraps the single item in a list so it can use the batch print and sync calls. Printing
     * happens only when auto print is on, while the sync, the empty check and the toast run in
     * every case.
     */
    public void addItemFromService(Map<String, Object> data, OrderItem item) {
        Order order = (Order) data.get("serviceData");
        activity.setCurrentOrder(order);
        resetMenu();

        refreshItemList();
        updateSummary();

        List<OrderItem> items = new ArrayList<>();
        items.add(item);

        // send the moved item to kitchen
        if (appSettings.isAutoPrintOrder()) {
            int msgCode = 0;
            try {
                ActivityNavigator.printOrderItems(activity, order, items, 5, false);
            } catch (Exception e) {
                msgCode = ErrorCodeParser.parse(e);
                ErrorLogger.log(e);
            }
            if (msgCode != 0) {
                Toast.makeText(activity, msgCode, Toast.LENGTH_LONG).show();
            }
        }
        // update order items
        ActivityNavigator.syncOrderItems(activity, items);

        // if no items left, close
        if (order.getOrderItems().size() == 0) {
            ActivityNavigator.closeIfEmpty(activity);
        }
        Toast.makeText(activity, getString(R.string.msgChangeSuccess), Toast.LENGTH_LONG).show();
    }

    /**
     * Offers the orders returned by the service as targets for moving the item, after filtering by
     * order type. From a type-2 order, only type-2 targets remain; from type 0 or 3, type-2
     * targets are removed; any other type keeps every target. Example: a current type-0 order with
     * targets of types 0, 2 and 3 leaves the 0 and 3 targets. If nothing remains, an error dialog
     * appears instead of the picker.
     */
    public void transferItemToOrder(Map<String, Object> data, final OrderItem item) {

        // Unchecked cast. The list is pruned in place through its iterator, so the list stored in
        // data is changed as well.
        List<Order> orders = (List<Order>) data.get("serviceData");
        final Order currentOrder = activity.getCurrentOrder();
        int currentOrderType = currentOrder.getOrderType();

        //filter out order that cannot move to
        Iterator<Order> serviceOrderIterator = orders.iterator();
        while (serviceOrderIterator.hasNext()) {
            Order serviceOrder = serviceOrderIterator.next();
            // The two conditions exclude each other, so remove is called at most once per element,
            // as Iterator.remove requires.
            if (currentOrderType == 2 && serviceOrder.getOrderType() != 2) {
                serviceOrderIterator.remove();
            }
            if ((currentOrderType == 0 || currentOrderType == 3) && serviceOrder.getOrderType() == 2) {
                serviceOrderIterator.remove();
            }
        }

        if (orders.isEmpty()) {
            MessageDialog errorDialog = new ErrorDialog(activity);
            errorDialog.setMessage(R.string.errorEmptyOrder);
            errorDialog.show();
        } else {
            OrderSelectDialog d = new OrderSelectDialog(activity, orders, false);
            d.setTitle(getString(R.string.titleSelectOrder));

            d.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Order>() {
                @Override
                public void onSelect(Order targetOrder) {

                    // The kitchen barcode is cleared before the same item object is appended to
                    // the target order's list.
                    item.setKitchenBarcode("");
                    //add to target order
                    targetOrder.getOrderItems().add(item);
                    //remove from current order
                    OrderItemUtil.removeItem(currentOrder.getOrderItems(), item);

                    // calculate both orders
                    OrderTotals.calculate(targetOrder, targetOrder.getOrderItems());
                    OrderTotals.calculate(currentOrder, currentOrder.getOrderItems());
                    // Both orders are recalculated before this call, and the controller receives
                    // the target order, the moved item and the source order together.
                    orderController.moveItem(targetOrder, item, currentOrder);
                }
            });
            d.show();
        }

    }


    /**
     * Runs after onAttach and onCreateView, so activity and the views are set. The controller and
     * the tax setting are read before the first draw, because updateSummary reads
     * itemPriceIncludesTax. If the order is not locked and the host is either take activity,
     * editing is turned off. The first draw then resets the menu, fills the list and fills the
     * summary.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderController = activity.getMenuData();

        itemPriceIncludesTax = appConfig.isItemPriceIncludeTax();

        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 12)) {
            paymentButton.setVisibility(View.GONE);
        }

        if (!activity.isOrderLocked()) {
            if (activity instanceof OpOrderTakeActivity) {
                activity.setAllowEdit(false);
            } else if (activity instanceof OpOrderTakeDeliveryActivity) {
                activity.setAllowEdit(false);
            }
        }

        resetMenu();
        refreshItemList();
        summaryLayout.setVisibility(View.VISIBLE);
        updateSummary();

    }

    /**
     * Casts the host to OpOrderBaseActivity, and a host of any other type throws
     * ClassCastException. The lifecycle runs this before onCreateView, which calls
     * activity.getOrderMode.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (OpOrderBaseActivity) activity;
    }

    /**
     * Dispatches by comparing the clicked view with each stored button, after the base class has
     * handled the click. Item edits report through orderController; among the item actions, only
     * reprint resets the menu here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == reprintButton) {
            // Checks the activity's printer list, while updateItemMenu checked
            // permissions.getPrinters(). If either list is empty, no reprint happens.
            if (!activity.getPrinters().isEmpty()) {
                List<OrderItem> items = new ArrayList<>();
                items.add(selectedItem);
                activity.printOrderItems(activity.getCurrentOrder(), items, true);
                resetMenu();
            } else {
                Toast.makeText(activity, R.string.msgNoItemPrinter, Toast.LENGTH_LONG)
                        .show();
            }


        } else if (view == voidButton) {
            voidItem(activity.getCurrentOrder(), selectedItem);
        } else if (view == transferButton) {
            // Passes only the order id and the item, and makes no local change.
            orderController.transferOrderItem(activity.getCurrentOrder().getId(), selectedItem);
        } else if (view == discountButton) {
            applyDiscount(activity.getCurrentOrder(), selectedItem);
        } else if (view == changePriceButton) {
            changeItemPrice(activity.getCurrentOrder(), selectedItem);
        } else if (view == onTableButton) {
            // Any status other than 4 becomes 4, and status 4 goes back to 0. Both branches
            // refresh the order time and send a one-item list to the controller.
            if (selectedItem.getStatus() != 4) {
                selectedItem.setStatus(4);
                selectedItem.setOrderTime(DateUtil.getCurrentTime());
                List<OrderItem> items = new ArrayList<>();
                items.add(selectedItem);
                orderController.updateItemStatus(activity.getCurrentOrder(), items);
            } else {
                selectedItem.setStatus(0);
                selectedItem.setOrderTime(DateUtil.getCurrentTime());
                List<OrderItem> items = new ArrayList<>();
                items.add(selectedItem);
                orderController.updateItemStatus(activity.getCurrentOrder(), items);
            }
        } else if (view == deleteButton) {
            deleteItem(activity.getCurrentOrder(), selectedItem);
        } else if (view == duplicateButton) {
            // The duplicate is cloned from the selected item and passed on without further
            // changes.
            OrderItem duplicateOrderItem = selectedItem.clone();
            orderController.duplicateItem(duplicateOrderItem);
        } else if (view == paymentButton) {
            // Payment checks the order's own item list, not the cart items.
            if (activity.getCurrentOrder().getOrderItems().size() > 0) {
                ActivityNavigator.navigateToPayment(activity, activity.getCurrentOrder());
            } else {
                Toast.makeText(activity, R.string.msgNoOrderingItem, Toast.LENGTH_LONG).show();
            }
        } else if (view == addOrderButton) {
            activity.addOrder();
        } else if (view == hideImageButton) {
            // save the hiding mode.
            appSettings.putBoolean("prefIsHideOrderInfo", !appSettings.isHideOrderInfo());
            // Redraws the collapse state right after the preference write.
            updateSummaryToggle();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call the super method.
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, binds every view used by the other methods and routes all buttons
        // to onClick. The delete button starts hidden.
        View view = inflater.inflate(R.layout.fragment_op_ordered, container, false);

        emptyView = view.findViewById(R.id.emptyView);
        itemListView = view.findViewById(R.id.expandableListView);
        hideImageButton = view.findViewById(R.id.imgBtHide);
        hideImageButton.setOnClickListener(this);

        paymentButton = view.findViewById(R.id.btnPayment);
        paymentButton.setOnClickListener(this);
        addOrderButton = view.findViewById(R.id.btnAddOrder);
        addOrderButton.setOnClickListener(this);

        summaryLayout = view.findViewById(R.id.summaryLayout);
        menuLayout = view.findViewById(R.id.menuLayout);

        firstLayout = view.findViewById(R.id.layoutFirst);
        secondLayout = view.findViewById(R.id.layoutSecond);
        thirdLayout = view.findViewById(R.id.layoutThird);
        fourLayout = view.findViewById(R.id.layoutFour);
        sevenLayout = view.findViewById(R.id.layoutSeven);
        nineLayout = view.findViewById(R.id.layoutNine);
        fiveLayout = view.findViewById(R.id.layoutFive);
        processFeeLayout = view.findViewById(R.id.layoutProcessFee);
        cashDiscountLayout = view.findViewById(R.id.layoutCashDiscount);
        subtotalLayout = view.findViewById(R.id.llSubtotal);

        quantityView = view.findViewById(R.id.tvQuantity);
        subTotalView = view.findViewById(R.id.tvSubTotal);
        roundingView = view.findViewById(R.id.tvRounding);
        taxOneView = view.findViewById(R.id.tvTax1);
        taxTwoView = view.findViewById(R.id.tvTax2);
        taxThreeView = view.findViewById(R.id.tvTax3);
        taxOneNameView = view.findViewById(R.id.tvTax1Name);
        taxTwoNameView = view.findViewById(R.id.tvTax2Name);
        tax3NameView = view.findViewById(R.id.tvTax3Name);
        serviceView = view.findViewById(R.id.tvService);
        discountView = view.findViewById(R.id.tvDiscount);
        deliveryFeeView = view.findViewById(R.id.tvDeliveryFee);
        serviceNameView = view.findViewById(R.id.tvServiceName);
        discountNameView = view.findViewById(R.id.tvDiscountName);
        processFeeNameView = view.findViewById(R.id.tvProcessFeeName);
        processFeeView = view.findViewById(R.id.tvProcessFee);
        cashDiscountView = view.findViewById(R.id.tvCashDiscount);
        summaryDetailLayout = view.findViewById(R.id.layoutSummary);
        totalSummaryLayout = view.findViewById(R.id.layoutTotalSummary);
        totalView = view.findViewById(R.id.tvTotal);
        minimumChargeView = view.findViewById(R.id.tvMinimumCharge);
        minimumChargeLayout = view.findViewById(R.id.layoutMinimumCharge);
        tableView = view.findViewById(R.id.tvTable);
        orderNumView = view.findViewById(R.id.tvOrderNum);

        reprintButton = view.findViewById(R.id.menuReprintOrderItem);
        voidButton = view.findViewById(R.id.menuVoidOrderItem);
        transferButton = view.findViewById(R.id.menuTransferOrderItem);
        discountButton = view.findViewById(R.id.menuItemDiscount);
        changePriceButton = view.findViewById(R.id.menuChangeItemPrice);
        onTableButton = view.findViewById(R.id.menuOrderItemOnTable);
        duplicateButton = view.findViewById(R.id.menuDuplicate);
        deleteButton = view.findViewById(R.id.menuDelete);
        reprintButton.setOnClickListener(this);
        voidButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        changePriceButton.setOnClickListener(this);
        onTableButton.setOnClickListener(this);
        duplicateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);

        // When flag 17 is off, the detail summary and its toggle are hidden at creation.
        if (!FeatureFlags.isEnabled(activity.getOrderMode(), 17)) {
            view.findViewById(R.id.layoutSummary).setVisibility(View.GONE);
            hideImageButton.setVisibility(View.GONE);
        }

        return view;
    }

    public void refreshOrderFromService(Map<String, Object> data) {
        // The map must hold an Order under "serviceData". The redraw matches onServiceDataUpdated.
        Order order = (Order) data.get("serviceData");
        activity.setCurrentOrder(order);
        resetMenu();
        refreshItemList();
        updateSummary();
    }

    public int getSelectedPosition() {
        // Returns -1 when no row is selected.
        return selectedPosition;
    }

    /**
     * Totals are recomputed from the cart items before the payment is built, so the payment uses
     * current amounts. The controller then receives the order, the payment and the cart items.
     */
    public void payOrder(Order order) {
        // calculate order
        OrderTotals.calculate(order, activity.getCartItems());
        // create payment
        OrderPayment orderPayment = ImagePickHandler.createPayment(order, activity.getPaymentList());
        orderController.payOrder(order, orderPayment, activity.getCartItems());
    }

    public void reloadOrder() {
        // Asks the controller to load the current order by id, and no redraw happens here.
        orderController.loadOrder(activity.getCurrentOrder().getId());
    }

    public void refreshIfLoaded() {
        // Does nothing until refreshItemList has built an adapter, that is, until a non-empty cart
        // has been shown. Unlike the other refresh paths, the summary is redrawn here before the
        // list is rebuilt.
        if (itemAdapter != null) {
            updateSummary();
            refreshItemList();
            resetMenu();
        }
    }
}
