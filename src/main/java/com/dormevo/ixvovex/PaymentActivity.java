package com.dormevo.ixvovex;

import a2.PaymentPresenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import b2.ErrorCodeResolver;
import b2.ReceiptPrinter;

import c2.AppNavigator;
import c2.FeatureToggle;
import c2.OrderPricing;
import c2.OrderSummary;
import c2.PriceCalculator;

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
import com.dormevo.ixvovex.fragment.LoadingDialogFragment;
import com.dormevo.ixvovex.fragment.OrderFragment;
import com.dormevo.ixvovex.fragment.OrderFragmentBase;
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

import p1.MemberPriceApplier;
import p1.MoneyMath;
import p1.OrderItemComparator;
import p1.OrderStatusChecker;

import y1.CustomerDialog;
import y1.DeliveryFeeDialog;
import y1.DiscountDialog;
import y1.GiftCardDialog;
import y1.GiftCardPaymentDialog;
import y1.GiftCardSelectDialog;
import y1.GratuityDialog;
import y1.InvoiceCustomerIdDialog;
import y1.InvoiceCustomerToolDialog;
import y1.PaymentListDialog;
import y1.ReceiptNoteDialog;
import y1.SurchargeDialog;
import y1.TopUpDialog;

import z1.LeftFragmentListener;
import z1.OrderSummaryFragment;

import k1.DialogCallbacks;
import k1.MessageDialog;
import k1.SingleChoiceDialog;

import s1.AsyncPrintTask;
import s1.PrintCallback;
import s1.PrintJobTask;

import u1.DateUtils;
import u1.ErrorLogger;

import v1.OpenDrawerTask;

/**
 * Activity for payment.
 *
 */
