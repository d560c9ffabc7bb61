/*
 * Runs the keypad side of an order payment screen. The cashier picks a payment method and types or
 * fills in an amount, and the fragment turns that into an OrderPayment for the host's payment
 * presenter. onAttach stores the Host; onActivityCreated then builds the method list, recalculates
 * the order for the selected method and sets button states, so the Host must be attached and the
 * views inflated before any amount logic runs. Keypad presses flow through inputDigit and
 * appendDigit into payAmount, and updateChange derives changeAmount from it. The pay button runs
 * checkDepositAndPay, buildPayment, applyGratuityAndPay, then pay or payPartial, which route by
 * order status and type to different presenter calls.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AmountCalculator;
import app.settings.OrderItemUtil;
import app.settings.OrderTotals;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PaymentMethod;
import com.dormevo.pos.bean.User;
import presenter.OpOrderPaymentPresenter;
import com.dormevo.ixvovex.server.R;
import controller.PaymentController;
import helper.FeatureFlags;
import util.OrderCalculator;
import util.SendClickListener;
import task.PrintTask;
import dialog.ConfirmDialog;
import util.CategoryClickListener;
import util.ColorParser;
import datetime.DateUtil;
import printjob.ReceiptJob;

import java.util.ArrayList;
import java.util.List;

public class OpOrderPaymentPayFragment extends BaseOpOrderPaymentFragment {

    private LinearLayout paymentMethodLayout;
    /**
     * When true, the next digit in appendDigit starts from zero instead of extending payAmount;
     * selectMethodView and showRemindPay set it.
     */
    private boolean clearInputFlag;
    private POSPrinterSetting printerSetting;
    /**
     * Place value of the most recent decimal digit. enablePointMode sets 1 and each decimal digit
     * divides it by ten; refreshAmounts sets 0.1 or 0.01 when the order total has one or two
     * decimals. removeLastDigit reads it to know how much to strip.
     */
    private double decimalStep;

    private double orderTotal;
    private double paidTotal;
    /**
     * Amount typed or filled in for the payment being made now; buildPayment copies it into
     * paidAmt.
     */
    private double payAmount;
    /**
     * Result of AmountCalculator.calcBalance over payAmount, paidTotal and orderTotal. A negative
     * value sends applyGratuityAndPay down the partial-payment path; a positive one is stored on
     * the payment as change.
     */
    private double changeAmount;
    private TextView totalTextView;
    private TextView payTextView;
    private TextView paidTextView;
    private TextView changeTextView;
    /**
     * inputDigit, buildPayment, checkDepositAndPay and refreshAmounts all read this, so a method
     * must be selected (normally the default picked in refreshPaymentMethods) before keypad input
     * or paying.
     */
    private PaymentMethod selectedMethod;
    /**
     * The type 5 method and its row, kept so setCustomerInfo can enable and select it once a
     * prepaid customer is chosen.
     */
    private PaymentMethod prepaidMethod;
    private TextView selectedMethodView;
    private TextView prepaidMethodView;
    /**
     * Row of the gift card method tapped last; payWithGiftCard highlights it when the gift card
     * payment comes back.
     */
    private TextView giftCardView;
    /**
     * Presenter taken from the Host in onActivityCreated; completed payments and the drawer,
     * customer and gift card actions all go through it.
     */
    private PaymentController payListener;
    /** The screen that holds this fragment (the Op payment screen and PaymentActivity). */
    public interface Host {
        /**
         * The live order the keypad recalculates and pays; clearing, partial payments and gratuity
         * moves change it in place.
         */
        Order getOrder();
        /**
         * Used only as the extra argument to payAsNew for status 1 orders.
         */
        Order getOriginalOrder();
        OpOrderPaymentPresenter getPaymentController();
        void refreshPaymentViews();
        User getLoginUser();
        LayoutInflater getLayoutInflater();
        /** Starts a card payment at the card reader if the screen has one; the reader's approval goes on with payApproved. */
        default boolean startCardPayment(double amount) {
            return false;
        }
    }

    /**
     * Set in onAttach; because of the cast there, an activity that does not implement Host fails
     * with a ClassCastException when attached.
     */
    private Host activity;
    private TextView customerButton;
    private TextView printReceiptButton;
    private TextView drawerButton;
    private Button payButton;
    private TextView pointButton;
    /**
     * True after the point key; digits then fill decimal places instead of shifting the
     * whole-number part.
     */
    private boolean decimalMode;
    /**
     * Set by the exact key so the next digit replaces the filled-in amount instead of appending to
     * it.
     */
    private boolean replaceOnInput;
    /**
     * Either cloned methods plus a local gift card entry, or the permissions' own list, depending
     * on the permission check in onActivityCreated.
     */
    private List<PaymentMethod> paymentMethods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // All keypad and action buttons except pay share this handler; pay has its own listener
        // set in onCreateView.
        switch (view.getId()) {
            case R.id.btnBack:
                // Backspace is ignored on a zero amount. Example: 125 with no decimal step becomes
                // 12.
                if (payAmount != 0) {
                    payAmount = removeLastDigit(payAmount);
                    payTextView.setText(currencyFormatter.format(payAmount));
                    updateChange();
                }
                break;
            case R.id.btnExact:
                // Fills in the amount AmountCalculator.combine gives for orderTotal and paidTotal,
                // the same starting amount refreshAmounts uses.
                payAmount = AmountCalculator.combine(orderTotal, paidTotal);
                payTextView.setText(currencyFormatter.format(payAmount));
                updateChange();
                // Next digit pressed starts a new amount
                replaceOnInput = true;
                break;
            case R.id.number0:
                inputDigit(0);
                break;
            case R.id.number00:
                // The 00 key passes 100 so appendDigit can tell it apart from 0; each other digit
                // key passes its own value.
                inputDigit(100);
                break;
            case R.id.number1:
                inputDigit(1);
                break;
            case R.id.number2:
                inputDigit(2);
                break;
            case R.id.number3:
                inputDigit(3);
                break;
            case R.id.number4:
                inputDigit(4);
                break;
            case R.id.number5:
                inputDigit(5);
                break;
            case R.id.number6:
                inputDigit(6);
                break;
            case R.id.number7:
                inputDigit(7);
                break;
            case R.id.number8:
                inputDigit(8);
                break;
            case R.id.number9:
                inputDigit(9);
                break;
            case R.id.btnPoint:
                enablePointMode();
                break;
            case R.id.btnClear:
                Order order = activity.getOrder();
                // Recorded payments are dropped only when OrderItemUtil allows it for this order
                // type and status; the keypad and method list are reset either way.
                if (OrderItemUtil.isClearable(order.getOrderType(), order.getStatus())) {
                    paidTotal = 0;
                    order.getOrderPayments().clear();
                }
                resetOrder(order);
                activity.refreshPaymentViews();
                break;
            case R.id.btnDrawer:
                payListener.openDrawer(printerSetting);
                break;
            case R.id.btnPrintReceipt:
                // Recalculation and the receipt flag go onto a clone rather than the host's order,
                // and the PrintTask runs on the thread pool executor, off the click's thread.
                Order printOrder = activity.getOrder().clone();
                OrderCalculator.calculateItems(printOrder, printOrder.getOrderItems());
                printOrder.setPrintReceipt(true);
                new PrintTask(new ReceiptJob(getActivity(), printOrder,
                        printOrder.getOrderItems(), 1, false), getActivity(), true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                break;
            case R.id.btnCustomer:
                // A customer can only be chosen while the order has no gift items.
                if (!hasNoGiftItems(activity.getOrder())) {
                    Toast.makeText(getActivity(), R.string.msgIsChooseCustomer, Toast.LENGTH_LONG).show();
                    return;
                }
                payListener.selectCustomer();
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_op_order_payment_pay, container, false);
        paymentMethodLayout = (LinearLayout) rootView.findViewById(R.id.paymentMethodLayout);
        totalTextView = (TextView) rootView.findViewById(R.id.tvTotal);
        payTextView = (TextView) rootView.findViewById(R.id.tvPay);
        paidTextView = (TextView) rootView.findViewById(R.id.tvPaid);
        changeTextView = (TextView) rootView.findViewById(R.id.tvChange);
        TextView number0 = (TextView) rootView.findViewById(R.id.number0);
        TextView number00 = (TextView) rootView.findViewById(R.id.number00);
        TextView number1 = (TextView) rootView.findViewById(R.id.number1);
        TextView number2 = (TextView) rootView.findViewById(R.id.number2);
        TextView number3 = (TextView) rootView.findViewById(R.id.number3);
        TextView number4 = (TextView) rootView.findViewById(R.id.number4);
        TextView number5 = (TextView) rootView.findViewById(R.id.number5);
        TextView number6 = (TextView) rootView.findViewById(R.id.number6);
        TextView number7 = (TextView) rootView.findViewById(R.id.number7);
        TextView number8 = (TextView) rootView.findViewById(R.id.number8);
        TextView number9 = (TextView) rootView.findViewById(R.id.number9);
        TextView clearButton = (TextView) rootView.findViewById(R.id.btnClear);
        pointButton = (TextView) rootView.findViewById(R.id.btnPoint);
        drawerButton = (TextView) rootView.findViewById(R.id.btnDrawer);
        payButton = (Button) rootView.findViewById(R.id.btnPay);
        customerButton = (TextView) rootView.findViewById(R.id.btnCustomer);
        printReceiptButton = (TextView) rootView.findViewById(R.id.btnPrintReceipt);
        TextView exactButton = (TextView) rootView.findViewById(R.id.btnExact);
        Button backButton = (Button) rootView.findViewById(R.id.btnBack);

        // Every digit key routes to onClick; the point key is wired later in onActivityCreated,
        // and only when decimals are configured.
        number0.setOnClickListener(this);
        number00.setOnClickListener(this);
        number1.setOnClickListener(this);
        number2.setOnClickListener(this);
        number3.setOnClickListener(this);
        number4.setOnClickListener(this);
        number5.setOnClickListener(this);
        number6.setOnClickListener(this);
        number7.setOnClickListener(this);
        number8.setOnClickListener(this);
        number9.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Pay bypasses onClick and starts the deposit check and payment chain.
        payButton.setOnClickListener(new SendClickListener() {
            @Override
            public void onAction() {
                checkDepositAndPay();
            }
        });
        printReceiptButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);
        drawerButton.setOnClickListener(this);
        exactButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must come after onAttach has set activity; the rows built by refreshPaymentMethods
        // below use payListener in their click handlers.
        payListener = activity.getPaymentController();
        // With zero decimal places the point key gets no listener, so amounts stay whole numbers.
        if (appConfig.getDecimalPlace() >0) {
            pointButton.setOnClickListener(this);
        }

        printerSetting = permissions.getPrinterSetting();

        // The permission numbers are passed as they stand. When the check passes, a type 4 gift
        // card method is added to a private list.
        if(permissions.hasPermission(1028, 8)) {
            paymentMethods = new ArrayList<>();
            // Work on copies so the added gift card method stays local to this list
            for(PaymentMethod pm: permissions.getPaymentMethods()) {
                paymentMethods.add(pm.clone());
            }
            addGiftCardMethod(paymentMethods);
        } else {
            paymentMethods = permissions.getPaymentMethods();
        }

        // Order matters here. refreshPaymentMethods selects the default method, which
        // refreshAmounts needs to recalculate the order, and updateButtonStates reads the printer
        // setting loaded above.
        refreshPaymentMethods();
        refreshAmounts();
        updateButtonStates();
        // set customer info
        String customerName = activity.getOrder().getCustomerName();
        if (!TextUtils.isEmpty(customerName)) {
            customerButton.setText(customerName);
        }

        // Status 4 is the one pay() routes to payRefund, so the button reads as a refund and the
        // customer can't be changed.
        if (activity.getOrder().getStatus() == 4) {
            payButton.setText(R.string.lbRefund);
            customerButton.setEnabled(false);
            customerButton.setTextColor(resourceUtil.getColor(R.color.disable_grey));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Host) activity;
    }

    private void addGiftCardMethod(List<PaymentMethod> paymentMethods) {
        // Type 4 is what the row click handler and payWithGiftCard treat as the gift card method.
        paymentMethods.add(new PaymentMethod(0, getString(R.string.lbGiftCard),
                4,false, true, false));
    }

    /**
     * Update buttons state: enable/disable some buttons according to permission
     * and order type
     */
    private void updateButtonStates() {
        // Only disables the drawer, print and pay buttons; nothing in this class enables them
        // again.
        Order o = activity.getOrder();


        // user has no permission to open drawer
        if (!permissions.hasPermission(1005, 1)) {
            drawerButton.setEnabled(false);
        }

        // print receipt button
        if (!FeatureFlags.isAllowed(o.getOrderType(), 7)) {
            printReceiptButton.setEnabled(false);
        }

        // Without an enabled printer, both print and drawer are disabled and greyed, even when the
        // checks above allowed them.
        if (printerSetting == null || !printerSetting.isEnable()) {
            printReceiptButton.setEnabled(false);
            drawerButton.setEnabled(false);
            drawerButton.setTextColor(resourceUtil.getColor(R.color.disable_grey));
            printReceiptButton.setTextColor(resourceUtil.getColor(R.color.disable_grey));
        }

        //pay button
        if(!appSettings.isPayEnabled()){
            payButton.setEnabled(false);
            payButton.setTextColor(resourceUtil.getColor(R.color.disable_grey));
            payButton.setBackgroundColor(resourceUtil.getColor(R.color.foreground_ordering));
        }
    }

    /**
     * Returns false as soon as any item is a gift; an order with no items counts as having none.
     */
    private boolean hasNoGiftItems(Order o) {
        for(OrderItem item: o.getOrderItems()) {
            if (item.isGift()) {
                return false;
            }
        }
        return true;
    }

    private void refreshPaymentMethods() {
        // Rows are rebuilt from scratch on each call, so the prepaid row comes back disabled and
        // the default method is selected again.
        paymentMethodLayout.removeAllViewsInLayout();
        for (int i = 0; i < paymentMethods.size(); i++) {
            final PaymentMethod method = paymentMethods.get(i);

            View view = activity.getLayoutInflater().inflate(R.layout.adapter_order_payment_method, paymentMethodLayout, false);
            TextView methodView = (TextView) view.findViewById(R.id.btnPaymentMethod);
            methodView.setText(method.getName());

            // Reset method style
            methodView.setTextColor(ColorParser.getDefaultTextColor(getActivity()));
            methodView.setTextSize(16);
            methodView.setTypeface(Typeface.DEFAULT);
            // Type 5 is the prepaid method; its row stays disabled until setCustomerInfo enables
            // it for a prepaid customer.
            if (method.getType() == 5) {
                prepaidMethod = method;
                prepaidMethodView = methodView;
                methodView.setEnabled(false);
            }

            paymentMethodLayout.addView(view);

            // Select method which is set default
            if (method.isBeDefault()) {
                // If several methods are marked default, the last one in the list ends up
                // selected, because each call replaces the previous selection.
                selectMethodView(method, methodView);
            }
            // Methods can only be chosen when paying is enabled
            if(appSettings.isPayEnabled()){
                methodView.setOnClickListener(new CategoryClickListener(resourceUtil) {
                    @Override
                    protected void onClicked() {
                        // Gift card taps do not select the method here. They remember the row and
                        // open the gift card flow, and payWithGiftCard selects it when that flow
                        // returns.
                        if (method.getType() == 4) {
                            // Blocks the gift card flow when the amount is negative, or when it is
                            // zero while the change is negative; the toast shows orderTotal minus
                            // paidTotal.
                            if (payAmount < 0 || (payAmount == 0 && changeAmount < 0)) {
                                String msg = getString(R.string.msgRemindPay);
                                String s = String.format(msg, currencyFormatter.format(orderTotal - paidTotal));
                                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                                return;
                            }
                            giftCardView = methodView;
                            payListener.openGiftCardPay();
                        } else {
                            selectMethodView(method, methodView);
                            // refreshAmounts recalculates the order for the new method and resets
                            // payAmount, so any typed amount is dropped when switching methods.
                            refreshAmounts();
                            updateButtonStates();
                            activity.refreshPaymentViews();
                        }
                    }
                });
            } else {
                methodView.setEnabled(false);
                methodView.setTextColor(resourceUtil.getColor(R.color.disable_grey));
            }

        }
    }

    /**
     * Select an payment method view.
     */
    private void selectMethodView(PaymentMethod method, TextView view) {
        if (selectedMethodView != null) {
            selectedMethodView.setTextColor(ColorParser.getDefaultTextColor(getActivity()));
            selectedMethodView.setTextSize(16);
            selectedMethodView.setTypeface(Typeface.DEFAULT);
        }
        // Selecting a method makes the next digit start a fresh amount rather than extend the
        // shown one.
        clearInputFlag = true;
        view.setTextColor(resourceUtil.getColor(R.color.green));
        view.setTextSize(18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        selectedMethodView = view;
        selectedMethod = method;
    }

    private void inputDigit(int a) {
        // Start a new amount on the first digit after the exact button
        if (replaceOnInput) {
           payAmount = 0;
           replaceOnInput = false;
        }

        // Input stops once AmountCalculator.digitCount reports more than 13 digits.
        if (AmountCalculator.digitCount(payAmount) > 13) {
            return;
        }
        // increase digit by pressed number
        double inputPay = appendDigit(payAmount, a);
        int methodType = selectedMethod.getType();
        // Other method types are capped at orderTotal minus paidTotal. Example: with a total of 50
        // and 20 paid, typing 45 with a type 1 method leaves 30.
        if (methodType == 0 || methodType == 3) {
            // these method types accept any amount
            payAmount = inputPay;
        } else {
            payAmount = Math.min(inputPay, orderTotal - paidTotal);
        }
        payTextView.setText(currencyFormatter.format(payAmount));
        updateChange();
    }

    private void checkDepositAndPay() {
        Order order = activity.getOrder();
        // The order's customer is read without a null check, so a type 5 payment assumes a
        // customer is set. The balance check applies only when the member type is prepaid.
        if (selectedMethod.getType() == 5) {
            Customer customer = order.getCustomer();
            MemberType memberType = customer.getMemberType();
            if (memberType != null && memberType.getIsPrepaid()) {
                if (customer.getPrepaidAmount() < payAmount) {
                    Toast.makeText(getActivity(), R.string.depositInsufficient, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        // For type 1 the Host may hand off to a card reader; when it returns true nothing is paid
        // now, and payApproved finishes later. The default Host returns false, so payment
        // continues here.
        if (selectedMethod.getType() == 1 && activity.startCardPayment(payAmount)) {
            return;
        }
        OrderPayment orderPayment = buildPayment(order);
        applyGratuityAndPay(order, orderPayment);
    }

    /** Goes on with the card payment the reader approved. */
    public void payApproved() {
        // Builds the payment from the current payAmount, changeAmount and selectedMethod, so these
        // must not change between startCardPayment and approval.
        applyGratuityAndPay(activity.getOrder(), buildPayment(activity.getOrder()));
    }

    private double appendDigit(double payAmount, int digit) {

        if (clearInputFlag) {
            clearInputFlag = false;
            payAmount = 0;
        }
        if (decimalMode) {
            // if point mode enable, input decimal. The decimal number will change to 1/10 of
            // previous number after every input
            if (decimalStep >= 0.1 && digit < 10) {
                decimalStep *= 0.1;
                payAmount = AmountCalculator.round(payAmount + digit * decimalStep);
            } else {
                Toast.makeText(getActivity(), R.string.msgInputInvalid, Toast.LENGTH_LONG).show();
            }
        } else {
            // 0 and 00 shift a nonzero amount by one or two places, so 12 becomes 120 or 1200. On
            // a zero amount both fall through to the general step below and leave it at zero.
            if (digit == 100 || digit == 0) {
                if (payAmount != 0) {
                    payAmount *= digit == 100 ? 100 : 10;
                    return payAmount;
                }
                digit = digit == 100 ? 0 : digit;
            }
            // if point mode is disabled, only input integer by multiply ten
            payAmount *= 10;
            payAmount += digit;
        }

        return payAmount;
    }


    private void enablePointMode() {
        // Pressing point again during decimal entry keeps the current step unless the amount is
        // zero. Entering decimal mode overrides any step refreshAmounts set.
        if(!decimalMode || payAmount == 0) {
            decimalMode = true;
            decimalStep = 1;
        }
    }


    private double removeLastDigit(double pay) {
        // In decimal mode, a step of 1 or 0.1 truncates to the whole number and leaves decimal
        // mode (12.5 becomes 12). A step of 0.01 drops the second decimal and goes back to 0.1
        // (12.53 becomes 12.5).
        if (decimalMode) {
            if (decimalStep >= 0.1) {
                pay = (int) (pay * 10 / 10d);
                decimalMode = false;
            } else if (decimalStep >= 0.01) {
                pay = ((int) (pay * 100 / 10d)) / 10d;
                decimalStep = 0.1;
            }
        } else {
            // Outside decimal mode the step comes from refreshAmounts. A step of 0.1 truncates to
            // a whole number and clears the step, 0.01 drops one decimal, and no step divides by
            // ten (125 becomes 12).
            if (decimalStep >= 0.1) {
                pay = (int) (pay * 10 / 10d);
                decimalStep = 0;
            } else if (decimalStep >= 0.01) {
                pay = ((int) (pay * 100 / 10d)) / 10d;
                decimalStep = 0.1;
            } else {
                pay = (int) (pay / 10d);
            }
        }
        return pay;
    }

    private void refreshAmounts() {
        // recalculate the order with the selected method
        Order order = activity.getOrder();
        // The order is recalculated with selectedMethod so that method-dependent totals are in
        // place before the amounts below are read.
        OrderCalculator.recalculate(order, order.getOrderItems(), selectedMethod);

        orderTotal = order.getAmount();
        paidTotal = OrderTotals.getPaidTotal(order.getOrderPayments());
        // The step follows the total's decimals: 12.5 gives 0.1 and 12.53 gives 0.01, while any
        // other count leaves the step as it was.
        int dp = AmountCalculator.decimalPlaces(orderTotal);
        if (dp == 1) {
            decimalStep = 0.1;
        } else if (dp == 2) {
            decimalStep = 0.01;
        }
        // Every call overwrites payAmount, so any typed amount is discarded.
        payAmount = AmountCalculator.combine(orderTotal, paidTotal);
        payTextView.setText(currencyFormatter.format(payAmount));
        totalTextView.setText(currencyFormatter.format(orderTotal));
        paidTextView.setText(currencyFormatter.format(paidTotal));
        payTextView.setText(currencyFormatter.format(payAmount));
        updateChange();

        order.setAmount(orderTotal);
    }



    private void applyGratuityAndPay(final Order payingOrder, final OrderPayment payment) {
        // A nonzero gratuity moves off the order and into this payment, added to amount and
        // paidAmt, and the order is recalculated without it. restoreGratuity undoes the order side
        // if the payment is not made.
        if (payingOrder.getGratuityAmount() != 0) {
            // Set gratuity to payment
            payment.setGratuityAmount(payingOrder.getGratuityAmount());
            payment.setGratuityPercentage(payingOrder.getGratuityPercentage());
            payment.setGratuityName(payingOrder.getGratuityName());
            payment.setGratuityNote(payingOrder.getGratuityNote());

            payment.setAmount(AmountCalculator
                    .combine(payment.getAmount(), payingOrder.getGratuityAmount()));
            payment.setPaidAmt(AmountCalculator
                    .combine(payment.getPaidAmt(), payingOrder.getGratuityAmount()));

            // reset gratuity amount
            payingOrder.setGratuityAmount(0);
            payingOrder.setGratuityPercentage(0);
            payingOrder.setGratuityName("");
            payingOrder.setGratuityNote("");
            OrderCalculator.recalculate(payingOrder, payingOrder.getOrderItems(), selectedMethod);
        }

        // changeAmount was computed before the gratuity move and is not recomputed here. Negative
        // change with a zero amount is refused; negative change with a nonzero amount becomes a
        // partial payment.
        if (changeAmount < 0) {
            if (payAmount == 0) {
                Toast.makeText(getActivity(), R.string.errorZero, Toast.LENGTH_LONG).show();
                restoreGratuity(payingOrder, payment);
            } else {
                payingOrder.setPartialPayment(true);
                payPartial(payingOrder, payment);
            }
        } else {
            payingOrder.setPartialPayment(false);
            // Full payment asks for confirmation first when that setting is on; cancelling puts
            // the gratuity back on the order.
            if (appSettings.isConfirmPayEnabled()) {
                confirmPay(payingOrder, payment);
            } else {
                pay(payingOrder, payment);
            }
        }
    }


    /**
     * The payment goes through only on confirm; cancel restores the gratuity and leaves the order
     * unpaid.
     */
    private void confirmPay(final Order payingOrder, final OrderPayment payment) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.msgConfirmPay);
        confirmDialog.setConfirmCallback(new ConfirmDialog.ConfirmCallback() {

            @Override
            public void onConfirm() {
                pay(payingOrder, payment);
            }
        });
        confirmDialog.setCancelCallback(new ConfirmDialog.CancelCallback() {
            @Override
            public void onCancel() {
                restoreGratuity(payingOrder, payment);
            }
        });
        confirmDialog.show();
    }

    /** Puts a gratuity that applyGratuityAndPay moved onto a payment not made back on the order. */
    private void restoreGratuity(Order payingOrder, OrderPayment payment) {
        // Runs only when a gratuity was moved; the payment's own amounts still include it
        // afterwards.
        if (payment.getGratuityAmount() != 0) {
            payingOrder.setGratuityAmount(payment.getGratuityAmount());
            payingOrder.setGratuityPercentage(payment.getGratuityPercentage());
            payingOrder.setGratuityName(payment.getGratuityName());
            payingOrder.setGratuityNote(payment.getGratuityNote());
            OrderCalculator.recalculate(payingOrder, payingOrder.getOrderItems(), selectedMethod);
        }
    }

    /**
     * Called when the gift card flow returns. The card's paid amount becomes payAmount, change is
     * recomputed, and a fresh type 4 method is selected on the row remembered in giftCardView
     * before the usual gratuity and pay step.
     */
    public void payWithGiftCard(final Order payingOrder, final OrderPayment payment) {
        payAmount = payment.getPaidAmt();
        updateChange();
        selectMethodView(new PaymentMethod(0, getString(R.string.lbGiftCard),
                4, false, true, false), giftCardView);
        applyGratuityAndPay(payingOrder, payment);
    }

    public void showRemindPay() {
        String msg = getString(R.string.msgRemindPay);
        // The remaining amount is computed before refreshAmounts, so it uses the old paidTotal.
        // Example: total 100, paid 0 and paying 30 shows 70; refreshAmounts then picks up the
        // appended payment.
        String s = String.format(msg, currencyFormatter.format(orderTotal - paidTotal - payAmount));
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
        refreshAmounts();
        // Leaves decimal entry and makes the next digit start a fresh amount.
        decimalMode = false;
        clearInputFlag = true;
    }

    /**
     * Rebuilds the method list, which reselects the default and disables the prepaid row again. It
     * also clears gift card logs and the drawer flag before recomputing the amounts.
     */
    public void resetOrder(Order renewedOrder) {
        decimalMode = false;
        payAmount = 0;
        refreshPaymentMethods();
        renewedOrder.getGiftCardLogs().clear();
        renewedOrder.setOpenDrawer(false);
        refreshAmounts();
        updateButtonStates();

        String custName = renewedOrder.getCustomerName();
        if(TextUtils.isEmpty(custName)){
            customerButton.setText(getString(R.string.lbCustomer));
        }else{
            customerButton.setText(custName);
        }

    }

    /**
     * Reads payAmount, changeAmount and selectedMethod from the fragment's current state. A
     * positive change is recorded and folded into amount with AmountCalculator.combine; otherwise
     * amount equals paidAmt.
     */
    public OrderPayment buildPayment(Order payingOrder) {
        OrderPayment payment = new OrderPayment();
        payment.setCashierName(activity.getLoginUser().getAccount());
        payment.setOrderId(payingOrder.getId());
        // set payment amount
        payment.setPaymentMethodName(selectedMethod.getName());
        payment.setPaymentMethodType(selectedMethod.getType());
        payment.setPaidAmt(payAmount);
        if (changeAmount > 0) {
            payment.setChangeAmt(changeAmount);
            payment.setAmount(AmountCalculator.combine(payAmount, changeAmount));
        } else {
            payment.setAmount(payAmount);
        }
        // The drawer flag on the order follows the method used for this payment.
        payingOrder.setOpenDrawer(selectedMethod.isOpenDrawer());
        payment.setPaymentTime(DateUtil.now());
        return payment;
    }

    private void updateChange() {
        // A negative result is shown in red and is what applyGratuityAndPay treats as a partial
        // payment; zero or more shows green.
        changeAmount = AmountCalculator.calcBalance(payAmount, paidTotal, orderTotal);
        changeTextView.setText(currencyFormatter.format(changeAmount));
        if (changeAmount >= 0) {
            changeTextView.setTextColor(resourceUtil.getColor(R.color.green));
        } else {
            changeTextView.setTextColor(resourceUtil.getColor(R.color.red));
        }
    }

    /**
     * Lets runCallback take each routing step as a lambda.
     */
    interface OrderPaymentCallback {
        void execute(Order paidOrder, OrderPayment payment);
    }

    private void pay(Order payingOrder, OrderPayment payment) {
        // Status 1 and status 4 orders get a clone with the payment appended. That clone goes to
        // payAsNew, with the Host's original order, or to payRefund.
        if (payingOrder.getStatus() == 1) {
            runCallback(payingOrder, payment, (Order paidOrder, OrderPayment orderPayment) -> {
                Order prePaidNew = paidOrder.clone();
                prePaidNew.getOrderPayments().add(orderPayment);
                payListener.payAsNew(prePaidNew, activity.getOriginalOrder(), orderPayment);
            });

        } else if (payingOrder.getStatus() == 4) {
            Order payRefundNew = payingOrder.clone();
            payRefundNew.getOrderPayments().add(payment);
            payListener.payRefund(payRefundNew, payment);
        } else if(payingOrder.getStatus() != 5 && (payingOrder
                .getOrderType() == 1 || payingOrder.getOrderType() == 8)) {
            runCallback(payingOrder, payment, (Order paidOrder, OrderPayment orderPayment) -> {
                Order dineInOrderNew = paidOrder.clone();
                dineInOrderNew.getOrderPayments().add(orderPayment);
                payListener.payTable(dineInOrderNew, orderPayment);
            });
        } else {
            runCallback(payingOrder, payment, (Order paidOrder, OrderPayment orderPayment) -> payListener.payDirect(paidOrder, payment));
        }
    }

    private void payPartial(Order payingOrder, OrderPayment payment) {

        // Status 5 is checked first, so a type 1 or 8 order in status 5 still goes to
        // payDirectPartial.
        if(payingOrder.getStatus() == 5 ) {
            runCallback(payingOrder, payment, (Order paidOrder, OrderPayment orderPayment) -> payListener.payDirectPartial(paidOrder, payment));
        }else if(payingOrder
                .getOrderType() == 1 || payingOrder.getOrderType() == 8
                || payingOrder.getStatus() == 1 || payingOrder.getStatus() == 4 ) {
            // These orders keep the partial payment on the live order and stay on the keypad;
            // showRemindPay then refreshes the amounts for the rest.
            payingOrder.getOrderPayments().add(payment);
            activity.refreshPaymentViews();
            showRemindPay();
        } else {
            runCallback(payingOrder, payment, (Order paidOrder, OrderPayment orderPayment) -> payListener.payDirectPartial(paidOrder, payment));
        }
    }

    /**
     * Runs the callback at once on the calling thread with the same order and payment; nothing is
     * deferred.
     */
    private void runCallback(Order payingOrder, OrderPayment payment, OrderPaymentCallback callback) {
        callback.execute(payingOrder, payment);
    }
    /**
     * Only the name changes when the method list has no type 5 method. Otherwise a prepaid
     * customer gets the prepaid method selected, and any other customer gets the list rebuilt,
     * which disables that row again.
     */
    public void setCustomerInfo(String name, boolean isPrepaidEnabled, double maxPayAmount) {
        customerButton.setText(name);
        if (prepaidMethodView != null) {
            // customer changed
            if (isPrepaidEnabled) {
                prepaidMethodView.setEnabled(true);
                selectMethodView(prepaidMethod, prepaidMethodView);
            } else {
                refreshPaymentMethods();
            }
            // Reset the pay amount to the remaining total, capped by a prepaid customer's balance
            payAmount = AmountCalculator.combine(orderTotal, paidTotal);
            // Example: if combine gives 80 and maxPayAmount is 50, the amount becomes 50, the
            // change turns negative, and paying makes a partial payment.
            if(isPrepaidEnabled && payAmount>maxPayAmount) {
                payAmount = maxPayAmount;
            }
            payTextView.setText(currencyFormatter.format(payAmount));
            updateChange();
        }
    }


}
