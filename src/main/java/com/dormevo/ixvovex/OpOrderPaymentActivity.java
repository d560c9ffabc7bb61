/*
 * Runs the payment screen for one order passed in the launching intent under "bundleOrder". The
 * activity keeps two copies: `order` is edited by dialogs and fragments, and `originalOrder` is a
 * clone that is retaken whenever the presenter hands back a fresh order, and is the one returned
 * when leaving. Toolbar buttons and the overflow popup open dialogs that change the order. Most of
 * these handlers recalculate totals with OrderCalculator, then either refresh the summary locally
 * or send the order to the presenter; the presenter answers through the public callbacks, which
 * replace both copies and redraw. onCreate must run initOrder, bindViews, initButtonVisibility,
 * presenter loading and setupFragments in that order, because each step reads state set by the one
 * before.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ixvovex.dialog.BaseDetailDialog;
import app.ixvovex.dialog.BaseSelectDialog;
import dialog.CustomerSelectDialog;
import dialog.DeliveryFeeDialog;
import k1.DialogCallbacks;
import dialog.DiscountDialog;
import dialog.GiftCardDialog;
import dialog.GiftCardListDialog;
import dialog.GiftCardPaymentDialog;
import dialog.GiftCardTopUpDialog;
import dialog.GratuityDialog;
import dialog.InvoiceCustomerIdDialog;
import dialog.InvoiceCustomerToolIdDialog;
import dialog.OrderPaymentListDialog;
import app.ixvovex.dialog.PickerBaseDialog;
import dialog.ReceiptNoteDialog;
import dialog.ServiceChargeDialog;

import app.settings.AmountCalculator;
import core.OrderItemComparator;
import app.settings.OrderItemUtil;
import app.settings.OrderTotals;

import com.dormevo.ixvovex.fragment.OpOrderDetailFragment;

import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.CashInOut;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.ServiceFee;
import com.dormevo.ixvovex.fragment.OpOrderPaymentPayFragment;
import com.dormevo.ixvovex.server.R;

import presenter.OpOrderPaymentPresenter;

import helper.ActivityNavigator;
import helper.FeatureFlags;
import helper.ImagePickHandler;
import util.MenuActionListener;
import util.OrderCalculator;
import util.ReceiptPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import choice.ChoiceBaseDialog;
import choice.ChoiceDialog;
import dialog.ErrorDialog;
import dialog.MessageDialog;

import w1.AsyncJob;

import datetime.DateUtil;

import z1.CashDrawerOpener;
import z1.GiftCardLogPrinter;

/**
 * Payment Activity.
 */
