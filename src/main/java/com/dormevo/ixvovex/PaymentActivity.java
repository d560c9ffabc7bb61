/*
 * Runs the payment screen for one order taken from the launching intent, holding a working copy
 * (currentOrder) and a clone of the last loaded or saved state (originalOrder). Dialogs for
 * discount, surcharge, delivery fee, tax, gratuity, minimum charge, receipt note and e-invoice ids
 * change currentOrder, recalculate it with OrderCalculator, and then either redraw it for a local
 * order or pass it to the presenter. The presenter's callbacks (onOrderReloaded, resetOrder,
 * onCustomerUpdated and the others) replace both copies and refresh the right-pane payment
 * fragment and, in two-pane mode, the left detail pane. Card payments run as a Mintegrate session
 * whose callbacks drive a loading dialog, duplicate, signature and PIN prompts, and, on approval,
 * a receipt fetch and bitmap print. Leaving by back returns originalOrder to the caller.
 */
package com.dormevo.ixvovex;

import presenter.OpOrderPaymentPresenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.print.receipt.ErrorCodeParser;
import app.print.receipt.PrintHelper;

import helper.ActivityNavigator;
import helper.FeatureFlags;
import helper.ImagePickHandler;
import util.ReceiptPrinter;
import util.OrderCalculator;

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
import com.dormevo.pos.bean.PaymentGateway;
import com.dormevo.pos.bean.ServiceFee;
import app.ui.LoadingDialogFragment;
import com.dormevo.ixvovex.fragment.OpOrderPaymentPayFragment;
import com.dormevo.ixvovex.server.R;
import com.mintwireless.mintegrate.core.CardDetectionModeController;
import com.mintwireless.mintegrate.core.PaymentCallback;
import com.mintwireless.mintegrate.core.RefundCallback;
import com.mintwireless.mintegrate.core.ResponseCallback;
import com.mintwireless.mintegrate.core.Session;
import com.mintwireless.mintegrate.core.exceptions.MintegrateError;
import com.mintwireless.mintegrate.core.exceptions.MintegrateException;
import com.mintwireless.mintegrate.core.models.ApplicationSelectionItem;
import com.mintwireless.mintegrate.core.requests.GetReceiptRequest;
import com.mintwireless.mintegrate.core.requests.VerifySignatureRequest;
import com.mintwireless.mintegrate.core.responses.AddOnFeatureResponse;
import com.mintwireless.mintegrate.core.responses.GetReceiptResponse;
import com.mintwireless.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.mintwireless.mintegrate.core.responses.SubmitPaymentResponse;
import com.mintwireless.mintegrate.sdk.Mintegrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.settings.OrderTotals;
import app.settings.AmountCalculator;
import core.OrderItemComparator;
import app.settings.OrderItemUtil;

import app.ixvovex.dialog.BaseDetailDialog;
import app.ixvovex.dialog.BaseSelectDialog;
import app.ixvovex.dialog.PickerBaseDialog;
import dialog.CustomerSelectDialog;
import dialog.DeliveryFeeDialog;
import dialog.DiscountDialog;
import dialog.GiftCardPaymentDialog;
import dialog.GiftCardDialog;
import dialog.GiftCardListDialog;
import dialog.GratuityDialog;
import dialog.InvoiceCustomerIdDialog;
import dialog.InvoiceCustomerToolIdDialog;
import dialog.OrderPaymentListDialog;
import dialog.ReceiptNoteDialog;
import dialog.ServiceChargeDialog;
import dialog.GiftCardTopUpDialog;

import com.dormevo.ixvovex.fragment.OpOrderDetailFragment;

import k1.DialogCallbacks;
import dialog.MessageDialog;
import choice.ChoiceBaseDialog;
import choice.ChoiceDialog;

import w1.AsyncJob;
import w1.AsyncCallback;

import datetime.DateUtil;
import common.ErrorLogger;

import z1.CashDrawerOpener;

/**
 * Activity for payment.
 *
 */