public class PaymentActivity extends BaseActivity2<PaymentActivity, PaymentPresenter> implements PopupMenu.OnMenuItemClickListener,
        PaymentCallback, RefundCallback, LoadingDialogFragment.Listener, LeftFragmentListener {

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
     * currentOrder takes the edits. originalOrder is what goes back to the caller and where a
     * status-1 order's earlier payments are read from.
     */
    private Order currentOrder;
    private Order originalOrder;
    private POSPrinterSetting printerSetting;
    private ReceiptPrinter printHelper;
    private ImageButton btnMore;
    private List<ServiceFee> serviceFees;

    private FragmentManager fragmentManager;
    private boolean isTwoPane;
    private boolean useMemberPrice;
    private List<Customer> customers;
    private CashCloseOut cashCloseOut;
    private OrderFragment orderFragment;
    private List<Discount> discounts;

    private Session session;
    private LoadingDialogFragment paymentDialog;
    private boolean approved;
    private String authToken;
    /**
     * Remember which card entry the reader last asked for, so later prompts repeat it.
     */
    private boolean swipeRequested = false;
    private boolean insertRequested = false;
    private boolean isLoaded = false;

    @Override
    protected PaymentPresenter createPresenter() {
        return new PaymentPresenter(this);
    }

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

        btnInvoiceCustomerId.setVisibility(View.GONE);
        btnInvoiceCustomerTool.setVisibility(View.GONE);
    }

    private void initOrderData() {

        // set cashier to the current account
        currentOrder.setCashierName(this.account.getAccount());
        // A status-1 order keeps its recorded end time. Any other status is stamped with the
        // current time.
        if (currentOrder.getStatus() != 1) {
            currentOrder.setEndTime(DateUtils.getCurrentTime());
        }
        // The no-surcharge entry is always at index 0, ahead of the fees from settings.
        serviceFees = new ArrayList<>();
        String noFee = getString(R.string.lbNoSurcharge);
        serviceFees.add(0, new ServiceFee(noFee));
        serviceFees.addAll(settings.getServiceFees());

        // sort the order items if enabled
        if (preferences.isAutoSortOrderItems()) {
            // This sorts the order's own item list in place, so every later view sees the sorted
            // order.
            Collections.sort(currentOrder.getOrderItems(), new OrderItemComparator());
        }
    }

    private void showCustomerDialog(List<Customer> customers, Customer currentCustomer) {
        CustomerDialog customerDialog = new CustomerDialog(this, currentOrder, customers, currentCustomer);
        customerDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                // update prices for the selected customer
                OrderPricing.updateCustomerPrices(
                        getPosApp(),
                        useMemberPrice, currentOrder.getOrderItems());
                // Order matters: customer prices first, then the member price, then
                // PriceCalculator. The totals must be computed from the prices just changed.
                MemberPriceApplier.apply(useMemberPrice, currentOrder, currentOrder.getOrderItems(),
                        getString(R.string.memberPrice));
                PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                // An id above 0 marks an order already stored, so the customer is saved through
                // the presenter. Otherwise only the display is updated.
                if (currentOrder.getId() > 0) {
                    presenter.saveCustomer(currentOrder);
                } else {
                    updateCustomerDisplay(currentOrder);
                }

            }
        });
        customerDialog.show();
    }

    private void showGiftCardDialog(GiftCard giftCard) {
        // paid order: add its payments with this card back to the balance
        if(currentOrder.getStatus()==1){
            for(OrderPayment tempOrderPayment: originalOrder.getOrderPayments()){
                if(tempOrderPayment.getGiftCardId()==giftCard.getId()){// if match giftCard
                    giftCard.setBalance(MoneyMath.add(giftCard.getBalance(), tempOrderPayment.getAmount()));
                }
            }
        }else {
            // unpaid order: deduct its payments with this card from the balance
            for(OrderPayment tempOrderPayment: currentOrder.getOrderPayments()){
                if(tempOrderPayment.getGiftCardId()==giftCard.getId()){// if match giftCard
                    giftCard.setBalance(giftCard.getBalance()-tempOrderPayment.getAmount());
                }
            }
        }

        GiftCardDialog giftCardDialog = new GiftCardDialog(this, currentOrder, giftCard);
        giftCardDialog.setOnPaymentListener(new GiftCardDialog.OnGiftCardPaymentListener() {
            @Override
            public void onPaymentAdded(Object newLog, Object newPayment) {
                OrderPayment orderPayment = (OrderPayment) newPayment;
                GiftCardLog log = (GiftCardLog) newLog;
                currentOrder.getGiftCardLogs().add(log);
                orderFragment.addPayment(currentOrder, orderPayment);
            }
        });
        giftCardDialog.setOnTopUpListener(new GiftCardDialog.OnTopUpListener() {
            @Override
            public void onTopUp(final GiftCard giftCard) {
                CashInOut csInOut = new CashInOut();
                // cashCloseOut must be set through setCashCloseOut before a top-up or card sale
                // starts, or this throws.
                csInOut.setCloseOutId(cashCloseOut.getId());
                TopUpDialog topUpDialog = new TopUpDialog(PaymentActivity.this, giftCard, csInOut,
                        1);
                topUpDialog.setTitle(R.string.menuTopUp);
                topUpDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object object) {
                        GiftCardLog log = (GiftCardLog) object;
                        presenter.topUpGiftCard(giftCard, log, csInOut);
                    }
                });
                topUpDialog.show();
            }
        });
        giftCardDialog.show();
    }

    private void showOrderPaymentsDialog(final Order order, List<OrderPayment> payments) {
        PaymentListDialog rpd = new PaymentListDialog(this, payments);
        rpd.setTitle(R.string.titlePaymentOrder);
        rpd.setOnPaymentSelectedListener(new PaymentListDialog.OnPaymentSelectedListener() {
            @Override
            public void onPaymentSelected(OrderPayment payment) {
                // The chosen payment is removed through the presenter.
                presenter.deletePayment(order, payment);
            }
        });
        rpd.show();
    }

    private void closeSession() {
        // session is null until a card transaction or receipt request has started.
        if (session != null) {
            session.close();
        }
    }

    /**
     * The feature rules are applied to the buttons first, without a menu. In one pane several
     * buttons are then hidden and reached through the More popup, which applies the same rules to
     * its menu.
     */
    private void updateButtonVisibility() {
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

        Customer customer = order.getCustomer();
        if (customer != null) {
            // A member type id of 0 means no member type. The prepaid amount is shown only when
            // the member type is loaded and prepaid.
            if (customer.getMemberTypeId() != 0) {
                MemberType mType = customer.getMemberType();
                if (mType != null && mType.getIsPrepaid()) {
                    orderFragment.setCustomer(customer.getName() + "(" + currencyFormatter.format(customer
                            .getPrepaidAmount()) + ")", mType.getIsPrepaid(), customer.getPrepaidAmount());
                } else {
                    orderFragment.setCustomer(customer.getName(), false, 0);
                }
            } else {
                orderFragment.setCustomer(customer.getName(), false, 0);
            }
        } else {

            // With no customer object, the free-text customer name is used, then the generic
            // label.
            if (TextUtils.isEmpty(order.getCustomerName())) {
                orderFragment.setCustomer(getString(R.string.customer), false, 0);
            } else {
                orderFragment.setCustomer(order.getCustomerName(), false, 0);
            }
        }

        refreshOrder();

    }

    private void showDeliveryFeeDialog() {

        DeliveryFeeDialog deliveryFeeDialog = new DeliveryFeeDialog(this,
                currentOrder.getDeliveryFee(), formatter);
        deliveryFeeDialog.setOnDeliveryFeeListener(new DeliveryFeeDialog.OnDeliveryFeeListener() {
            @Override
            public void onDeliveryFee(double fee) {
                currentOrder.setDeliveryFee(fee);
                PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                presenter.saveOrder(currentOrder);
            }
        });
        deliveryFeeDialog.show();
    }

    private void showDiscountDialog() {
        DiscountDialog discountDialog = new DiscountDialog(this, discounts, currentOrder);
        discountDialog.setTitle(R.string.titleDiscount);
        discountDialog.setOnDiscountApplyListener(new DiscountDialog.OnDiscountApplyListener() {
            @Override
            public void onDiscountApplied() {
                PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                if (OrderStatusChecker.isQuickService(currentOrder.getOrderType(),
                        currentOrder.getStatus())) {
                    refreshOrder();
                } else {
                    presenter.saveOrder(currentOrder);
                }
            }
        });
        discountDialog.show();
    }

    private void showInvoiceCustomerIdDialog() {
        InvoiceCustomerIdDialog invoiceCustomerIdDialog = new InvoiceCustomerIdDialog(this, R.layout
                .dialog_integer_field, currentOrder.getInvoiceCustomerId(),
                false);
        invoiceCustomerIdDialog.setTitle(R.string.invoiceCustomerId);
        invoiceCustomerIdDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                String typeStr = (String) object;
                // The invoice customer id and tool id exclude each other. An empty entry is stored
                // as "" and shows the tool button again; a value hides it. Both buttons start
                // hidden in initViews.
                if(TextUtils.isEmpty(typeStr)){
                    // if empty reset invoice customer id and show the customer tool button
                    currentOrder.setInvoiceCustomerId("");
                    btnInvoiceCustomerTool.setVisibility(View.VISIBLE);
                }else{
                    currentOrder.setInvoiceCustomerId(typeStr);
                    // when customer id is entered then hide button
                    btnInvoiceCustomerTool.setVisibility(View.GONE);
                }

            }
        });
        invoiceCustomerIdDialog.show();

    }

    private void showGratuityDialog() {
        // The payment is only a holder for the dialog and is never added to the order here. Its
        // amount has the current gratuity taken off, so the dialog starts from the amount without
        // it. Example: amount 55 with gratuity 5 opens the dialog at 50.
        final OrderPayment payment = orderFragment.createPayment(currentOrder);
        payment.setGratuityName(currentOrder.getGratuityName());
        payment.setGratuityNote(currentOrder.getGratuityNote());
        payment.setGratuityAmount(currentOrder.getGratuityAmount());
        payment.setGratuityPercentage(currentOrder.getGratuityPercentage());
        if(currentOrder.getGratuityAmount()!=0){
            payment.setAmount(MoneyMath.subtract(payment.getAmount(), currentOrder.getGratuityAmount()));
        }
        GratuityDialog gratuityDialog = new GratuityDialog(this, payment);
        gratuityDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                // Gratuity values go back to the order only when the dialog confirms. The order is
                // recalculated and refreshed but not saved.
                currentOrder.setGratuityName(payment.getGratuityName());
                currentOrder.setGratuityNote(payment.getGratuityNote());
                currentOrder.setGratuityAmount(payment.getGratuityAmount());
                currentOrder.setGratuityPercentage(payment.getGratuityPercentage());
                PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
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
        if (!currentOrder.getOrderPayments().isEmpty() || !FeatureToggle.isAllowed(currentOrder.getOrderType(), 4)) {
            this.btnSplit.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuSplit);
            }
        }

        // if discount feature is disabled hide
        if (!FeatureToggle.isEnabled(currentOrder.getOrderType(), 0)) {
            btnDiscount.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuDiscount);
            }
        }
        // if surcharge feature is disabled hide
        if (!FeatureToggle.isEnabled(currentOrder.getOrderType(), 1)) {
            btnSurcharge.setVisibility(View.GONE);
            btnDeliveryFee.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuSurcharge);
                menuPayment.removeItem(R.id.menuDeliveryFee);
            }
        }
        // if gratuity feature is disabled hide
        if (!FeatureToggle.isEnabled(currentOrder.getOrderType(), 2)) {
            btnGratuity.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuGratuity);
            }
        }
        // if tax setting is disabled hide
        if (!company.isTaxEnable() || !FeatureToggle.isEnabled(currentOrder.getOrderType(), 3)) {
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
        if (OrderStatusChecker.isQuickService(currentOrder.getOrderType(), currentOrder.getStatus())
                || currentOrder.getOrderPayments().isEmpty()) {
            this.btnUndoPayment.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuUndoPayment);
            }
        }
        // if feature Pay Later is disabled, or user no right or if order is saved, hide button
        if (settings.isFeatureHidden(12101)
                || !settings.hasPermission(1020, 2)
                || currentOrder.getStatus() != 0) {
            this.btnPayLater.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuPayLater);
            }
        }

        // if preference disabled
        if (!preferences.isEmailReceiptEnabled()) {
            this.btnEmail.setVisibility(View.GONE);
            if (menuPayment != null) {
                menuPayment.removeItem(R.id.menuEmail);
            }
        }
        // if it is dine in order see if set minimum charge and if charge reached minimum yet. if reached then hide
        if(currentOrder.getOrderType() == 0&&preferences.getMinimumCharge()!=0) {

            if(MoneyMath.subtract(currentOrder.getAmount(), currentOrder.getMinimumCharge())>=preferences.getMinimumCharge()){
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
        // minimumChargeSet of 0 means no minimum charge. Turning it on copies type and value from
        // preferences. Turning it off clears both the setting and the computed charge before
        // recalculating.
        if (currentOrder.getMinimumChargeSet() == 0) {
            currentOrder.setMinimumChargeType(preferences.getMinimumChargeType());
            currentOrder.setMinimumChargeSet(preferences.getMinimumCharge());
        } else {
            currentOrder.setMinimumChargeSet(0);
            currentOrder.setMinimumCharge(0);
        }
        PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
        // if quick service, just refresh the current order, otherwise save it
        if (OrderStatusChecker.isQuickService(currentOrder.getOrderType(), currentOrder.getStatus())) {
            refreshOrder();
        } else {
            presenter.saveOrder(currentOrder);
        }
    }

    /**
     * show receipt note dialog.
     */
    private void showReceiptNoteDialog() {
        ReceiptNoteDialog noteDialog = new ReceiptNoteDialog(this, R.layout
                .dialog_text_field, currentOrder.getReceiptNote(),
                false);
        noteDialog.setTitle(R.string.dlgTitleReceiptNote);
        noteDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                String note = (String) object;

                currentOrder.setReceiptNote(note);
                if (OrderStatusChecker.isQuickService(currentOrder.getOrderType(),
                        currentOrder.getStatus())) {
                    refreshLeftFragment();
                } else {
                    presenter.saveReceiptNote(currentOrder);
                }

            }
        });
        noteDialog.show();
    }

    private void payLater() {
        // Pay later requires a customer. Without one, only a message is shown.
        if (currentOrder.getCustomer() == null) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessage(R.string.emptyCustomer);
            messageDialog.show();
        } else {
            presenter.payLater(currentOrder);
        }
    }

    private void showSurchargeDialog() {

        SurchargeDialog surchargeDialog = new SurchargeDialog(this, currentOrder, serviceFees);

        surchargeDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                if (OrderStatusChecker.isQuickService(currentOrder.getOrderType(), currentOrder.getStatus())) {
                    refreshOrder();
                } else {
                    presenter.saveOrder(currentOrder);
                }

            }
        });
        surchargeDialog.show();

    }

    /**
     * statuses runs parallel to taxs, so a chosen index maps to a tax status even when blank tax
     * names are skipped. Example: tax1 and tax3 named, tax2 blank gives items [include, tax1,
     * tax3, exclude] and statuses [0, 1, 3, 4]. Picking index 2 stores status 3.
     */
    private void showTaxDialog() {
        final List<Integer> statuses = new ArrayList<Integer>();
        List<String> taxs = new ArrayList<String>();
        String taxInclude = getString(R.string.taxesInclude);
        String taxExclude = getString(R.string.taxesExclude);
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
        SingleChoiceDialog dialog = new SingleChoiceDialog(this, items);
        dialog.setSelectMode();
        dialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                int tax = (Integer) object;
                currentOrder.setTaxStatus(statuses.get(tax));

                int type = currentOrder.getOrderType();
                // For order types 8 and 1 the view is only refreshed; nothing is recalculated or
                // saved here. Every other type is recalculated, then saved through the presenter.
                if (type == 8 || type == 1) {
                    refreshOrder();
                } else {
                    PriceCalculator.calculate(currentOrder, currentOrder.getOrderItems());
                    presenter.saveTax(currentOrder);
                }
            }
        });
        dialog.show();

    }

    private void showInvoiceCustomerToolDialog() {
        InvoiceCustomerToolDialog invoiceCustomerToolDialog = new InvoiceCustomerToolDialog(this, R.layout
                .dialog_text_field, currentOrder.getInvoiceCustomerToolId(),
                false);
        invoiceCustomerToolDialog.setTitle(R.string.invoiceCustomerToolId);
        invoiceCustomerToolDialog.setOnItemSelectListener(new DialogCallbacks.ItemSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                String typeStr = (String) object;
                // Mirrors showInvoiceCustomerIdDialog: an empty tool id is stored as "" and shows
                // the id button again; a value hides it.
                if(TextUtils.isEmpty(typeStr)){
                    // if empty reset invoice customer tool id and show the customer id button
                    currentOrder.setInvoiceCustomerToolId("");
                    btnInvoiceCustomerId.setVisibility(View.VISIBLE);
                }else{
                    currentOrder.setInvoiceCustomerToolId(typeStr);
                    // when customer tool id is entered then hide button
                    btnInvoiceCustomerId.setVisibility(View.GONE);
                }

            }
        });
        invoiceCustomerToolDialog.show();
    }

    @Override
    public void onCancelled() {
        // Cancelling the loading dialog also closes any open card session.
        closeSession();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof OrderFragment) {
            orderFragment = (OrderFragment) fragment;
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

    public void showCustomerSelect(List<Customer> customerList) {
        showCustomerDialog(customerList, null);
    }

    public void showGiftCardSelect(final List<GiftCard> giftCards) {
        GiftCardSelectDialog giftCardSelectDialog = new GiftCardSelectDialog(this, giftCards);
        giftCardSelectDialog.setTitle(R.string.lbGiftCard);
        giftCardSelectDialog.setOnGiftCardChosenListener(new GiftCardSelectDialog.OnGiftCardChosenListener() {
            @Override
            public void onChosen(boolean isNew, GiftCard giftCard) {
                // A new card goes straight to the gift card dialog. An existing card opens the
                // purchase dialog only with permission 1028 at level 1; otherwise a not-found
                // message is shown.
                if (isNew) {
                    showGiftCardDialog(giftCard);
                } else if (settings.hasPermission(1028, 1)) {
                    //if user has right to sell more gift cards
                    GiftCardPaymentDialog giftCardPaymentDialog =
                            new GiftCardPaymentDialog(PaymentActivity.this, giftCard,giftCards,cashCloseOut.getId());
                    giftCardPaymentDialog.setTitle(R.string.lbGiftCard);
                    giftCardPaymentDialog.setListener(new GiftCardPaymentDialog.Listener() {
                        @Override
                        public void onPaymentDone(GiftCard newGiftCard, GiftCardLog newLog, CashInOut newCsInOut) {
                            presenter.saveGiftCard(newGiftCard, newLog, newCsInOut);
                        }
                    });
                    giftCardPaymentDialog.show();
                } else {
                    //user has no right and can't access this card
                    Toast.makeText(PaymentActivity.this, R.string.errGiftCardNotFound, Toast.LENGTH_LONG).show();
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
     * Both fields point to the same object here, unlike resetOrder and the applyServiceData
     * methods, which clone. Changes to currentOrder after this call therefore also show in
     * originalOrder.
     */
    public void setOrder(Order order) {
        this.currentOrder = order;
        this.originalOrder = order;
        updateCustomerDisplay(this.currentOrder);
    }

    public void navigateToActivity(Order order) {
        // Only goActivityNumber 6 and 9 also finish this activity. Numbers 6, 9, 1, 4 and 3 are
        // checked before the login-after-payment preference, so they win over it. Number 5 and the
        // order-type branches apply only when that preference is off.
        if (order.getGoActivityNumber() == 6) {
            AppNavigator.startTableActivity(this);
            finish();
        } else if (order.getGoActivityNumber() == 9) {
            AppNavigator.startBrowseActivity(this);
            finish();
        } else if (order.getGoActivityNumber() == 1) {
            AppNavigator.startMainActivity(this);
        } else if (order.getGoActivityNumber() == 4) {
            AppNavigator.startTakeOrderActivity(this);
        } else if (order.getGoActivityNumber() == 3) {
            AppNavigator.startHistoryActivity(this);
        } else if (preferences.isLoginAfterPayment()) {
            AppNavigator.startLoginActivity(this);
        } else if (order.getGoActivityNumber() == 5) {
            AppNavigator.startQuickServiceActivity(this);
        } else if (order.getOrderType() == 1) {
            if (preferences.isTakeOutListEnabled()) {
                AppNavigator.startOrderActivity(this, preferences.getTakeOutListType());
            } else {
                AppNavigator.startMainActivity(this);
            }
        } else if (order.getOrderType() == 8) {
            AppNavigator.startTakeOrderActivity(this);
        } else {
            AppNavigator.startMainActivity(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 7:
                        // Requires the result extras to carry a "bundleOrder" parcelable. Null
                        // extras throw here.
                        currentOrder = intent.getExtras().getParcelable("bundleOrder");
                        currentOrder.setGoActivityNumber(originalOrder.getGoActivityNumber());
                        originalOrder = currentOrder;
                        // The returned order keeps the goActivityNumber this screen started with,
                        // so navigateToActivity still leads back to the same place. This screen
                        // then restarts with that order. FLAG_ACTIVITY_FORWARD_RESULT hands the
                        // caller's result request to the new instance, so the caller gets its
                        // result from there.
                        Intent newActivity = new Intent(this, PaymentActivity.class);
                        newActivity.putExtra("bundleOrder", currentOrder);
                        newActivity.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(newActivity);
                        finish();
                        break;
                    case 6:
                        Customer customer = intent.getExtras().getParcelable("bundleCustomer");
                        // customers must already be set through setCustomers. The new customer is
                        // appended and the dialog reopens with it preselected.
                        customers.add(customer);
                        showCustomerDialog(customers, customer);
                        break;
                    default:
                        break;
                }

            // After the inner switch, control falls through to this default, which only breaks.
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // return the original order to the caller
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller always gets originalOrder with RESULT_OK, never currentOrder. Edits not
        // written into originalOrder are therefore not part of the result.
        bundle.putParcelable("bundleOrder", originalOrder);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        if (arg0 == btnBack) {
            onBackPressed();
        } else if (arg0 == btnSurcharge) {
            showSurchargeDialog();
        } else if (arg0 == btnDeliveryFee) {
            showDeliveryFeeDialog();
        } else if (arg0 == btnSplit) {
            AppNavigator.startSplitActivity(this, currentOrder);
        } else if (arg0 == btnGratuity) {
            showGratuityDialog();
        } else if (arg0 == btnPayLater) {
            payLater();
        } else if (arg0 == btnTax) {
            showTaxDialog();
        } else if (arg0 == btnDiscount) {
            showDiscountDialog();
        } else if (arg0 == btnAddNote) {
            showReceiptNoteDialog();
        } else if (arg0 == btnEmail) {
            String subject = company.getName() + " - " + getString(R.string.lbReceipt);
            presenter.sendEmail(subject, currentOrder);
        } else if (arg0 == btnMinimumCharge) {
            toggleMinimumCharge();
        } else if (arg0 == btnInvoiceCustomerId) {
            showInvoiceCustomerIdDialog();
        } else if (arg0 == btnInvoiceCustomerTool) {
            showInvoiceCustomerToolDialog();
        } else if (arg0 == btnUndoPayment) {
            showOrderPaymentsDialog(currentOrder, currentOrder.getOrderPayments());
        }  else if (arg0 == btnMore) {
            showPaymentMenu(btnMore);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_payment);

        View leftFragment = findViewById(R.id.leftFragment);
        // Two-pane mode is decided only by whether the layout has a visible leftFragment
        // container.
        isTwoPane = leftFragment != null && leftFragment.getVisibility() == View.VISIBLE;
        printerSetting = settings.getReceiptPrinter();
        printHelper = new ReceiptPrinter(this);
        useMemberPrice = preferences.isMemberPriceEnabled();

        // need to get current order and original order
        Bundle extras = getIntent().getExtras();
        currentOrder = extras.getParcelable("bundleOrder");
        if (currentOrder == null) {
            finish();
            return;
        }
        // The snapshot is taken before the payment list is cleared below. For a status-1 order,
        // originalOrder is then the only place that still holds the earlier payments, and
        // showGiftCardDialog reads them from there.
        originalOrder = currentOrder.clone();
        if(currentOrder.getStatus()==1){// a paid order starts with an empty payment list
            currentOrder.setOrderPayments(new ArrayList<OrderPayment>());
        }
        // initOrderData needs currentOrder, and updateButtonVisibility needs both currentOrder and
        // the views. Keep this order.
        initOrderData();

        initViews();
        updateButtonVisibility();

        presenter.loadData(printerSetting.getId());
        // An empty Discount is inserted at index 0 of the list getDiscounts returns, ahead of the
        // loaded discounts. This assumes loadData has filled that list by now.
        discounts = ((PaymentPresenter) presenter).getDiscounts();
        discounts.add(0, new Discount());
        // With a subtotal of 0, the adjustment buttons are hidden regardless of feature rules. The
        // popup menu is not affected by this check.
        if (currentOrder.getSubTotal() == 0) {
            this.btnDiscount.setVisibility(View.GONE);
            this.btnGratuity.setVisibility(View.GONE);
            this.btnTax.setVisibility(View.GONE);
            this.btnSurcharge.setVisibility(View.GONE);
            this.btnUndoPayment.setVisibility(View.GONE);
            this.btnDeliveryFee.setVisibility(View.GONE);
            this.btnPayLater.setVisibility(View.GONE);
        }

        initFragments();
    }

    private void initFragments() {

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        // The summary fragment and the layout weights from preferences exist only in two-pane
        // mode. In one pane only the order fragment is added.
        if (isTwoPane) {
            float rightFragmentWeight = preferences.getRightFragmentWeight();
            float leftFragmentWeight = preferences.getLeftFragmentWeight();

            FrameLayout frameLeft = (FrameLayout) findViewById(R.id.leftFragment);

            frameLeft.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, leftFragmentWeight));
            FrameLayout frameRight = (FrameLayout) findViewById(R.id.rightFragment);

            frameRight.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, rightFragmentWeight));

            Fragment fragment = new OrderSummaryFragment();
            Bundle args = new Bundle();
            args.putParcelable("bundleOrder", currentOrder);
            fragment.setArguments(args);
            t.r(R.id.leftFragment, fragment);

        }
        // orderFragment is assigned in onAttachFragment, not here. Methods that call orderFragment
        // need it attached first.
        OrderFragmentBase fragment = new OrderFragment();
        fragment.setListener(this);
        t.r(R.id.rightFragment, fragment);
        t.i();
    }

    private void showPaymentMenu(View v) {
        PopupMenu popupMenuPayment = new PopupMenu(this, v);
        popupMenuPayment.setOnMenuItemClickListener(PaymentActivity.this);
        popupMenuPayment.getMenuInflater().inflate(R.menu.menu_btn_payment, popupMenuPayment.getMenu());
        // The popup items are pruned by the same rules that hide the buttons.
        updateMenuVisibility(popupMenuPayment.getMenu());
        popupMenuPayment.d();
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.d(false);
        builder.q(R.string.msgCreditCardDuplicateTransaction);
        builder.g(R.string.msgCreditCardProcessConfirm);
        // Yes lets the possibly duplicate transaction go ahead; No cancels it.
        builder.m(R.string.btnYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.next();
            }
        });
        builder.j(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.cancel();
            }
        });
        builder.t();
    }

    /**
     * onOptionsItemSelected forwards here, so toolbar and popup items share this switch. It always
     * reports the item as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onOptionsItemSelectedCompat(item);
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
                AppNavigator.startSplitActivity(this, currentOrder);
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
                presenter.sendEmail(subject, currentOrder);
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
        onMenuItemClick(item);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * These reader callbacks assume paymentDialog was shown for the current card session.
     */
    @Override
    public void onPrepareToWaitForCard(Session session, CardDetectionModeController arg1) {
        paymentDialog.setMessage(getString(R.string.msgCreditCardTapCard));
    }

    @Override
    public void onProgress(String progressMessage) {
        paymentDialog.setMessage(progressMessage);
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
        // 10003 is ignored, and 20000 returns without any action.
        switch (error.getCode()) {
            case 10003:
                break;
            // These codes show the SDK's message, then dismiss the dialog and close the session,
            // the same as the default case.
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
            // Only opens the Bluetooth settings. The session and dialog stay open.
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
                // 10006 and 10007 record which entry mode the reader asked for, so a later 10010
                // repeats that prompt. These flags are only ever set to true in this class.
                swipeRequested = true;
                paymentDialog.setMessage(getString(R.string.msgCreditCardSwipeCard));
                break;
            case 10007:
                insertRequested = true;
                paymentDialog.setMessage(getString(R.string.msgCreditCardInsertCard));
                break;
            case 10010:
                String msg = getString(R.string.msgCreditCardSwipeCard);
                // If both swipe and insert were requested, swipe wins. With neither, the swipe
                // prompt is the default.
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
                // Here the dialog is dismissed and the session closed before the message is shown.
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
    public void onUpdatingReader(String message, float arg1) {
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
        // The receipt image prints in the background before the signature is confirmed. A decode
        // or print failure is only logged, and the dialog is still shown.
        byte[] receiptData = response.getReceiptData();
        try {
            Bitmap bm = BitmapFactory.decodeByteArray(receiptData, 0, receiptData.length);
            new PrintJobTask(new BitmapPrintTask(settings.getReceiptPrinter(), bm)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // ask to confirm the signature
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.d(false);
        builder.q(R.string.msgCreditCardSignature);
        builder.g(R.string.msgCreditCardSignatureConfirm);
        // OK continues the session with no parameter; Cancel cancels the transaction.
        builder.m(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.nextWithParameter(null);
            }
        });
        builder.j(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                session.cancel();
            }
        });
        builder.t();
    }

    @Override
    public void onWaitForSignatureVerification(Session session) {
        VerifySignatureRequest request = new VerifySignatureRequest();
        request.setCancelling(false);
        request.setLastAttempt(false);
        request.setPin("0000");
        this.session.nextWithParameter(request);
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
        paymentDialog.dismiss();
        // Close the payment session before fetchReceipt runs, because fetchReceipt stores its
        // receipt request in the same session field. Closing afterwards would close the receipt
        // request instead of the finished payment.
        closeSession();
        String message = null;
        switch (transactionStatus) {
            // approved is set only for an approved transaction, and only then is a receipt
            // fetched. A failure to start the fetch is logged, and the approval message is still
            // shown.
            case APPROVED:
                message = getString(R.string.msgCreditCardTransactionApproved);
                approved = true;
                try {
                    fetchReceipt(transactionId);
                } catch (MintegrateException e) {
                    ErrorLogger.log(e);
                }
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
        GetReceiptRequest gtrRequest = new GetReceiptRequest();
        gtrRequest.setImageType("bmp");
        gtrRequest.setTransactionRequestId(transactionId);
        gtrRequest.setAuthToken(authToken);
        // The session field now refers to the receipt request, so closeSession in either callback
        // closes this request. The request starts only when next() is called below.
        session = Mintegrate.getReceipt(gtrRequest, new ResponseCallback<GetReceiptResponse>() {
            @Override
            public void onCompletion(Session session, GetReceiptResponse response) {
                byte[] receiptData = response.getData();
                closeSession();
                try {
                    Bitmap bm = BitmapFactory.decodeByteArray(receiptData, 0, receiptData.length);
                    new PrintJobTask(new BitmapPrintTask(settings.getReceiptPrinter(), bm)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }

            @Override
            public void onError(Session session, MintegrateError.Error error) {
                closeSession();
            }
        });
        session.next();
    }

    /**
     * The undo button is shown again, and originalOrder becomes a clone so later edits leave it
     * unchanged. The payments list is refreshed after the other fragments.
     */
    public void resetOrder(Order order) {
        btnUndoPayment.setVisibility(View.VISIBLE);
        this.currentOrder = order;
        this.originalOrder=order.clone();
        refreshAllFragments();
        orderFragment.refreshPayments();
    }

    /**
     * Refresh order page.
     */
    private void refreshOrder() {
        orderFragment.updateOrder(currentOrder);
        refreshAllFragments();
    }

    /**
     * Refresh order summary.
     */
    private void refreshLeftFragment() {
        // The summary is recomputed even in one pane, where there is no summary fragment to
        // refresh.
        OrderSummary.update(preferences, currentOrder, account);
        if (isTwoPane) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.leftFragment);
            if (fragment instanceof OrderSummaryFragment)
                ((OrderSummaryFragment) fragment).refreshSummary();
        }
    }

    /**
     * Refresh all fragments.
     */
    public void refreshAllFragments() {
        // Unlike refreshLeftFragment, this also refreshes the item and payment lists of the
        // summary fragment.
        OrderSummary.update(preferences, currentOrder, account);
        if (isTwoPane) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.leftFragment);
            if (fragment instanceof OrderSummaryFragment) {
                OrderSummaryFragment f = (OrderSummaryFragment) fragment;
                f.refreshItems();
                f.refreshSummary();
                f.refreshPayments();
            }

        }
    }

    public void printGiftCardAndShow(GiftCard giftCard, GiftCardLog giftCardLog) {
        // The drawer and the gift card print run as two separate tasks, only when the receipt
        // printer is enabled. The gift card dialog is shown in either case.
        if (printerSetting.isEnable()) {
            new AsyncPrintTask(new OpenDrawerTask(this,
                    printerSetting), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            new AsyncPrintTask(new GiftCardPrintTask(giftCard, giftCardLog), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
        showGiftCardDialog(giftCard);
    }

    public void applyServiceDataPayment(Map<String, Object> map) {
        // originalOrder becomes a separate snapshot of the saved order. This method only hides the
        // undo button when there are no payments; it never shows it.
        this.currentOrder = (Order) map.get("serviceData");
        this.originalOrder=currentOrder.clone();
        if (this.currentOrder.getOrderPayments().isEmpty()) {
            this.btnUndoPayment.setVisibility(View.GONE);
        }
        refreshOrder();
    }

    public void applyServiceDataCustomer(Map<String, Object> map) {
        this.currentOrder = (Order) map.get("serviceData");
        this.originalOrder=currentOrder.clone();
        refreshOrder();
    }

    public void applyServiceDataRefresh(Map<String, Object> map) {
        this.currentOrder = (Order) map.get("serviceData");
        this.originalOrder=currentOrder.clone();
        // Only the summary is refreshed; the order fragment is not updated.
        refreshLeftFragment();
    }

    /**
     * execute runs off the main thread and records an error code, 0 meaning success. onResult
     * shows any non-zero code as a string resource id.
     */
    private class BitmapPrintTask implements PrintCallback {
        private final POSPrinterSetting printerSetting;
        private final Bitmap bitmap;
        private int errorCode;

        BitmapPrintTask(POSPrinterSetting printerSetting, Bitmap bitmap) {
            this.printerSetting = printerSetting;
            this.bitmap = bitmap;
        }


        @Override
        public void onResult() {
            if (errorCode != 0) {
                Toast.makeText(PaymentActivity.this, errorCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void execute() {
            try {
                printHelper.printBitmap(printerSetting, bitmap);
                errorCode = 0;
            } catch (Exception e) {
                // The exception is turned into a message resource id for onResult to show.
                errorCode = ErrorCodeResolver.getMessageId(e);
                ErrorLogger.log(e);
            }
        }
    }

    private class GiftCardPrintTask implements PrintCallback {
        private final GiftCard card;
        private final GiftCardLog log;
        private int errorCode;

        GiftCardPrintTask(GiftCard card, GiftCardLog giftCardLog) {
            this.log = giftCardLog;
            this.card = card;
        }

        @Override
        public void onResult() {
            if (errorCode != 0) {
                Toast.makeText(PaymentActivity.this, errorCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void execute() {
            // This works on a clone with the drawer switched off. The shared printerSetting stays
            // unchanged, and the drawer is opened only by the separate OpenDrawerTask queued in
            // printGiftCardAndShow, not by this print as well.
            try {
                POSPrinterSetting printerSetting = PaymentActivity.this.printerSetting.clone();
                printerSetting.setEnableDrawer(false);
                printHelper.printGiftCard(printerSetting, card, log,
                        getCurrentUser().getAccount());
                errorCode = 0;
            } catch (Exception e) {
                errorCode = ErrorCodeResolver.getMessageId(e);
                ErrorLogger.log(e);
            }
        }
    }

}