public class OpOrderPaymentActivity extends BaseActivity<OpOrderPaymentActivity, OpOrderPaymentPresenter>
        implements OpOrderPaymentPresenter.Screen, OpOrderPaymentPayFragment.Host {

    /**
     * All toolbar buttons use this activity as their click listener, and onClick tells them apart
     * by identity. Visibility is first set in bindViews, initButtonVisibility and onCreate, and
     * later code only hides them, apart from undoPaymentButton in resetOrder and the two invoice
     * buttons.
     */
    private ImageButton backButton;
    private Button surchargeButton;
    private Button splitButton;
    private Button gratuityButton;
    private Button payLaterButton;
    private Button taxButton;
    private Button discountButton;
    private Button addNoteButton;
    private Button emailButton;
    private Button minimumChargeButton;
    private Button deliveryFeeButton;
    private Button undoPaymentButton;
    private Button invoiceCustomerIdButton;
    private Button invoiceCustomerToolIdButton;
    private ImageButton moreButton;

    /**
     * Working copy of the order that dialogs mutate in place; it is replaced wholesale whenever a
     * presenter callback delivers a new order.
     */
    private Order order;
    /**
     * Snapshot cloned from `order` at each replacement. It is what onBackPressed returns, and it
     * supplies the goActivityNumber in onActivityResult and the earlier payments for gift card
     * balances on status 1 orders.
     */
    private Order originalOrder;

    /**
     * Assigned only in onAttachFragment once the pay fragment attaches after the commit in
     * setupFragments; refreshSummary, showCustomerInfo and showGratuityDialog dereference it.
     */
    private OpOrderPaymentPayFragment summaryFragment;

    private FragmentManager fragmentManager;
    /**
     * Built in initOrder with a "no surcharge" entry at index 0, followed by the fees from
     * permissionManager.
     */
    private List<ServiceFee> serviceFees;
    /**
     * Filled from the presenter after load in onCreate, with an empty Discount inserted at index 0
     * before it reaches DiscountDialog.
     */
    private List<Discount> discounts;
    private boolean memberPriceEnabled;
    /**
     * True only when the inflated layout has a visible leftFragment container; it decides whether
     * the detail fragment is added and which buttons go into the overflow menu.
     */
    private boolean twoPane;
    private boolean paymentInProgress = false;

    /**
     * Read once in onCreate; its id goes to presenter.load and its enable flag gates the drawer
     * and printing jobs in saveGiftCardLog.
     */
    private POSPrinterSetting printerSetting;
    /**
     * Set through setCustomers; onActivityResult request 6 appends a newly created customer to
     * this list.
     */
    private List<Customer> customers;
    /**
     * Set through setCashCloseOut; its id is given to GiftCardDialog and to the cash entry built
     * for a top-up, so it must be set before either path runs.
     */
    private CashCloseOut cashCloseOut;

    @Override
    protected OpOrderPaymentPresenter createPresenter() {
        // The presenter receives this activity as its Screen, and its results come back through
        // the public callback methods below.
        return new OpOrderPaymentPresenter(this);
    }

    /**
     * Reads invoice ids from `order`, so it must run after the order is read from the intent and
     * after initOrder.
     */
    private void bindViews() {
        backButton = findViewById(R.id.menu_back);
        splitButton = findViewById(R.id.menu_split);
        surchargeButton = findViewById(R.id.menu_subcharge);
        gratuityButton = findViewById(R.id.menu_gratuity);
        undoPaymentButton = findViewById(R.id.menu_undoPayment);
        deliveryFeeButton = findViewById(R.id.menu_delivery_fee);
        payLaterButton = findViewById(R.id.menu_payLater);
        taxButton = findViewById(R.id.menu_tax);
        discountButton = findViewById(R.id.menu_discount);
        minimumChargeButton = findViewById(R.id.menu_minimum_charge);
        addNoteButton = findViewById(R.id.menu_addNote);
        emailButton = findViewById(R.id.menu_email);
        moreButton = findViewById(R.id.menu_more);
        invoiceCustomerIdButton = findViewById(R.id.btnEInvoiceCustomerId);
        invoiceCustomerToolIdButton = findViewById(R.id.btnEinvoiceCustomerToolId);

        backButton.setOnClickListener(this);
        splitButton.setOnClickListener(this);
        surchargeButton.setOnClickListener(this);
        undoPaymentButton.setOnClickListener(this);
        deliveryFeeButton.setOnClickListener(this);
        gratuityButton.setOnClickListener(this);
        payLaterButton.setOnClickListener(this);
        taxButton.setOnClickListener(this);
        minimumChargeButton.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        addNoteButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        invoiceCustomerIdButton.setOnClickListener(this);
        invoiceCustomerToolIdButton.setOnClickListener(this);

        // Each invoice button starts shown unless the order holds the other id; each dialog hides
        // the other button when it sets a value and shows it again when it is cleared.
        invoiceCustomerIdButton.setVisibility(TextUtils.isEmpty(order.getInvoiceCustomerToolId()) ? View.VISIBLE : View.GONE);
        invoiceCustomerToolIdButton.setVisibility(TextUtils.isEmpty(order.getInvoiceCustomerId()) ? View.VISIBLE : View.GONE);
    }

    private void initOrder() {
        // The cashier name is overwritten with the logged-in account every time the screen opens,
        // whoever created the order.
        order.setCashierName(loginUser.getAccount());
        // Orders with status 1 keep their stored end time; any other status is stamped with the
        // current time.
        if (order.getStatus() != 1) {
            order.setEndTime(DateUtil.now());
        }

        serviceFees = new ArrayList<>();
        // Inserted at index 0 so the first choice in ServiceChargeDialog is always the "no
        // surcharge" option, ahead of the permitted fees.
        ServiceFee noServiceFee = new ServiceFee(getString(R.string.lbNoSurcharge));
        serviceFees.add(0, noServiceFee);
        serviceFees.addAll(permissionManager.getServiceFees());

        // Sorting is in place on the order's own item list, so the receipt, the fragments and
        // later calculations all see the sorted order.
        if (systemConfig.isSortOrderItems()) {
            Collections.sort(order.getOrderItems(), new OrderItemComparator());
        }
    }

    /**
     * Presenter callback after payments load: the order is taken from the "serviceData" entry of
     * the result map, the snapshot is recloned, and undo is hidden when there are no payments to
     * undo.
     */
    public void onOrderPaymentsLoaded(Map<String, Object> result) {
        order = (Order) result.get("serviceData");
        originalOrder = order.clone();
        if (order.getOrderPayments().isEmpty()) {
            undoPaymentButton.setVisibility(View.GONE);
        }
        refreshSummary();
    }

    /**
     * Same replacement as above without touching the undo button; the summary fragment is reset
     * with the new order.
     */
    public void onOrderReloaded(Map<String, Object> result) {
        order = (Order) result.get("serviceData");
        originalOrder = order.clone();
        refreshSummary();
    }

    /**
     * Replaces the order but refreshes only the receipt and detail pane through refreshOrderViews,
     * leaving the summary fragment as it was.
     */
    public void onOrderRefreshedWithViews(Map<String, Object> result) {
        order = (Order) result.get("serviceData");
        originalOrder = order.clone();
        refreshOrderViews();
    }

    public void showCustomerList(List<Customer> list) {
        showCustomerDialog(list, null);
    }

    /**
     * After a customer is chosen, item prices are switched to the member price source, the member
     * price label is applied, and totals are recalculated, in that order, so the totals include
     * the new prices. `customer` preselects an entry and is null when opened from
     * showCustomerList.
     */
    private void showCustomerDialog(List<Customer> list, Customer customer) {
        CustomerSelectDialog dialog = new CustomerSelectDialog(this, order, list, customer);
        dialog.setCallback(new DialogCallbacks.ItemResultCallback<Order>() {
            @Override
            public void onResult(Order result) {
                // update the price if member price enabled.
                ImagePickHandler.updateItemPrices(getPriceSource(),
                        memberPriceEnabled, result.getOrderItems());

                OrderTotals.applyMemberPrice(memberPriceEnabled, result, result.getOrderItems(),
                        getString(R.string.lbMemberPrice));

                //update order's amount
                OrderCalculator.calculate(result, result.getOrderItems());
                // An order with a positive id is sent to the presenter, which reports back through
                // onCustomerUpdated; any other order is only redrawn on this screen.
                if (result.getId() > 0) {
                    presenter.updateCustomer(result);
                } else {
                    showCustomerInfo(result);
                }
            }
        });
        dialog.show();
    }

    public void saveGiftCardLog(GiftCard giftCard, GiftCardLog giftCardLog) {
        // When printing is off, both jobs are skipped and only the payment dialog follows.
        if (printerSetting.isEnable()) {
            // Both jobs go on the shared thread pool, so drawer opening and log printing may run
            // at the same time and neither waits for the other or for the dialog opened below.
            new AsyncJob(new CashDrawerOpener(this, printerSetting),this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null);
            new AsyncJob(new GiftCardLogPrinter(this, printerSetting, giftCard, giftCardLog, getLoginUser().getAccount()),this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
        showGiftCardPayment(giftCard);
    }

    public void showGiftCardList(List<GiftCard> list) {
        GiftCardListDialog giftCardListDialog = new GiftCardListDialog(this, list);
        giftCardListDialog.setTitle(R.string.lbGiftCard);
        giftCardListDialog.setSelectListener(new GiftCardListDialog.OnGiftCardSelectedListener() {
            @Override
            public void onGiftCardSelected(boolean isFound, GiftCard giftCard) {
                // A found card goes straight to payment. An unknown card opens a creation dialog
                // only with permission (1028, 1); without it, a toast reports that it was not
                // found.
                if (isFound) {
                    showGiftCardPayment(giftCard);
                } else {
                    if (permissionManager.hasPermission(1028, 1)) {
                        // The creation dialog receives the list it came from and the current
                        // close-out id, which needs cashCloseOut to be set already.
                        GiftCardDialog giftCardDialog = new GiftCardDialog(OpOrderPaymentActivity.this, giftCard, list, cashCloseOut.getId());
                        giftCardDialog.setTitle(R.string.lbGiftCard);
                        giftCardDialog.setSaveListener(new GiftCardDialog.OnSaveListener() {
                            @Override
                            public void onSaved(GiftCard giftCard, GiftCardLog giftCardLog, CashInOut cashInOut) {
                                // The new card, its log and its cash entry are handed together to
                                // the presenter.
                                presenter.saveGiftCard(giftCard, giftCardLog, cashInOut);
                            }
                        });
                        giftCardDialog.show();
                    } else {
                        Toast.makeText(OpOrderPaymentActivity.this, R.string.errorGiftCardNotFound, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        giftCardListDialog.show();
    }

    private void showGiftCardPayment(GiftCard giftCard) {
        // Calculate original balance
        if (order.getStatus() == 1) {
            for (OrderPayment payment : originalOrder.getOrderPayments()) {
                if (payment.getGiftCardId() == giftCard.getId()) {
                    double originalBalance = AmountCalculator.add(giftCard.getBalance(), payment.getAmount());
                    giftCard.setBalance(originalBalance);
                }
            }
        } else {
            // For other statuses, payments already on the working order with this card are
            // subtracted. Example: balance 50 with a payment of 20 becomes 30. Several matching
            // payments are each applied in turn.
            for (OrderPayment payment : order.getOrderPayments()) {
                if (payment.getGiftCardId() == giftCard.getId()) {
                    double originalBalance = AmountCalculator.subtract(giftCard.getBalance(), payment.getAmount());
                    giftCard.setBalance(originalBalance);
                }
            }
        }

        GiftCardPaymentDialog paymentDialog = new GiftCardPaymentDialog(this, order, giftCard);
        paymentDialog.setPaymentListener(new GiftCardPaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirmed(GiftCardLog giftCardLog, OrderPayment payment) {
                List<GiftCardLog> giftCardLogs = new ArrayList<>();
                giftCardLogs.add(giftCardLog);

                // Each confirmation replaces the order's gift card logs with a one-element list
                // holding only this log.
                order.setGiftCardLogs(giftCardLogs);
                // The payment itself is carried out by the summary fragment, with the order that
                // now carries the log.
                summaryFragment.payWithGiftCard(order, payment);
            }
        });
        paymentDialog.setTopUpListener(new GiftCardPaymentDialog.OnTopUpListener() {
            @Override
            public void onTopUp(GiftCard giftCard) {
                // The top-up's cash entry is tied to the current close-out before the top-up
                // dialog fills it.
                CashInOut cashInOut = new CashInOut();
                cashInOut.setCloseOutId(cashCloseOut.getId());

                GiftCardTopUpDialog dialog = new GiftCardTopUpDialog(OpOrderPaymentActivity.this, giftCard, cashInOut, 1);
                dialog.setTitle(R.string.menuTopUp);
                dialog.setCallback(new DialogCallbacks.ItemResultCallback<GiftCardLog>() {
                    @Override
                    public void onResult(GiftCardLog log) {
                        presenter.topUpGiftCard(giftCard, log, cashInOut);
                    }
                });
                dialog.show();
            }
        });
        paymentDialog.show();
    }

    /**
     * The `order` parameter is final so the listener can use it; the payment the user picks is
     * sent with that order to presenter.undoPayment.
     */
    private void showOrderPaymentDialog(final Order order, List<OrderPayment> orderPayments) {
        OrderPaymentListDialog paymentListDialog = new OrderPaymentListDialog(this, orderPayments);
        paymentListDialog.setTitle(R.string.titlePaymentOrder);
        paymentListDialog.setCallback(new BaseSelectDialog.OnSelectListener<OrderPayment>() {
            @Override
            public void onSelect(OrderPayment orderPayment) {
                presenter.undoPayment(order, orderPayment);
            }
        });
        paymentListDialog.show();
    }

    /**
     * Initiate button visibility according to system configuration.
     */
    private void initButtonVisibility() {
        // With a null menu, only the button visibility rules apply; the popup menu gets the same
        // rules when it is built.
        updateMenuVisibility(null);
        // Two-pane layouts keep every button in the bar and hide the overflow. Single-pane layouts
        // move six actions into the overflow menu, which offers them through showMoreMenu.
        if (twoPane) {
            moreButton.setVisibility(View.GONE);
        } else {
            minimumChargeButton.setVisibility(View.GONE);
            payLaterButton.setVisibility(View.GONE);
            splitButton.setVisibility(View.GONE);
            gratuityButton.setVisibility(View.GONE);
            addNoteButton.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The summary is reset before the label is set, so the fragment shows the new totals along
     * with the customer.
     */
    private void showCustomerInfo(Order order) {
        refreshSummary();
        Customer customer = order.getCustomer();
        if (customer != null) {
            // A member type id of 0 is treated as no member type. Only a prepaid member type shows
            // the formatted prepaid amount in parentheses after the name and passes the amount to
            // the fragment.
            if (customer.getMemberTypeId() != 0) {
                MemberType memberType = customer.getMemberType();
                if (memberType != null && memberType.getIsPrepaid()) {
                    String customerName = customer.getName() + "(" + numberFormatter.format(customer.getPrepaidAmount()) + ")";
                    summaryFragment.setCustomerInfo(customerName, memberType.getIsPrepaid(), customer.getPrepaidAmount());
                } else {
                    summaryFragment.setCustomerInfo(customer.getName(), false, 0);
                }
            } else {
                summaryFragment.setCustomerInfo(customer.getName(), false, 0);
            }
        } else {
            // Without a customer object, the free-text customer name is used, or the generic
            // customer label when that name is empty or null.
            if (TextUtils.isEmpty(order.getCustomerName())) {
                summaryFragment.setCustomerInfo(getString(R.string.lbCustomer), false, 0);
            } else {
                summaryFragment.setCustomerInfo(order.getCustomerName(), false, 0);
            }
        }
    }

    private void showDeliveryFeeDialog() {
        // Unlike discount or service charge, a new delivery fee is always sent to the presenter,
        // even for local orders, after the totals are recalculated.
        DeliveryFeeDialog dialog = new DeliveryFeeDialog(this, order.getDeliveryFee(), currencyFormatter);
        dialog.setCallback(new BaseDetailDialog.OnResultListener<Float>() {
            @Override
            public void onResult(Float value) {
                order.setDeliveryFee(value);
                OrderCalculator.calculate(order, order.getOrderItems());

                order.setLogEvent("updateDeliveryFee");
                presenter.updateOrder(order);
            }
        });
        dialog.show();
    }

    private void showDiscountDialog() {
        // Uses the list prepared in onCreate, whose entry at index 0 is the empty "no discount"
        // Discount.
        DiscountDialog dialog = new DiscountDialog(this, discounts, order);
        dialog.setTitle(R.string.titleDiscount);
        dialog.setCallback(new DialogCallbacks.ItemResultCallback<Order>() {
            @Override
            public void onResult(Order order) {
                OrderCalculator.calculate(order, order.getOrderItems());

                // Local orders only redraw the summary; other orders are sent to the presenter
                // tagged "updateDiscount".
                if (OrderItemUtil.isLocalOrder(order.getOrderType(), order.getStatus())) {
                    refreshSummary();
                } else {
                    order.setLogEvent("updateDiscount");
                    presenter.updateOrder(order);
                }
            }
        });
        dialog.show();
    }

    private void showInvoiceCustomerIdDialog() {
        InvoiceCustomerIdDialog dialog = new InvoiceCustomerIdDialog(this, order.getInvoiceCustomerId(), false);
        dialog.setTitle(R.string.invoiceCustomerId);
        dialog.setCallback(new DialogCallbacks.ItemResultCallback<String>() {
            @Override
            public void onResult(String invoiceCustomerId) {
                // An empty or null id is stored as an empty string, not null, and the other
                // invoice button is shown again; a value hides it, so only one of the two ids can
                // be entered at a time.
                if (TextUtils.isEmpty(invoiceCustomerId)) {
                    order.setInvoiceCustomerId("");
                    invoiceCustomerToolIdButton.setVisibility(View.VISIBLE);
                } else {
                    order.setInvoiceCustomerId(invoiceCustomerId);
                    invoiceCustomerToolIdButton.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    private void showInvoiceCustomerToolIdDialog() {
        InvoiceCustomerToolIdDialog dialog = new InvoiceCustomerToolIdDialog(this, order.getInvoiceCustomerToolId(), false);
        dialog.setTitle(R.string.invoiceCustomerToolId);
        dialog.setCallback(new PickerBaseDialog.OnValueSetListener<String>() {
            @Override
            public void onValueSet(String invoiceCustomerToolId) {
                // Same exclusive rule as the customer id dialog, mirrored: a tool id hides the
                // customer id button, and clearing it shows the button again.
                if (TextUtils.isEmpty(invoiceCustomerToolId)) {
                    order.setInvoiceCustomerToolId("");
                    invoiceCustomerIdButton.setVisibility(View.VISIBLE);
                } else {
                    order.setInvoiceCustomerToolId(invoiceCustomerToolId);
                    invoiceCustomerIdButton.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Both containers' fragments are placed in one transaction and committed once; the detail
     * fragment exists only in two-pane mode.
     */
    private void setupFragments() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (twoPane) {
            // Pane widths come from the configured weights, applied as layout weights of the two
            // containers, each 0 wide so that the weights alone share the width.
            float rightFraction = systemConfig.getRightPaneWeight();
            float leftFraction = systemConfig.getLeftPaneWeight();


            // With weights of 2 on the left and 1 on the right, the left pane gets two thirds of
            // the width and the right pane one third.
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, leftFraction);
            FrameLayout leftFrame = findViewById(R.id.leftFragment);
            leftFrame.setLayoutParams(leftParams);

            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, rightFraction);
            FrameLayout rightFrame = findViewById(R.id.rightFragment);
            rightFrame.setLayoutParams(rightParams);
            // Start the order fragment.
            Fragment orderBaseFragment = new OpOrderDetailFragment();
            Bundle args = new Bundle();
            // The detail fragment gets the order as a parcelled argument at setup; later changes
            // reach it through setOrder in refreshOrderViews and refreshPaymentViews.
            args.putParcelable("bundleOrder", order);
            orderBaseFragment.setArguments(args);
            fragmentTransaction.replace(R.id.leftFragment, orderBaseFragment);
        }
        // Start a fragment to show summary.
        Fragment payFragment = new OpOrderPaymentPayFragment();

        // The pay fragment is created without arguments; summaryFragment is assigned when it
        // attaches, which happens after commit, not immediately.
        fragmentTransaction.replace(R.id.rightFragment, payFragment);
        fragmentTransaction.commit();
    }

    private void showMoreMenu(View v) {
        PopupMenu menuBuilder = new PopupMenu(this, v);
        // Each menu item calls the same method as its toolbar button in onClick, so the two entry
        // points behave alike.
        menuBuilder.setOnMenuItemClickListener(new MenuActionListener(resources) {
            @Override
            protected void onMenuItemSelected(MenuItem menuItem) {
                final int itemId = menuItem.getItemId();
                // The system home id is handled like the back button, returning originalOrder.
                if (itemId == android.R.id.home) {
                    onBackPressed();

                } else if (itemId == R.id.menuSplit) {
                    ActivityNavigator.startSplitOrder(OpOrderPaymentActivity.this, order);

                } else if (itemId == R.id.menuGratuity) {
                    showGratuityDialog();

                } else if (itemId == R.id.menuPayLater) {
                    payLater();

                } else if (itemId == R.id.menuDiscount) {
                    showDiscountDialog();

                } else if (itemId == R.id.menuNote) {
                    showReceiptNoteDialog();

                } else if (itemId == R.id.menuEmail) {
                    // The email subject is the company name, a dash and the receipt label.
                    presenter.emailReceipt(company.getName() + " - " + getString(R.string.lbReceipt), order);
                } else if (itemId == R.id.menuMinimum) {
                    toggleMinimumCharge();
                } else if (itemId == R.id.menuCustomerId) {
                    showInvoiceCustomerIdDialog();
                } else if (itemId == R.id.menuCustomerTool) {
                    showInvoiceCustomerToolIdDialog();
                }
            }
        });
        // Items must be inflated before updateMenuVisibility, which removes entries by id and can
        // only find items that already exist.
        menuBuilder.getMenuInflater().inflate(R.menu.menu_btn_payment, menuBuilder.getMenu());

        // Removes the same actions whose buttons are hidden, so the overflow never offers an
        // action the rules forbid.
        updateMenuVisibility(menuBuilder.getMenu());

        menuBuilder.show();
    }

    public void onAmountUpdated(double amountOld, double amountNew) {
    }

    private void showGratuityDialog() {
        // The fragment builds the payment for the order, and the current gratuity fields are
        // copied onto it before the dialog opens.
        OrderPayment orderPayment = summaryFragment.buildPayment(order);
        orderPayment.setGratuityName(order.getGratuityName());
        orderPayment.setGratuityNote(order.getGratuityNote());
        orderPayment.setGratuityAmount(order.getGratuityAmount());
        orderPayment.setGratuityPercentage(order.getGratuityPercentage());
        // Any gratuity already applied is taken out of the amount so the dialog starts from the
        // base. Example: an amount of 55 with a gratuity of 5 opens at 50.
        if (order.getGratuityAmount() != 0) {
            double amount = AmountCalculator.subtract(orderPayment.getAmount(), order.getGratuityAmount());
            orderPayment.setAmount(amount);
        }

        GratuityDialog gratuityDialog = new GratuityDialog(this, orderPayment);
        gratuityDialog.setCallback(new DialogCallbacks.ItemResultCallback<OrderPayment>() {
            @Override
            public void onResult(OrderPayment orderPayment) {
                // The four gratuity fields are copied back and the totals recalculated; only the
                // summary is refreshed, and nothing is sent to the presenter here.
                order.setGratuityName(orderPayment.getGratuityName());
                order.setGratuityNote(orderPayment.getGratuityNote());
                order.setGratuityAmount(orderPayment.getGratuityAmount());
                order.setGratuityPercentage(orderPayment.getGratuityPercentage());
                OrderCalculator.calculate(order, order.getOrderItems());

                refreshSummary();
            }
        });
        gratuityDialog.show();
    }

    /**
     * Only hides, never shows, so calling it again cannot bring back a button hidden earlier. With
     * a non-null menu, matching items are removed as well.
     */
    private void updateMenuVisibility(Menu menu) {
        //show/hide split button
        if (!order.getOrderPayments().isEmpty() || !FeatureFlags.isActionShown(order.getOrderType(), 4)) {
            splitButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuSplit);
            }
        }

        // Show/hide discount button;
        if (!FeatureFlags.isActionEnabled(order.getOrderType(), 0)) {
            discountButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuDiscount);
            }
        }

        // Show/hide surcharge button;
        if (!FeatureFlags.isActionEnabled(order.getOrderType(), 1)) {
            surchargeButton.setVisibility(View.GONE);
            deliveryFeeButton.setVisibility(View.GONE);
        }

        // Show/hide gratuity button;
        if (!company.isGratuityEnable()
                || !FeatureFlags.isActionEnabled(order.getOrderType(), 2)) {
            gratuityButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuGratuity);
            }
        }

        // Show/hide tax button;
        if (!company.isTaxEnable()
                || !FeatureFlags.isActionEnabled(order.getOrderType(), 3)) {
            taxButton.setVisibility(View.GONE);
        }

        // The delivery fee button stays only for order type 2.
        if (order.getOrderType() != 2) {
            deliveryFeeButton.setVisibility(View.GONE);
        }

        // Show/hide undo payment button;
        if (OrderItemUtil.isLocalOrder(order.getOrderType(), order.getStatus()) || order.getOrderPayments().isEmpty()) {
            undoPaymentButton.setVisibility(View.GONE);
        }

        // Show/hide pay later button;
        if (permissionManager.isFunctionDisabled(12101) ||
                !permissionManager.hasPermission(1020, 2) || order.getStatus() != 0) {
            payLaterButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuPayLater);
            }
        }

        if (!systemConfig.isEmailEnabled()) {
            emailButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuEmail);
            }
        }

        // Show/hide minimum charge button;
        if (order.getOrderType() != 0 || systemConfig.getMinimumCharge() == 0) {
            minimumChargeButton.setVisibility(View.GONE);
            if (menu != null) {
                menu.removeItem(R.id.menuMinimum);
            }
        } else {
            // The minimum charge already on the order is subtracted before comparing. Example:
            // with a configured minimum of 100, an amount of 120 and no charge hides the button;
            // an amount of 100 that includes a charge of 20 gives 80 and keeps it shown so the
            // charge can be removed.
            double amount = AmountCalculator.subtract(order.getAmount(), order.getMinimumCharge());
            if (amount >= systemConfig.getMinimumCharge()) {
                minimumChargeButton.setVisibility(View.GONE);
                if (menu != null) {
                    menu.removeItem(R.id.menuMinimum);
                }
            }
        }
    }

    /**
     * Toggle the minimum charge fee can apply or remove it.
     */
    private void toggleMinimumCharge() {
        // Minimum charge is not applied (none set nor kept, as a split check keeps its share), apply it; otherwise remove it;
        if (order.getMinimumChargeSet() == 0 && order.getMinimumCharge() == 0) {
            // Applying copies the configured type and amount onto the order; removing zeroes both
            // the set value and the current charge.
            order.setMinimumChargeType(systemConfig.getMinimumChargeType());
            order.setMinimumChargeSet(systemConfig.getMinimumCharge());
        } else {
            order.setMinimumChargeSet(0);
            order.setMinimumCharge(0);
        }
        // Totals are recalculated in both branches; then local orders only refresh, while others
        // are sent tagged "updateMinimumCharge".
        OrderCalculator.calculate(order, order.getOrderItems());
        if (OrderItemUtil.isLocalOrder(order.getOrderType(), order.getStatus())) {
            refreshSummary();
        } else {
            order.setLogEvent("updateMinimumCharge");
            presenter.updateOrder(order);
        }
    }

    private void showReceiptNoteDialog() {
        // After a new note, local orders redraw the receipt and detail pane, not the summary;
        // other orders go to presenter.updateReceiptNote.
        ReceiptNoteDialog dialog = new ReceiptNoteDialog(this, order.getReceiptNote(), false);
        dialog.setTitle(R.string.dlgTitleReceiptNote);
        dialog.setCallback(new DialogCallbacks.ItemResultCallback<String>() {
            @Override
            public void onResult(String result) {
                order.setReceiptNote(result);
                if (OrderItemUtil.isLocalOrder(order.getOrderType(), order.getStatus())) {
                    refreshOrderViews();
                } else {
                    presenter.updateReceiptNote(order);
                }
            }
        });
        dialog.show();
    }

    /**
     * Pay later.
     */
    private void payLater() {
        // Needs a customer object on the order; a free-text customer name alone is not enough and
        // shows the error dialog.
        if (order.getCustomer() == null) {
            MessageDialog dialog = new ErrorDialog(this);
            dialog.setMessage(R.string.emptyCustomer);
            dialog.show();
        } else {
            presenter.payLater(order);
        }
    }

    private void showServiceChargeDialog() {
        // The dialog gets the list with "no surcharge" at index 0.
        ServiceChargeDialog dialog = new ServiceChargeDialog(this, order, serviceFees);
        dialog.setCallback(new DialogCallbacks.ItemResultCallback<Order>() {
            @Override
            public void onResult(Order order) {
                // The callback works on the activity's own order field, qualified because the
                // callback parameter has the same name.
                OrderCalculator.calculate(OpOrderPaymentActivity.this.order, OpOrderPaymentActivity.this.order.getOrderItems());
                if (OrderItemUtil.isLocalOrder(OpOrderPaymentActivity.this.order.getOrderType(),
                        OpOrderPaymentActivity.this.order.getStatus())) {
                    refreshSummary();
                } else {
                    OpOrderPaymentActivity.this.order.setLogEvent("updateServiceCharge");
                    presenter.updateOrder(OpOrderPaymentActivity.this.order);
                }
            }
        });
        dialog.show();
    }

    private void showTaxDialog() {
        List<String> dataList = new ArrayList<>();
        final List<Integer> selectedList = new ArrayList<>();
        // Two parallel lists are built: visible labels and the tax status value each label stands
        // for. Only taxes with a non-empty name are listed.
        dataList.add(getString(R.string.lbTaxesInclude));
        selectedList.add(0);

        if (!TextUtils.isEmpty(company.getTax1Name())) {
            dataList.add(company.getTax1Name());
            selectedList.add(1);
        }

        if (!TextUtils.isEmpty(company.getTax2Name())) {
            dataList.add(company.getTax2Name());
            selectedList.add(2);
        }

        if (!TextUtils.isEmpty(company.getTax3Name())) {
            dataList.add(company.getTax3Name());
            selectedList.add(3);
        }

        dataList.add(getString(R.string.lbTaxesExclude));
        selectedList.add(4);

        String[] menuList = dataList.toArray(new String[dataList.size()]);
        ChoiceDialog dialog = new ChoiceDialog(this, menuList);
        dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer result) {
                // The chosen index is mapped through selectedList. Example: with only tax 1 and
                // tax 3 named, the labels are include, tax1, tax3, exclude and the values are 0,
                // 1, 3, 4, so index 2 sets status 3.
                order.setTaxStatus(selectedList.get(result));
                // Order types 8 and 1 only redraw the summary without recalculating here; all
                // others are recalculated and sent to presenter.updateTax.
                if (order.getOrderType() == 8
                        || order.getOrderType() == 1) {
                    refreshSummary();
                } else {
                    OrderCalculator.calculate(order, order.getOrderItems());
                    presenter.updateTax(order);
                }
            }
        });
        dialog.show();
    }

    public OpOrderPaymentPresenter getPaymentController() {
        return presenter;
    }

    /**
     * Must be called before a gift card is created or topped up, since both read this value's id.
     */
    public void setCashCloseOut(CashCloseOut cashCloseOut) {
        this.cashCloseOut = cashCloseOut;
    }

    /**
     * Returns the snapshot object itself, as stored, not a fresh clone.
     */
    public Order getOriginalOrder() {
        return originalOrder;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Presenter callback after a customer change on a saved order; both copies are replaced before
     * the customer label is redrawn.
     */
    public void onCustomerUpdated(Order order) {
        this.order = order;
        this.originalOrder = order.clone();
        showCustomerInfo(order);
    }

    public void setCustomers(List<Customer> list) {
        customers = list;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view is matched by identity. Undo and
        // the overflow button are reachable only from here.
        super.onClick(v);
        if (v == backButton) {
            onBackPressed();

        } else if (v == surchargeButton) {
            showServiceChargeDialog();

        } else if (v == deliveryFeeButton) {
            showDeliveryFeeDialog();

        } else if (v == splitButton) {
            ActivityNavigator.startSplitOrder(this, order);

        } else if (v == gratuityButton) {
            showGratuityDialog();

        } else if (v == payLaterButton) {
            payLater();

        } else if (v == taxButton) {
            showTaxDialog();

        } else if (v == discountButton) {
            showDiscountDialog();

        } else if (v == addNoteButton) {
            showReceiptNoteDialog();

        } else if (v == emailButton) {
            presenter.emailReceipt(company.getName() + " - " + getString(R.string.lbReceipt), order);

        } else if (v == minimumChargeButton) {
            toggleMinimumCharge();

        } else if (v == invoiceCustomerIdButton) {
            showInvoiceCustomerIdDialog();

        } else if (v == invoiceCustomerToolIdButton) {
            showInvoiceCustomerToolIdDialog();

        } else if (v == undoPaymentButton) {
            showOrderPaymentDialog(order, order.getOrderPayments());

        } else if (v == moreButton) {
            showMoreMenu(moreButton);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_order_payment);
        // twoPane is set only when the layout has a leftFragment container that is visible.
        View rightView = findViewById(R.id.leftFragment);
        if (rightView != null && rightView.getVisibility() == View.VISIBLE) {
            twoPane = true;
        }
        printerSetting = permissionManager.getPrinterSetting();
        memberPriceEnabled = systemConfig.isMemberPriceEnabled();

        // A missing order ends the activity before any view is bound or any presenter call is
        // made.
        order = getIntent().getExtras().getParcelable("bundleOrder");
        if (order == null) {
            finish();
            return;
        }
        // Cloned before status 1 clears the payment list, so originalOrder keeps those payments
        // for the gift card balance step and is still returned on back.
        originalOrder = order.clone();

        if (order.getStatus() == 1) {
            order.setOrderPayments(new ArrayList<>());
        }

        // initOrder must precede bindViews, which reads the order; initButtonVisibility needs the
        // bound buttons.
        initOrder();
        bindViews();
        initButtonVisibility();

        presenter.load(printerSetting.getId());
        // Read after load, with the empty "no discount" entry put first.
        discounts = presenter.getDiscounts();
        Discount noDiscount = new Discount();
        discounts.add(0, noDiscount);

        // A zero subtotal hides the adjustment buttons. This only affects buttons; overflow items
        // follow updateMenuVisibility alone.
        if (order.getSubTotal() == 0) {
            discountButton.setVisibility(View.GONE);
            gratuityButton.setVisibility(View.GONE);
            taxButton.setVisibility(View.GONE);
            surchargeButton.setVisibility(View.GONE);
            undoPaymentButton.setVisibility(View.GONE);
            deliveryFeeButton.setVisibility(View.GONE);
            payLaterButton.setVisibility(View.GONE);
        }

        setupFragments();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only the pay fragment is kept in a field; the detail fragment is looked up through
        // fragmentManager whenever it is needed.
        if (fragment instanceof OpOrderPaymentPayFragment) {
            summaryFragment = (OpOrderPaymentPayFragment) fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 7 returns a changed order. It keeps the old goActivityNumber, and the screen
            // is relaunched with it instead of being redrawn in place.
            if (requestCode == 7) {
                // get order from intent
                Bundle bundle = data.getExtras();
                order = bundle.getParcelable("bundleOrder");
                order.setGoActivityNumber(originalOrder.getGoActivityNumber());
                originalOrder = order;
                // Refresh the activity.
                Intent rf = new Intent(this, OpOrderPaymentActivity.class);
                rf.putExtra("bundleOrder", (android.os.Parcelable) order);
                // With forward result, whatever the new instance returns goes to this activity's
                // caller, since this instance finishes right away.
                rf.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(rf);
                finish();
            } else if (requestCode == 6) {
                // Request 6 returns a new customer, which is added to the cached list and
                // preselected as the customer dialog reopens.
                Bundle bundle = data.getExtras();
                Customer customer = bundle.getParcelable("bundleCustomer");
                customers.add(customer);
                showCustomerDialog(customers, customer);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the snapshot rather than the working copy with RESULT_OK, so edits not yet
        // confirmed by a presenter callback are not handed back.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundleOrder", originalOrder);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows undo without checking for payments, replaces both copies, then redraws the payment
     * views and asks the fragment to show its reminder.
     */
    public void resetOrder(Order order) {
        this.undoPaymentButton.setVisibility(View.VISIBLE);
        this.order = order;
        this.originalOrder = order.clone();
        refreshPaymentViews();
        summaryFragment.showRemindPay();
    }

    /**
     * The fragment is reset first, then the receipt and detail pane; the split button is hidden
     * when payments now exist.
     */
    private void refreshSummary() {
        summaryFragment.resetOrder(order);
        refreshPaymentViews();
    }

    /**
     * Redraws the receipt and, in two-pane mode, pushes the order into the detail fragment and
     * renders it; the summary fragment is left untouched.
     */
    private void refreshOrderViews() {
        ReceiptPrinter.refresh(this, systemConfig, order);

        if (twoPane) {
            Fragment frag = fragmentManager.findFragmentById(R.id.leftFragment);
            if (frag instanceof OpOrderDetailFragment) {
                ((OpOrderDetailFragment) frag).setOrder(order); ((OpOrderDetailFragment) frag).renderAll();
            }
        }
    }

    /**
     * Same refresh as refreshOrderViews, plus hiding split once the order has any payment.
     */
    public void refreshPaymentViews() {
        ReceiptPrinter.refresh(this, systemConfig, order);
        if (!order.getOrderPayments().isEmpty()) {
            // An order partly paid is split no more, as one paid before the screen opened.
            splitButton.setVisibility(View.GONE);
        }

        if (twoPane) {
            Fragment frag = fragmentManager.findFragmentById(R.id.leftFragment);
            if (frag instanceof OpOrderDetailFragment) {
                OpOrderDetailFragment fragment = (OpOrderDetailFragment) frag;
                fragment.setOrder(order);
                fragment.renderAll();
            }
        }
    }

    /**
     * Checks run in a fixed order: goActivityNumber 6, 9, 1, 4 and 3 win first, then the
     * go-to-main setting, which overrides 5 and the order type rules. Example: number 5 with
     * go-to-main on opens the main screen, not pre-order. Only the 6 and 9 branches finish this
     * activity here.
     */
    public void navigateByGoActivity(Order o) {
        if (o.getGoActivityNumber() == 6) {
            ActivityNavigator.startTableActivity(this);
            finish();
        } else if (o.getGoActivityNumber() == 9) {
            ActivityNavigator.startTakeOutActivity(this);
            finish();
        } else if (o.getGoActivityNumber() == 1) {
            ActivityNavigator.startOrderListActivity(this);

        } else if (o.getGoActivityNumber() == 4) {
            ActivityNavigator.startRefundActivity(this);

        } else if (o.getGoActivityNumber() == 3) {
            ActivityNavigator.startTabActivity(this);
        } else if (systemConfig.isGoMainAfterPay()) {
            ActivityNavigator.startMainActivity(this);
        } else if (o.getGoActivityNumber() == 5) {
            ActivityNavigator.startPreOrderActivity(this);
        } else if (o.getOrderType() == 1) {
            if (systemConfig.isGoOrderAfterPay()) {
                ActivityNavigator.startOrderActivity(this, systemConfig.getOrderActivityType());
            } else {
                ActivityNavigator.startOrderListActivity(this);
            }
        } else if (o.getOrderType() == 8) {
            ActivityNavigator.startRefundActivity(this);
        } else {
            ActivityNavigator.startOrderListActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