public class PaymentActivity extends BaseActivity<PaymentActivity, OpOrderPaymentPresenter> implements PopupMenu.OnMenuItemClickListener,
        PaymentCallback, RefundCallback, LoadingDialogFragment.Listener, OpOrderPaymentPresenter.Screen, OpOrderPaymentPayFragment.Host {

    private ImageButton btnBack;
    private Button btnSplit;
    private Button btnSurcharge;
    private Button btnGratuity;
    private Button btnPayLater;
    private Button btnTax;
    private Button btnDiscount;
    private Button btnAddNote;
    private Button btnEmail;
    private Button btnMinimumCharge;
    private Button btnDeliveryFee;
    private Button btnUndoPayment;
    private Button btnInvoiceCustomerId;
    private Button btnInvoiceCustomerTool;
    /**
     * Working order that every dialog edits in place; presenter callbacks replace it with the
     * order they return, so other code must not keep its own reference to it.
     */
    private Order currentOrder;
    /**
     * Clone of the order as last loaded or saved; onBackPressed returns it, and showGiftCardDialog
     * reads its payments for a paid order because currentOrder's payment list is emptied in
     * onCreate.
     */
    private Order originalOrder;
    private POSPrinterSetting printerSetting;
    private PrintHelper printHelper;
    private ImageButton btnMore;
    /**
     * Surcharge choices passed to ServiceChargeDialog; initOrderData puts a no-surcharge entry at
     * index 0 ahead of the configured fees.
     */
    private List<ServiceFee> serviceFees;

    private FragmentManager fragmentManager;
    private boolean isTwoPane;
    /**
     * True only when the layout has a visible left pane; it decides whether OpOrderDetailFragment
     * is created and refreshed and which buttons move into the More popup.
     */
    private boolean useMemberPrice;
    /**
     * Filled by the presenter through setCustomers; onActivityResult appends a newly created
     * customer to it before reopening the picker.
     */
    private List<Customer> customers;
    /**
     * Supplies the close-out id stamped on the cash records of gift card top-ups and purchases, so
     * it must be set before either dialog is opened.
     */
    private CashCloseOut cashCloseOut;
    /**
     * Right-pane payment fragment, assigned in onAttachFragment once initFragments commits it;
     * most refresh paths call it, so they rely on that attach having happened.
     */
    private OpOrderPaymentPayFragment orderFragment;
    /**
     * Discounts from the presenter with a blank Discount inserted at index 0 in onCreate.
     */
    private List<Discount> discounts;

    /**
     * Current Mintegrate session: the payment from startCardPayment, and after approval the
     * receipt request from fetchReceipt, which overwrites it.
     */
    private Session session;
    /**
     * Progress dialog for a card payment; the reader callbacks write their status text into it, so
     * it has to exist before the session starts.
     */
    private LoadingDialogFragment paymentDialog;
    private boolean approved;
    /**
     * Register id of the default gateway, kept from startCardPayment so fetchReceipt can
     * authenticate the receipt request with the same value.
     */
    private String authToken;
    /**
     * Set by reader errors 10006 and 10007; error 10010 reads them to choose which card prompt to
     * show again.
     */
    private boolean swipeRequested = false;
    private boolean insertRequested = false;
    private boolean isLoaded = false;

    @Override
    protected OpOrderPaymentPresenter createPresenter() {
        return new OpOrderPaymentPresenter(this);
    }

    /**
     * Reads currentOrder for the invoice buttons, so it must run after onCreate has taken the
     * order from the intent; every button routes to onClick, which dispatches on the view.
     */
    private void initViews() {
        btnBack = (ImageButton) findViewById(R.id.menu_back);
        btnSplit = (Button) findViewById(R.id.menu_split);
        btnSurcharge = (Button) findViewById(R.id.menu_subcharge);
        btnGratuity = (Button) findViewById(R.id.menu_gratuity);
        btnUndoPayment = (Button) findViewById(R.id.menu_undoPayment);
        btnDeliveryFee = (Button) findViewById(R.id.menu_delivery_fee);
        btnPayLater = (Button) findViewById(R.id.menu_payLater);
        btnTax = (Button) findViewById(R.id.menu_tax);
        btnDiscount = (Button) findViewById(R.id.menu_discount);
        btnMinimumCharge = (Button) findViewById(R.id.menu_minimum_charge);
        btnAddNote = (Button) findViewById(R.id.menu_addNote);
        btnEmail = (Button) findViewById(R.id.menu_email);
        btnMore = (ImageButton) findViewById(R.id.menu_more);
        btnInvoiceCustomerId = (Button) findViewById(R.id.btnEInvoiceCustomerId);
        btnInvoiceCustomerTool = (Button) findViewById(R.id.btnEinvoiceCustomerToolId);

        btnBack.setOnClickListener(this);
        btnSplit.setOnClickListener(this);
        btnSurcharge.setOnClickListener(this);
        btnUndoPayment.setOnClickListener(this);
        btnDeliveryFee.setOnClickListener(this);
        btnGratuity.setOnClickListener(this);
        btnPayLater.setOnClickListener(this);
        btnTax.setOnClickListener(this);
        btnMinimumCharge.setOnClickListener(this);
        btnDiscount.setOnClickListener(this);
        btnAddNote.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        btnInvoiceCustomerId.setOnClickListener(this);
        btnInvoiceCustomerTool.setOnClickListener(this);

        // Each invoice button starts shown unless the order holds the other id.
        btnInvoiceCustomerId.setVisibility(TextUtils.isEmpty(currentOrder.getInvoiceCustomerToolId()) ? View.VISIBLE : View.GONE);
        btnInvoiceCustomerTool.setVisibility(TextUtils.isEmpty(currentOrder.getInvoiceCustomerId()) ? View.VISIBLE : View.GONE);
    }

    private void initOrderData() {

        // set cashier to the current account
        currentOrder.setCashierName(this.loginUser.getAccount());
        // Status 1 is the paid state in this class; any other status gets its end time stamped
        // with the current time when the screen opens.
        if (currentOrder.getStatus() != 1) {
            currentOrder.setEndTime(DateUtil.now());
        }
        serviceFees = new ArrayList<>();
        String noFee = getString(R.string.lbNoSurcharge);
        // Inserted at index 0 so the no-surcharge option leads the list ahead of the fees from
        // permissionManager.
        serviceFees.add(0, new ServiceFee(noFee));
        serviceFees.addAll(permissionManager.getServiceFees());

        // sort the order items if enabled
        if (systemConfig.isSortOrderItems()) {
            Collections.sort(currentOrder.getOrderItems(), new OrderItemComparator());
        }
    }

    private void showCustomerDialog(List<Customer> customers, Customer currentCustomer) {
        CustomerSelectDialog customerDialog = new CustomerSelectDialog(this, currentOrder, customers, currentCustomer);
        customerDialog.setCallback(new DialogCallbacks.ItemResultCallback<Order>() {
            @Override
            public void onResult(Order object) {
                // update prices for the selected customer
                ImagePickHandler.updateItemPrices(
                        getPriceSource(),
                        useMemberPrice, currentOrder.getOrderItems());
                OrderTotals.applyMemberPrice(useMemberPrice, currentOrder, currentOrder.getOrderItems(),
                        getString(R.string.lbMemberPrice));
                OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                // An order with a positive id is saved through the presenter, which answers via
                // onCustomerUpdated; an order with id 0 or less is only redrawn here.
                if (currentOrder.getId() > 0) {
                    presenter.updateCustomer(currentOrder);
                } else {
                    updateCustomerDisplay(currentOrder);
                }

            }
        });
        customerDialog.show();
    }

    /**
     * Adjusts the card's shown balance by this order's earlier payments with the same card before
     * the payment dialog opens. Example: balance 50 with a 20 payment from this card on an unpaid
     * order shows 30; on a paid order the 20 is added back instead, showing 70.
     */
    private void showGiftCardDialog(GiftCard giftCard) {
        // paid order: add its payments with this card back to the balance
        if(currentOrder.getStatus()==1){
            // Reads originalOrder because onCreate cleared currentOrder's payment list for a paid
            // order.
            for(OrderPayment tempOrderPayment: originalOrder.getOrderPayments()){
                if(tempOrderPayment.getGiftCardId()==giftCard.getId()){// if match giftCard
                    giftCard.setBalance(AmountCalculator.add(giftCard.getBalance(), tempOrderPayment.getAmount()));
                }
            }
        }else {
            // unpaid order: deduct its payments with this card from the balance
            for(OrderPayment tempOrderPayment: currentOrder.getOrderPayments()){
                if(tempOrderPayment.getGiftCardId()==giftCard.getId()){// if match giftCard
                    giftCard.setBalance(AmountCalculator.subtract(giftCard.getBalance(), tempOrderPayment.getAmount()));
                }
            }
        }

        GiftCardPaymentDialog paymentDialog = new GiftCardPaymentDialog(this, currentOrder, giftCard);
        paymentDialog.setPaymentListener(new GiftCardPaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirmed(GiftCardLog log, OrderPayment orderPayment) {
                // The log is added to the order before the fragment records the payment, so it
                // stays with the order the payment belongs to.
                currentOrder.getGiftCardLogs().add(log);
                orderFragment.payWithGiftCard(currentOrder, orderPayment);
            }
        });
        paymentDialog.setTopUpListener(new GiftCardPaymentDialog.OnTopUpListener() {
            @Override
            public void onTopUp(final GiftCard giftCard) {
                CashInOut csInOut = new CashInOut();
                // The top-up's cash record is tied to the current close-out, so cashCloseOut must
                // already be set by the presenter.
                csInOut.setCloseOutId(cashCloseOut.getId());
                GiftCardTopUpDialog topUpDialog = new GiftCardTopUpDialog(PaymentActivity.this, giftCard, csInOut,
                        1);
                topUpDialog.setTitle(R.string.menuTopUp);
                topUpDialog.setCallback(new DialogCallbacks.ItemResultCallback<GiftCardLog>() {
                    @Override
                    public void onResult(GiftCardLog log) {
                        // Saving the card, log and cash record is left to the presenter; the
                        // dialog only supplies the filled-in log.
                        presenter.topUpGiftCard(giftCard, log, csInOut);
                    }
                });
                topUpDialog.show();
            }
        });
        paymentDialog.show();
    }

    private void showOrderPaymentsDialog(final Order order, List<OrderPayment> payments) {
        // Lists the given payments; picking one passes it with the order to presenter.undoPayment.
        OrderPaymentListDialog rpd = new OrderPaymentListDialog(this, payments);
        rpd.setTitle(R.string.titlePaymentOrder);
        rpd.setCallback(new BaseSelectDialog.OnSelectListener<OrderPayment>() {
            @Override
            public void onSelect(OrderPayment payment) {
                presenter.undoPayment(order, payment);
            }
        });
        rpd.show();
    }

    /** A card payment goes to the reader when the default payment gateway is an enabled Mintegrate reader (type 1). */
    @Override
    public boolean startCardPayment(double amount) {
        PaymentGateway gateway = permissionManager.getDefaultPaymentGateway();
        if (!gateway.isEnable() || gateway.getType() != 1) {
            // Returns false without opening the dialog or a session when the gateway is disabled
            // or of another type.
            return false;
        }
        // The register id serves as the auth token for the payment and later for the receipt
        // request in fetchReceipt.
        authToken = gateway.getRegisterId();
        // Shown before the session starts because the reader callbacks write their messages into
        // this dialog.
        paymentDialog = LoadingDialogFragment.newInstance(getString(R.string.msgTerminal));
        paymentDialog.show(getSupportFragmentManager(), "paymentDialog");
        // This activity is the payment callback; session.next() advances the flow, after which the
        // on* methods below report progress, errors and completion.
        session = Mintegrate.submitPayment(authToken, amount, this);
        session.next();
        return true;
    }

    private void closeSession() {
        // Does nothing when no session was started; the field keeps its reference after closing.
        if (session != null) {
            session.close();
        }
    }

    private void updateButtonVisibility() {
        // Applies the feature and state rules first, then the pane rules: in one pane the
        // less-used actions are hidden and reached through the More popup, which showPaymentMenu
        // filters with the same rules.
        updateMenuVisibility(null);
        if (isTwoPane) {
            // in two pane, no more button
            btnMore.setVisibility(View.GONE);
        } else {

            // set to gone when in one pane
            btnMinimumCharge.setVisibility(View.GONE);
            btnPayLater.setVisibility(View.GONE);
            btnSplit.setVisibility(View.GONE);

            btnGratuity.setVisibility(View.GONE);
            btnAddNote.setVisibility(View.GONE);
            btnEmail.setVisibility(View.GONE);
            btnMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the customer of the order.
     *
     * @param order the order
     */
    private void updateCustomerDisplay(Order order) {
        // Refreshes the payment views first so the totals match any repricing done before the
        // customer label is set.
        refreshOrder();

        Customer customer = order.getCustomer();
        if (customer != null) {
            // The prepaid amount is shown only for a customer whose member type exists and is
            // prepaid. Example: a prepaid amount of 25 shows as the name followed by 25 in
            // currency format in brackets, and 25 is passed on to the fragment.
            if (customer.getMemberTypeId() != 0) {
                MemberType mType = customer.getMemberType();
                if (mType != null && mType.getIsPrepaid()) {
                    orderFragment.setCustomerInfo(customer.getName() + "(" + currencyFormatter.format(customer
                            .getPrepaidAmount()) + ")", mType.getIsPrepaid(), customer.getPrepaidAmount());
                } else {
                    orderFragment.setCustomerInfo(customer.getName(), false, 0);
                }
            } else {
                orderFragment.setCustomerInfo(customer.getName(), false, 0);
            }
        } else {

            // Without a customer record, a free-text customer name is shown, or the generic
            // customer label when that name is empty.
            if (TextUtils.isEmpty(order.getCustomerName())) {
                orderFragment.setCustomerInfo(getString(R.string.lbCustomer), false, 0);
            } else {
                orderFragment.setCustomerInfo(order.getCustomerName(), false, 0);
            }
        }

    }

    private void showDeliveryFeeDialog() {

        DeliveryFeeDialog deliveryFeeDialog = new DeliveryFeeDialog(this,
                currentOrder.getDeliveryFee(), numberFormatter);
        deliveryFeeDialog.setCallback(new BaseDetailDialog.OnResultListener<Float>() {
            @Override
            public void onResult(Float fee) {
                // The fee is recalculated into the totals and saved through the presenter for
                // every order type, unlike the discount and surcharge dialogs, which skip the save
                // for local orders.
                currentOrder.setDeliveryFee(fee);
                OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                presenter.updateOrder(currentOrder);
            }
        });
        deliveryFeeDialog.show();
    }

    private void showDiscountDialog() {
        DiscountDialog discountDialog = new DiscountDialog(this, discounts, currentOrder);
        discountDialog.setTitle(R.string.titleDiscount);
        discountDialog.setCallback(new DialogCallbacks.ItemResultCallback<Order>() {
            @Override
            public void onResult(Order result) {
                // The callback ignores its argument and recalculates currentOrder itself, so the
                // dialog's changes must land on that same object.
                OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                // A local (quick service) order is only redrawn; any other order is saved through
                // presenter.updateOrder.
                if (OrderItemUtil.isLocalOrder(currentOrder.getOrderType(),
                        currentOrder.getStatus())) {
                    refreshOrder();
                } else {
                    presenter.updateOrder(currentOrder);
                }
            }
        });
        discountDialog.show();
    }

    /**
     * The customer id and the customer tool id exclude each other: entering one hides the button
     * for the other, clearing it shows that button again, and initViews sets up the same rule.
     * Neither dialog saves the order; the id stays on currentOrder.
     */
    private void showInvoiceCustomerIdDialog() {
        InvoiceCustomerIdDialog invoiceCustomerIdDialog = new InvoiceCustomerIdDialog(this, currentOrder.getInvoiceCustomerId(),
                false);
        invoiceCustomerIdDialog.setTitle(R.string.invoiceCustomerId);
        invoiceCustomerIdDialog.setCallback(new DialogCallbacks.ItemResultCallback<String>() {
            @Override
            public void onResult(String invoiceCustomerId) {
                if(TextUtils.isEmpty(invoiceCustomerId)){
                    // if empty reset invoice customer id and show the customer tool button
                    currentOrder.setInvoiceCustomerId("");
                    btnInvoiceCustomerTool.setVisibility(View.VISIBLE);
                }else{
                    currentOrder.setInvoiceCustomerId(invoiceCustomerId);
                    // when customer id is entered then hide button
                    btnInvoiceCustomerTool.setVisibility(View.GONE);
                }

            }
        });
        invoiceCustomerIdDialog.show();

    }

    private void showGratuityDialog() {
        // Starts from the payment the fragment would build for the order and copies the order's
        // gratuity settings onto it.
        final OrderPayment payment = orderFragment.buildPayment(currentOrder);
        payment.setGratuityName(currentOrder.getGratuityName());
        payment.setGratuityNote(currentOrder.getGratuityNote());
        payment.setGratuityAmount(currentOrder.getGratuityAmount());
        payment.setGratuityPercentage(currentOrder.getGratuityPercentage());
        // An existing gratuity is taken out of the amount so the dialog works on the amount
        // without it. Example: a built amount of 55 with a gratuity of 5 opens the dialog at 50.
        if(currentOrder.getGratuityAmount()!=0){
            payment.setAmount(AmountCalculator.subtract(payment.getAmount(), currentOrder.getGratuityAmount()));
        }
        GratuityDialog gratuityDialog = new GratuityDialog(this, payment);
        gratuityDialog.setCallback(new DialogCallbacks.ItemResultCallback<OrderPayment>() {
            @Override
            public void onResult(OrderPayment object) {
                // Copies from the captured payment rather than the callback argument, so
                // GratuityDialog must update the same object it was given.
                currentOrder.setGratuityName(payment.getGratuityName());
                currentOrder.setGratuityNote(payment.getGratuityNote());
                currentOrder.setGratuityAmount(payment.getGratuityAmount());
                currentOrder.setGratuityPercentage(payment.getGratuityPercentage());
                OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                // Only redrawn, never saved here, whatever the order type.
                refreshOrder();
            }
        });
        gratuityDialog.show();
    }

    /**
     * Payment menu visibility.
     *
     * @param menuPayment PopupMenu
     */
    private void updateMenuVisibility(Menu menuPayment) {

        //hide split menu if order have payment or if feature is disabled
        if (!currentOrder.getOrderPayments().isEmpty() || !FeatureFlags.isActionShown(currentOrder.getOrderType(), 4)) {
            this.btnSplit.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuSplit);
            }
        }

        // if discount feature is disabled hide
        if (!FeatureFlags.isActionEnabled(currentOrder.getOrderType(), 0)) {
            btnDiscount.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuDiscount);
            }
        }
        // if surcharge feature is disabled hide
        if (!FeatureFlags.isActionEnabled(currentOrder.getOrderType(), 1)) {
            // A disabled surcharge feature also hides the delivery fee, which the order-type rule
            // below may hide again.
            btnSurcharge.setVisibility(View.GONE);
            btnDeliveryFee.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuSurcharge);
                menuPayment.removeItem(R.id.menuDeliveryFee);
            }
        }
        // if gratuity feature is disabled hide
        if (!FeatureFlags.isActionEnabled(currentOrder.getOrderType(), 2)) {
            btnGratuity.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuGratuity);
            }
        }
        // if tax setting is disabled hide
        if (!company.isTaxEnable() || !FeatureFlags.isActionEnabled(currentOrder.getOrderType(), 3)) {
            btnTax.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuTax);
            }
        }
        //hide delivery fee if not delivery order
        if(currentOrder.getOrderType() != 2){
            btnDeliveryFee.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuDeliveryFee);
            }
        }
        //hide undo payment if quick service or if payment list is empty
        if (OrderItemUtil.isLocalOrder(currentOrder.getOrderType(), currentOrder.getStatus())
                || currentOrder.getOrderPayments().isEmpty()) {
            this.btnUndoPayment.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuUndoPayment);
            }
        }
        // if feature Pay Later is disabled, or user no right or if order is saved, hide button
        if (permissionManager.isFunctionDisabled(12101)
                || !permissionManager.hasPermission(1020, 2)
                || currentOrder.getStatus() != 0) {
            this.btnPayLater.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuPayLater);
            }
        }

        // if preference disabled
        if (!systemConfig.isEmailEnabled()) {
            this.btnEmail.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuEmail);
            }
        }
        // if it is dine in order see if set minimum charge and if charge reached minimum yet. if reached then hide
        if(currentOrder.getOrderType() == 0&&systemConfig.getMinimumCharge()!=0) {

            // The button stays while the amount, less the minimum charge already added, is below
            // the configured minimum. Example: minimum 100 and amount 80 that includes a 20
            // minimum charge gives 80 - 20 = 60 < 100, so it stays; amount 130 with no minimum
            // charge gives 130 >= 100, so it is hidden.
            if(AmountCalculator.subtract(currentOrder.getAmount(), currentOrder.getMinimumCharge())>=systemConfig.getMinimumCharge()){
                btnMinimumCharge.setVisibility(View.GONE);
                if (menuPayment != null) {
                    menuPayment.removeItem(R.id.menuMinimum);
                }
            }
        }else {// hide minimum charge btn for other order types
            btnMinimumCharge.setVisibility(View.GONE);
            if(menuPayment!=null){
                menuPayment.removeItem(R.id.menuMinimum);
            }
        }
    }

    /**
     * toggle the minimum charge value
     */
    private void toggleMinimumCharge() {
        // minimumChargeSet and minimumCharge of 0 mean no minimum charge (a split check keeps its share as
        // its minimumCharge alone). Turning it on copies type and value from
        // preferences. Turning it off clears both the setting and the computed charge before
        // recalculating.
        if (currentOrder.getMinimumChargeSet() == 0 && currentOrder.getMinimumCharge() == 0) {
            currentOrder.setMinimumChargeType(systemConfig.getMinimumChargeType());
            currentOrder.setMinimumChargeSet(systemConfig.getMinimumCharge());
        } else {
            currentOrder.setMinimumChargeSet(0);
            currentOrder.setMinimumCharge(0);
        }
        // Recalculates after either branch so the totals pick up the new minimum charge settings.
        OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
        // if quick service, just refresh the current order, otherwise save it
        if (OrderItemUtil.isLocalOrder(currentOrder.getOrderType(), currentOrder.getStatus())) {
            refreshOrder();
        } else {
            presenter.updateOrder(currentOrder);
        }
    }

    /**
     * show receipt note dialog.
     */
    private void showReceiptNoteDialog() {
        ReceiptNoteDialog noteDialog = new ReceiptNoteDialog(this, currentOrder.getReceiptNote(),
                false);
        noteDialog.setTitle(R.string.dlgTitleReceiptNote);
        noteDialog.setCallback(new DialogCallbacks.ItemResultCallback<String>() {
            @Override
            public void onResult(String note) {

                currentOrder.setReceiptNote(note);
                if (OrderItemUtil.isLocalOrder(currentOrder.getOrderType(),
                        currentOrder.getStatus())) {
                    // A note changes only the receipt, so a local order needs just the receipt
                    // display and the detail pane refreshed, not the payment fragment.
                    refreshLeftFragment();
                } else {
                    // Any other order has its note saved through presenter.updateReceiptNote.
                    presenter.updateReceiptNote(currentOrder);
                }

            }
        });
        noteDialog.show();
    }

    private void payLater() {
        // Paying later needs a customer on the order; without one a message is shown and nothing
        // reaches the presenter.
        if (currentOrder.getCustomer() == null) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(R.string.emptyCustomer);
            messageDialog.show();
        } else {
            presenter.payLater(currentOrder);
        }
    }

    private void showSurchargeDialog() {

        ServiceChargeDialog surchargeDialog = new ServiceChargeDialog(this, currentOrder, serviceFees);

        surchargeDialog.setCallback(new DialogCallbacks.ItemResultCallback<Order>() {
            @Override
            public void onResult(Order object) {
                // ServiceChargeDialog changes currentOrder itself; the callback recalculates, then
                // redraws a local order or saves any other.
                OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                if (OrderItemUtil.isLocalOrder(currentOrder.getOrderType(), currentOrder.getStatus())) {
                    refreshOrder();
                } else {
                    presenter.updateOrder(currentOrder);
                }

            }
        });
        surchargeDialog.show();

    }

    private void showTaxDialog() {
        // Builds two parallel lists: labels for the dialog and the tax status each label sets.
        // Included is first as status 0 and Excluded last as status 4; taxes 1 to 3 appear only
        // when named. Example: with only tax 1 and tax 3 named, the labels are Included, tax 1,
        // tax 3, Excluded, and a pick at index 2 sets status 3.
        final List<Integer> statuses = new ArrayList<Integer>();
        List<String> taxs = new ArrayList<String>();
        String taxInclude = getString(R.string.lbTaxesInclude);
        String taxExclude = getString(R.string.lbTaxesExclude);
        // tax include
        taxs.add(taxInclude);
        statuses.add(0);
        // tax1
        if (!TextUtils.isEmpty(company.getTax1Name())) {
            taxs.add(company.getTax1Name());
            statuses.add(1);
        }
        // tax 2
        if (!TextUtils.isEmpty(company.getTax2Name())) {
            taxs.add(company.getTax2Name());
            statuses.add(2);
        }
        // tax 3
        if (!TextUtils.isEmpty(company.getTax3Name())) {
            taxs.add(company.getTax3Name());
            statuses.add(3);
        }
        // tax exclude
        taxs.add(taxExclude);
        statuses.add(4);

        String[] items = taxs.toArray(new String[taxs.size()]);
        ChoiceDialog dialog = new ChoiceDialog(this, items);
        dialog.setSelectMode();
        dialog.setOnChoiceSelectedListener(new ChoiceBaseDialog.OnChoiceSelectedListener<Integer>() {
            @Override
            public void onChoiceSelected(Integer index) {
                currentOrder.setTaxStatus(statuses.get(index));

                int type = currentOrder.getOrderType();
                // Order types 8 and 1 are only redrawn without recalculating; every other type is
                // recalculated and saved with presenter.updateTax.
                if (type == 8 || type == 1) {
                    refreshOrder();
                } else {
                    OrderCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                    presenter.updateTax(currentOrder);
                }
            }
        });
        dialog.show();

    }

    private void showInvoiceCustomerToolDialog() {
        InvoiceCustomerToolIdDialog invoiceCustomerToolDialog = new InvoiceCustomerToolIdDialog(this, currentOrder.getInvoiceCustomerToolId(),
                false);
        invoiceCustomerToolDialog.setTitle(R.string.invoiceCustomerToolId);
        invoiceCustomerToolDialog.setCallback(new PickerBaseDialog.OnValueSetListener<String>() {
            @Override
            public void onValueSet(String invoiceCustomerToolId) {
                if(TextUtils.isEmpty(invoiceCustomerToolId)){
                    // if empty reset invoice customer tool id and show the customer id button
                    currentOrder.setInvoiceCustomerToolId("");
                    btnInvoiceCustomerId.setVisibility(View.VISIBLE);
                }else{
                    currentOrder.setInvoiceCustomerToolId(invoiceCustomerToolId);
                    // when customer tool id is entered then hide button
                    btnInvoiceCustomerId.setVisibility(View.GONE);
                }

            }
        });
        invoiceCustomerToolDialog.show();
    }

    @Override
    public void onCancelled() {
        // Cancelling closes any open card session.
        closeSession();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // orderFragment is set only here: initFragments commits the fragment and the framework
        // attaches it, so code that uses orderFragment depends on this having run.
        if (fragment instanceof OpOrderPaymentPayFragment) {
            orderFragment = (OpOrderPaymentPayFragment) fragment;
        }
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    public void setCashCloseOut(CashCloseOut cashCloseOut) {
        this.cashCloseOut = cashCloseOut;
    }

    public void onAmountUpdated(double price, double balance) {

    }

    public void showCustomerList(List<Customer> customerList) {
        // Opens the picker with no customer preselected.
        showCustomerDialog(customerList, null);
    }

    public void showGiftCardList(final List<GiftCard> giftCards) {
        GiftCardListDialog giftCardSelectDialog = new GiftCardListDialog(this, giftCards);
        giftCardSelectDialog.setTitle(R.string.lbGiftCard);
        giftCardSelectDialog.setSelectListener(new GiftCardListDialog.OnGiftCardSelectedListener() {
            @Override
            public void onGiftCardSelected(boolean isFound, GiftCard giftCard) {
                // A card found goes straight to the gift card payment dialog. A card not found opens
                // the purchase dialog only with permission 1028 at level 1; otherwise a not-found
                // message is shown.
                if (isFound) {
                    showGiftCardDialog(giftCard);
                } else if (permissionManager.hasPermission(1028, 1)) {
                    //if user has right to sell more gift cards
                    GiftCardDialog giftCardDialog =
                            new GiftCardDialog(PaymentActivity.this, giftCard,giftCards,cashCloseOut.getId());
                    giftCardDialog.setTitle(R.string.lbGiftCard);
                    giftCardDialog.setSaveListener(new GiftCardDialog.OnSaveListener() {
                        @Override
                        public void onSaved(GiftCard newGiftCard, GiftCardLog newLog, CashInOut newCsInOut) {
                            presenter.saveGiftCard(newGiftCard, newLog, newCsInOut);
                        }
                    });
                    giftCardDialog.show();
                } else {
                    //user has no right and can't access this card
                    Toast.makeText(PaymentActivity.this, R.string.errorGiftCardNotFound, Toast.LENGTH_LONG).show();
                }
            }
        });
        giftCardSelectDialog.show();
    }

    public Order getOriginalOrder() {
        return originalOrder;
    }

    public Order getCurrentOrder() {
        return currentOrder;
    }

    /**
     * Returns the same working order as getCurrentOrder.
     */
    public Order getOrder() {
        return currentOrder;
    }

    public OpOrderPaymentPresenter getPaymentController() {
        return presenter;
    }

    /**
     * originalOrder is a clone of the saved order, as in resetOrder and the applyServiceData
     * methods, so later unsaved changes to currentOrder do not reach it.
     */
    public void onCustomerUpdated(Order order) {
        this.currentOrder = order;
        this.originalOrder = order.clone();
        updateCustomerDisplay(this.currentOrder);
    }

    public void navigateByGoActivity(Order order) {
        // Delegates to navigateToActivity.
        navigateToActivity(order);
    }

    public void navigateToActivity(Order order) {
        // Picks the next screen by goActivityNumber in a fixed order, then the go-main setting,
        // then the order type; only codes 6 and 9 finish this activity. The go-main-after-pay
        // setting is tested after codes 6, 9, 1, 4 and 3 but before 5, so with it on a code 5
        // order goes to login. Example: code 0 on order type 1 with go-order-after-pay on opens
        // the configured order screen.
        if (order.getGoActivityNumber() == 6) {
            ActivityNavigator.startTableActivity(this);
            finish();
        } else if (order.getGoActivityNumber() == 9) {
            ActivityNavigator.startBrowseActivity(this);
            finish();
        } else if (order.getGoActivityNumber() == 1) {
            ActivityNavigator.startMainActivity(this);
        } else if (order.getGoActivityNumber() == 4) {
            ActivityNavigator.startTakeOrderActivity(this);
        } else if (order.getGoActivityNumber() == 3) {
            ActivityNavigator.startHistoryActivity(this);
        } else if (systemConfig.isGoMainAfterPay()) {
            ActivityNavigator.startLoginActivity(this);
        } else if (order.getGoActivityNumber() == 5) {
            ActivityNavigator.startQuickServiceActivity(this);
        } else if (order.getOrderType() == 1) {
            if (systemConfig.isGoOrderAfterPay()) {
                ActivityNavigator.startOrderActivity(this, systemConfig.getOrderActivityType());
            } else {
                ActivityNavigator.startMainActivity(this);
            }
        } else if (order.getOrderType() == 8) {
            ActivityNavigator.startTakeOrderActivity(this);
        } else {
            ActivityNavigator.startMainActivity(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Request 7 brings back a new order; it takes the caller's goActivityNumber so
                    // navigation after payment follows the caller's code, and this screen restarts
                    // itself with that order.
                    case 7:
                        currentOrder = intent.getExtras().getParcelable("bundleOrder");
                        currentOrder.setGoActivityNumber(originalOrder.getGoActivityNumber());
                        originalOrder = currentOrder;
                        Intent newActivity = new Intent(this, PaymentActivity.class);
                        newActivity.putExtra("bundleOrder", (android.os.Parcelable) currentOrder);
                        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the
                        // new instance, so the caller still receives the final result after this
                        // one finishes.
                        newActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(newActivity);
                        finish();
                        break;
                    case 6:
                        // Request 6 returns a newly created customer, which is added to the list
                        // and preselected in a reopened picker.
                        Customer customer = intent.getExtras().getParcelable("bundleCustomer");
                        customers.add(customer);
                        showCustomerDialog(customers, customer);
                        break;
                    default:
                        break;
                }

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // return the original order to the caller
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundleOrder", originalOrder);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnBack) {
            onBackPressed();
        } else if (v == btnSurcharge) {
            showSurchargeDialog();
        } else if (v == btnDeliveryFee) {
            showDeliveryFeeDialog();
        } else if (v == btnSplit) {
            ActivityNavigator.startSplitOrder(this, currentOrder);
        } else if (v == btnGratuity) {
            showGratuityDialog();
        } else if (v == btnPayLater) {
            payLater();
        } else if (v == btnTax) {
            showTaxDialog();
        } else if (v == btnDiscount) {
            showDiscountDialog();
        } else if (v == btnAddNote) {
            showReceiptNoteDialog();
        } else if (v == btnEmail) {
            // Subject is the company name, " - " and the receipt label, built the same way for the
            // popup's email item.
            String subject = company.getName() + " - " + getString(R.string.lbReceipt);
            presenter.emailReceipt(subject, currentOrder);
        } else if (v == btnMinimumCharge) {
            toggleMinimumCharge();
        } else if (v == btnInvoiceCustomerId) {
            showInvoiceCustomerIdDialog();
        } else if (v == btnInvoiceCustomerTool) {
            showInvoiceCustomerToolDialog();
        } else if (v == btnUndoPayment) {
            showOrderPaymentsDialog(currentOrder, currentOrder.getOrderPayments());
        }  else if (v == btnMore) {
            showPaymentMenu(btnMore);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_op_order_payment);

        View leftFragment = findViewById(R.id.leftFragment);
        // Two-pane mode only when the layout contains leftFragment and it is visible.
        isTwoPane = leftFragment != null && leftFragment.getVisibility() == View.VISIBLE;
        printerSetting = permissionManager.getPrinterSetting();
        printHelper = new PrintHelper(this);
        useMemberPrice = systemConfig.isMemberPriceEnabled();

        // need to get current order and original order
        Bundle extras = getIntent().getExtras();
        currentOrder = extras.getParcelable("bundleOrder");
        // Without an order there is nothing to pay, so the screen closes before any view setup.
        if (currentOrder == null) {
            finish();
            return;
        }
        // Cloned before the branch below clears payments, so originalOrder keeps the paid payments
        // that showGiftCardDialog reads.
        originalOrder = currentOrder.clone();
        if(currentOrder.getStatus()==1){// a paid order starts with an empty payment list
            currentOrder.setOrderPayments(new ArrayList<OrderPayment>());
        }
        // Order data and views are set up before updateButtonVisibility, which reads both.
        initOrderData();

        initViews();
        updateButtonVisibility();

        // load runs before getDiscounts; the returned list is then changed in place with a blank
        // entry at index 0.
        presenter.load(printerSetting.getId());
        discounts = presenter.getDiscounts();
        discounts.add(0, new Discount());
        // A zero subtotal also hides the adjustment, undo, delivery and pay-later buttons, on top
        // of the rules already applied.
        if (currentOrder.getSubTotal() == 0) {
            this.btnDiscount.setVisibility(View.GONE);
            this.btnGratuity.setVisibility(View.GONE);
            this.btnTax.setVisibility(View.GONE);
            this.btnSurcharge.setVisibility(View.GONE);
            this.btnUndoPayment.setVisibility(View.GONE);
            this.btnDeliveryFee.setVisibility(View.GONE);
            this.btnPayLater.setVisibility(View.GONE);
        }

        // Fragments come last, so orderFragment attaches after the order and buttons are ready.
        initFragments();
    }

    private void initFragments() {

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        if (isTwoPane) {
            // Each pane gets zero base width and a weight from configuration, so they share the
            // row in that ratio. Example: left 1 and right 2 give the left pane a third of the
            // width.
            float rightFragmentWeight = systemConfig.getRightPaneWeight();
            float leftFragmentWeight = systemConfig.getLeftPaneWeight();

            FrameLayout frameLeft = (FrameLayout) findViewById(R.id.leftFragment);

            frameLeft.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, leftFragmentWeight));
            FrameLayout frameRight = (FrameLayout) findViewById(R.id.rightFragment);

            frameRight.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT, rightFragmentWeight));

            Fragment fragment = new OpOrderDetailFragment();
            Bundle args = new Bundle();
            // The left pane gets the order at creation; later changes reach it through setOrder in
            // the refresh methods.
            args.putParcelable("bundleOrder", currentOrder);
            fragment.setArguments(args);
            t.replace(R.id.leftFragment, fragment);

        }
        // The payment fragment goes in the right pane in both modes, in the same transaction as
        // the detail pane.
        OpOrderPaymentPayFragment fragment = new OpOrderPaymentPayFragment();
        t.replace(R.id.rightFragment, fragment);
        t.commit();
    }

    private void showPaymentMenu(View v) {
        // Inflates the full menu and then removes items with updateMenuVisibility, so the popup
        // matches the toolbar rules.
        PopupMenu popupMenuPayment = new PopupMenu(this, v);
        popupMenuPayment.setOnMenuItemClickListener(PaymentActivity.this);
        popupMenuPayment.getMenuInflater().inflate(R.menu.menu_btn_payment, popupMenuPayment.getMenu());
        updateMenuVisibility(popupMenuPayment.getMenu());
        popupMenuPayment.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDuplicateTransactionFound(final Session session) {
        // Non-cancellable so the cashier must choose: Yes continues the payment with
        // session.next(), No cancels the session.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.msgCreditCardDuplicateTransaction);
        builder.setMessage(R.string.msgCreditCardProcessConfirm);
        builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.next();
            }
        });
        builder.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // handleMenuItem runs first for every item; the switch then maps each popup id to the same
        // action as its toolbar button.
        handleMenuItem(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuGratuity:
                showGratuityDialog();
                break;
            case R.id.menuUndoPayment:
                showOrderPaymentsDialog(currentOrder, currentOrder.getOrderPayments());
                break;
            case R.id.menuSplit:
                ActivityNavigator.startSplitOrder(this, currentOrder);
                break;
            case R.id.menuTax:
                showTaxDialog();
                break;
            case R.id.menuDiscount:
                showDiscountDialog();
                break;
            case R.id.menuCustomerId:
                showInvoiceCustomerIdDialog();
                break;
            case R.id.menuCustomerTool:
                showInvoiceCustomerToolDialog();
                break;
            case R.id.menuEmail:
                String subject = company.getName() + " - " + getString(R.string.lbReceipt);
                presenter.emailReceipt(subject, currentOrder);
                break;
            case R.id.menuNote:
                showReceiptNoteDialog();
                break;
            case R.id.menuMinimum:
                toggleMinimumCharge();
                break;
            case R.id.menuPayLater:
                payLater();
                break;
            case R.id.menuDeliveryFee:
                showDeliveryFeeDialog();
                break;
            case R.id.menuSurcharge:
                showSurchargeDialog();
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options items go through the popup handler, which is where the home item triggers
        // onBackPressed.
        onMenuItemClick(item);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareToWaitForCard(Session session, CardDetectionModeController controller) {
        // Each reader callback writes into paymentDialog, which startCardPayment creates.
        paymentDialog.setMessage(getString(R.string.msgCreditCardTapCard));
    }

    @Override
    public void onProgress(String progressMessage) {
        paymentDialog.setMessage(progressMessage);
        // Once the reader reports progress the cancel button is hidden for the rest of the
        // payment.
        paymentDialog.setCancelVisible(false);
    }

    @Override
    public void onReaderStatusMessageReceived(String readerStatusMessage) {
        paymentDialog.setMessage(readerStatusMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onError(Session session, MintegrateError.Error error) {
        // Some codes only update the prompt and keep the session open; others toast, dismiss the
        // dialog and close the session. Code 10003 is ignored, 45010 opens the Bluetooth settings,
        // 20000 returns, and unlisted codes take the closing path.
        switch (error.getCode()) {
            case 10003:
                break;
            case 10011:
            case 10013:
            case 10014:
            case 10018:
            case 10021:
            case 10028:
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                paymentDialog.dismiss();
                closeSession();
                break;
            case 45010:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                break;
            case 10015:
                Toast.makeText(this, R.string.errCreditCardTimeOut, Toast.LENGTH_LONG).show();
                paymentDialog.dismiss();
                closeSession();
                break;
            case 10027:
                Toast.makeText(this, R.string.errCreditCardCancelled, Toast.LENGTH_LONG).show();
                paymentDialog.dismiss();
                closeSession();
                break;
            case 10006:
                // The request flags are set here and are not reset in this class, so they last for
                // the rest of this screen's life.
                swipeRequested = true;
                paymentDialog.setMessage(getString(R.string.msgCreditCardSwipeCard));
                break;
            case 10007:
                insertRequested = true;
                paymentDialog.setMessage(getString(R.string.msgCreditCardInsertCard));
                break;
            case 10010:
                String msg = getString(R.string.msgCreditCardSwipeCard);
                // A swipe request takes precedence. Example: after 10007 alone, 10010 shows the
                // insert prompt; after both 10006 and 10007, it shows the swipe prompt.
                if (swipeRequested) {
                    msg = getString(R.string.msgCreditCardSwipeCard);
                } else if (insertRequested) {
                    msg = getString(R.string.msgCreditCardInsertCard);
                }
                paymentDialog.setMessage(msg);

                break;
            case 10023:
                paymentDialog.setMessage(getString(R.string.msgCreditCardInsertSwipeCard));
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 10024:
                paymentDialog.setMessage(getString(R.string.msgCreditCardInsertSwipeCard));
                break;
            case 10025:
                paymentDialog.setMessage(getString(R.string.msgCreditCardInsertCard));
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 10026:
                paymentDialog.dismiss();
                closeSession();
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 20000:
                return;
            default:
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                paymentDialog.dismiss();
                closeSession();
                break;
        }
    }

    @Override
    public void onUpdatingReader(String message, float progress) {
        paymentDialog.setMessage(message);
    }

    @Override
    public void onWaitForMerchantSignature(Session session, GetTransactionDetailsResponse response) {
        session.nextWithParameter("MERCHANT_PASSWORD_PLACEHOLDER");
    }

    @Override
    public void onWaitForRemoveCard(Session session, SubmitPaymentResponse response) {
        paymentDialog.setMessage("Please remove card");
    }

    @Override
    public void onWaitForSignature(final Session session, SubmitPaymentResponse response) {
        // Prints the receipt image from the response in the background, then waits on a
        // non-cancellable dialog; a decode or print-start failure is logged and the dialog is
        // still shown.
        byte[] receiptData = response.getReceiptData();
        try {
            Bitmap bm = BitmapFactory.decodeByteArray(receiptData, 0, receiptData.length);
            // Runs on the thread pool executor so the confirmation dialog is not held up by
            // printing.
            new AsyncJob(new BitmapPrintTask(permissionManager.getPrinterSetting(), bm), PaymentActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // ask to confirm the signature
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.msgCreditCardSignature);
        builder.setMessage(R.string.msgCreditCardSignatureConfirm);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK continues the flow with a null parameter; Cancel cancels the session.
                session.nextWithParameter(null);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onWaitForSignatureVerification(final Session session) {
        // The request is marked neither cancelling nor last attempt; only the PIN from the input
        // is added when OK is pressed.
        final VerifySignatureRequest request = new VerifySignatureRequest();
        request.setCancelling(false);
        request.setLastAttempt(false);
        // The merchant enters the PIN that verifies the signature; Cancel cancels the transaction.
        final EditText pinInput = new EditText(this);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.msgCreditCardSignature);
        builder.setMessage(R.string.msgCreditCardSignaturePin);
        builder.setView(pinInput);
        builder.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            request.setPin(pinInput.getText().toString());
            session.nextWithParameter(request);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> session.cancel());
        builder.show();
    }

    @Override
    public void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> arrayList) {

    }

    @Override
    public void onAddOnFeatureStateChanged(AddOnFeatureResponse addOnFeatureResponse) {

    }

    @Override
    public void onCompletion(Session session, SubmitPaymentResponse response) {
        SubmitPaymentResponse.Status transactionStatus = response.getTransactionStatus();
        final String transactionId = response.getTransactionRequestID();
        // The payment session is closed before any receipt fetch, since fetchReceipt puts a new
        // session in the same field.
        paymentDialog.dismiss();
        closeSession();
        String message = null;
        switch (transactionStatus) {
            case APPROVED:
                message = getString(R.string.msgCreditCardTransactionApproved);
                approved = true;
                try {
                    // A receipt fetch failure is logged and does not stop the fragment from
                    // recording the approval on the next line.
                    fetchReceipt(transactionId);
                } catch (MintegrateException e) {
                    ErrorLogger.log(e);
                }
                orderFragment.payApproved();
                break;
            case DECLINED:
                message = getString(R.string.msgCreditCardTransactionDeclined);
                break;
            case CANCELLED:
                message = getString(R.string.msgCreditCardTransactionCancelled);
                break;
            default:
                break;
        }
        // Shown centred with the message chosen for the status.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Fetch the receipt image of a transaction and print it.
     *
     * @param transactionId the transaction request id
     * @throws MintegrateException
     */

    private void fetchReceipt(String transactionId) throws MintegrateException {
        // Starts a second session requesting a bmp receipt for the transaction, authenticated with
        // the token kept in startCardPayment; on completion the data is decoded to a bitmap and
        // printed in the background. Both completion and error close this session.
        GetReceiptRequest gtrRequest = new GetReceiptRequest();
        gtrRequest.setImageType("bmp");
        gtrRequest.setTransactionRequestId(transactionId);
        gtrRequest.setAuthToken(authToken);
        session = Mintegrate.getReceipt(gtrRequest, new ResponseCallback<GetReceiptResponse>() {
            @Override
            public void onCompletion(Session session, GetReceiptResponse response) {
                byte[] receiptData = response.getData();
                closeSession();
                try {
                    Bitmap bm = BitmapFactory.decodeByteArray(receiptData, 0, receiptData.length);
                    new AsyncJob(new BitmapPrintTask(permissionManager.getPrinterSetting(), bm), PaymentActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onError(Session session, MintegrateError.Error error) {
                closeSession();
            }
        });
        // next() starts the request, as for the payment session.
        session.next();
    }

    public void resetOrder(Order order) {
        // Takes a saved order from the presenter, shows undo payment again, re-clones
        // originalOrder and refreshes; unlike refreshOrder it does not hand the order to the
        // payment fragment's resetOrder, and instead asks the fragment for its pay reminder.
        btnUndoPayment.setVisibility(View.VISIBLE);
        this.currentOrder = order;
        this.originalOrder=order.clone();
        refreshPaymentViews();
        orderFragment.showRemindPay();
    }

    /**
     * Refresh order page.
     */
    private void refreshOrder() {
        // Pushes currentOrder into the payment fragment first, then refreshes the receipt display
        // and the left pane.
        orderFragment.resetOrder(currentOrder);
        refreshPaymentViews();
    }

    /**
     * Refresh order summary.
     */
    private void refreshLeftFragment() {
        // Lighter refresh used for note changes: the receipt display and the left pane's order
        // details, not its items or payments.
        ReceiptPrinter.refresh(this, systemConfig, currentOrder);
        if (isTwoPane) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.leftFragment);
            if (fragment instanceof OpOrderDetailFragment)
                ((OpOrderDetailFragment) fragment).setOrder(currentOrder); ((OpOrderDetailFragment) fragment).renderOrderDetails();
        }
    }

    /**
     * Refresh all fragments.
     */
    public void refreshPaymentViews() {
        // Refreshes the receipt display on every call; in two-pane mode the left pane gets the
        // order and redraws items, details and payments.
        ReceiptPrinter.refresh(this, systemConfig, currentOrder);
        if (!currentOrder.getOrderPayments().isEmpty()) {
            // An order partly paid is split no more, as one paid before the screen opened.
            btnSplit.setVisibility(View.GONE);
        }
        if (isTwoPane) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.leftFragment);
            if (fragment instanceof OpOrderDetailFragment) {
                OpOrderDetailFragment f = (OpOrderDetailFragment) fragment;
                f.setOrder(currentOrder);
                f.renderItems();
                f.renderOrderDetails();
                f.renderPayments();
            }

        }
    }

    public void saveGiftCardLog(GiftCard giftCard, GiftCardLog giftCardLog) {
        // With an enabled printer, opens the cash drawer and prints the gift card log as two
        // separate background jobs; in every case the gift card payment dialog then opens again
        // for the card.
        if (printerSetting.isEnable()) {
            new AsyncJob(new CashDrawerOpener(this,
                    printerSetting), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            new AsyncJob(new GiftCardPrintTask(giftCard, giftCardLog), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
        showGiftCardDialog(giftCard);
    }

    public void onOrderPaymentsLoaded(Map<String, Object> map) {
        // Presenter results carry the order under serviceData; each of these callbacks replaces
        // currentOrder and re-clones originalOrder so both match the saved state.
        this.currentOrder = (Order) map.get("serviceData");
        this.originalOrder=currentOrder.clone();
        // No payments left means nothing to undo, so the button is hidden.
        if (this.currentOrder.getOrderPayments().isEmpty()) {
            this.btnUndoPayment.setVisibility(View.GONE);
        }
        refreshOrder();
    }

    public void onOrderReloaded(Map<String, Object> map) {
        this.currentOrder = (Order) map.get("serviceData");
        this.originalOrder=currentOrder.clone();
        refreshOrder();
    }

    public void onOrderRefreshedWithViews(Map<String, Object> map) {
        this.currentOrder = (Order) map.get("serviceData");
        this.originalOrder=currentOrder.clone();
        // Refreshes only the receipt display and the left pane, not the payment fragment.
        refreshLeftFragment();
    }

    /**
     * Background print job for a receipt bitmap: runInBackground prints and records an error code
     * parsed from any exception, and showResult reads that code afterwards; 0, the start value,
     * means success.
     */
    private class BitmapPrintTask implements AsyncCallback {
        private final POSPrinterSetting printerSetting;
        private final Bitmap bitmap;
        private int errorCode;

        BitmapPrintTask(POSPrinterSetting printerSetting, Bitmap bitmap) {
            this.printerSetting = printerSetting;
            this.bitmap = bitmap;
        }


        @Override
        public void showResult() {
            // A nonzero code produces a long toast; success shows nothing.
            if (errorCode != 0) {
                Toast.makeText(PaymentActivity.this, errorCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void runInBackground() {
            try {
                printHelper.printBitmap(printerSetting, bitmap);
                errorCode = 0;
            } catch (Exception e) {
                errorCode = ErrorCodeParser.parse(e);
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Background print job for a gift card and its log, with the same error-code handling as
     * BitmapPrintTask.
     */
    private class GiftCardPrintTask implements AsyncCallback {
        private final GiftCard card;
        private final GiftCardLog log;
        private int errorCode;

        GiftCardPrintTask(GiftCard card, GiftCardLog giftCardLog) {
            this.log = giftCardLog;
            this.card = card;
        }

        @Override
        public void showResult() {
            if (errorCode != 0) {
                Toast.makeText(PaymentActivity.this, errorCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void runInBackground() {
            try {
                // Cloned so turning the drawer off does not change the activity's shared
                // printerSetting; the drawer is opened separately by CashDrawerOpener in
                // saveGiftCardLog.
                POSPrinterSetting printerSetting = PaymentActivity.this.printerSetting.clone();
                printerSetting.setEnableDrawer(false);
                // The print carries the account name of the logged-in user.
                printHelper.printGiftCard(printerSetting, card, log,
                        getLoginUser().getAccount());
                errorCode = 0;
            } catch (Exception e) {
                errorCode = ErrorCodeParser.parse(e);
                ErrorLogger.log(e);
            }
        }
    }

}
