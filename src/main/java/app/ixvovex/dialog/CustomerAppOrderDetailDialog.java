/*
 * Shows one customer-app order as a read-only receipt and lets staff accept or refuse it. The
 * constructor looks up every view in bindViews, then bindOrder fills them. bindOrder reads the
 * company's tax-inclusive setting and the order's item and payment lists into fields and sets the
 * header text. It then hands off to bindSummary for the totals block, populateItems for item rows
 * with their modifiers, and populatePayments for payment rows. The accept and refuse buttons both
 * pass the order to the activity's order service with a true or false flag and close the dialog.
 */
package app.ixvovex.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.ixvovex.CustomerAppOrderActivity;
import com.dormevo.ixvovex.server.R;
import e2.OrderConfirmService;
import util.NumberFormatter;
import dates.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class CustomerAppOrderDetailDialog extends BaseDetailDialog {

    private final CustomerAppOrderActivity activity;
    private final OrderConfirmService orderService;
    private final Order order;
    private final LayoutInflater inflater;

    private LinearLayout itemsLayout, paymentsLayout, customerLayout, minimumChargeLayout;
    private LinearLayout deliveryTimeLayout, pickupTimeLayout, refundTimeLayout;

    private TextView orderTimeText, tableText, invoiceNumText;
    private TextView minimumChargeText, subTotalText, taxNumText;
    private TextView tax1AmountText, tax2AmountText, tax3AmountText;
    private TextView tax1NameText, tax2NameText, tax3NameText;
    private TextView serviceFeeText, roundingText, discountText, discountReasonText;
    private TextView voidText, splitText;
    private TextView serviceFeeNameText, customerText,noteText, totalText;
    private TextView tax1ExcludeNameText, tax1ExcludeAmountText;
    private TextView tax2ExcludeNameText, tax2ExcludeAmountText;
    private TextView tax3ExcludeNameText, tax3ExcludeAmountText;
    private TextView deliveryFeeText;

    private TextView deliveryTimeText,pickupTimeText,refundTimeText;

    /**
     * Set by bindOrder from the order before populateItems and populatePayments loop over them, so
     * they must be non-null by then; an empty list just yields no rows.
     */
    private List<OrderItem> orderItems;
    private List<OrderPayment> orderPayments;
    private Company company;
    /**
     * Copied from the company in bindOrder; bindSummary uses it to decide whether tax amounts
     * appear as added rows or as included-tax rows.
     */
    private boolean priceIncludesTax;


    /**
     * The call order matters: bindViews must run before bindOrder, because bindOrder writes into
     * the view fields that bindViews assigns. The activity cast and the order service lookup
     * happen before either call.
     */
    public CustomerAppOrderDetailDialog(Activity context, Order order, Company company, String dateFormat, String timeFormat) {
        super(context, R.layout.dialog_customer_app_order_detail);
        // Throws ClassCastException if the dialog is opened from any other activity type.
        this.activity = (CustomerAppOrderActivity) context;
        this.order = order;
        this.company = company;
        this.inflater = LayoutInflater.from(this.context);
        this.orderService = this.activity.getOrderService();
        bindViews();
        bindOrder();
    }

    /**
     * Rebuilds one row per order item; clearing first means a second call doesn't duplicate rows.
     * Each row's price is unit price times quantity, e.g. price 4.50 and qty 2 give 9.00. A
     * refunded item (status 5) shows that as -9.00, and a voided item (status 1) shows a bare
     * dash.
     */
    private void populateItems() {
        itemsLayout.removeAllViews();
        for (OrderItem orderItem : orderItems) {
            View layoutItems = inflater.inflate(R.layout.adapter_dialog_receipt_item, itemsLayout, false);

            TextView valName = layoutItems.findViewById(R.id.valName);
            TextView valNum = layoutItems.findViewById(R.id.valNum);
            TextView valPrice = layoutItems.findViewById(R.id.valPrice);
            TextView valRemark = layoutItems.findViewById(R.id.valRemark);

            ViewGroup modifierLayout = layoutItems.findViewById(R.id.layoutModifier);

            String itemName;
            String qty;
            String price;
            // Lets the name wrap, since the void label is appended on a new line and the refund
            // label in brackets.
            valName.setSingleLine(false);
            double itemQty = orderItem.getQty();
            if (orderItem.getStatus() == 1) {
                if (TextUtils.isEmpty(orderItem.getCancelReason())) {
                    itemName = orderItem.getItemName() + "\n" + context.getString(R.string.lbVoid);
                } else {
                    itemName = orderItem.getItemName() + "\n" + context.getString(R.string.lbVoid) + ":" +
                            orderItem.getCancelReason();
                }
                price = "-";
            } else if (orderItem.getStatus() == 5) {
                itemName = orderItem.getItemName() + "(" +
                        context.getString(R.string.lbRefund) + ")";
                price = "-" + currencyFormat.format(orderItem.getPrice() * itemQty);
            } else {
                itemName = orderItem.getItemName();
                price = currencyFormat.format(orderItem.getPrice() * itemQty);
            }
            // Quantity is a double, so it is shown through NumberFormatter rather than raw.
            qty = "" + NumberFormatter.formatInput(itemQty);
            valName.setText(itemName);
            valNum.setText(qty);
            valPrice.setText(price);

            //handle discount
            if (orderItem.getDiscountAmt() != 0 && orderItem.getStatus() != 1) {
                // The discount amount is per unit, so it is multiplied by quantity: a 0.50
                // discount on qty 2 shows as the discount name followed by (-1.00). Voided items
                // get no remark, and the gift remark only shows when there is no discount.
                String remark = orderItem.getDiscountName() + " (-" +
                        currencyFormat.format(orderItem.getDiscountAmt() * itemQty) + ")";
                valRemark.setText(remark);
                valRemark.setVisibility(View.VISIBLE);
            } else if (orderItem.isGift() && orderItem.getStatus() != 1) {
                // Gift items show the reward points spent, per-unit points times quantity, e.g.
                // 100 points on qty 2 shows (-200).
                String remark = activity.getString(R.string.lbReward) + "(-"
                        + NumberFormatter.formatInput(orderItem.getGiftRewardPoint() * itemQty) + ")";
                valRemark.setText(remark);
                valRemark.setVisibility(View.VISIBLE);
            } else {
                valRemark.setVisibility(View.GONE);
            }
            List<OrderModifier> orderModifiers = orderItem.getOrderModifiers();
            // An item without modifiers is added as is; otherwise each modifier row goes into the
            // item's own nested layout before the item row is added.
            if (orderModifiers == null || orderModifiers.isEmpty()) {
                itemsLayout.addView(layoutItems);
            } else {
                for (OrderModifier orderModifier : orderModifiers) {
                    // Inflated against the nested modifier layout without attaching, then added by
                    // hand so each modifier sits under its own item.
                    View itemLayout = inflater.inflate(R.layout.adapter_dialog_receipt_modifier, modifierLayout, false);
                    TextView modifierNameText = itemLayout.findViewById(R.id.valName);
                    TextView modifierNumText = itemLayout.findViewById(R.id.valNum);
                    TextView modifierPriceText = itemLayout.findViewById(R.id.valPrice);

                    // Type 1 gets a '+' before its quantity, every other type '-'.
                    String prefix = orderModifier.getType() == 1 ? "+" : "-";
                    // The modifier price follows the item's status: void shows a dash, and a
                    // normal item shows type 1 as positive and others as negative. A refund flips
                    // both signs, e.g. a type 1 modifier at 1.00 × 2 shows 2.00 normally and -2.00
                    // on a refunded item.
                    if (orderItem.getStatus() == 1) {
                        // Reusing price here leaves the item row untouched, because the item's
                        // price text was already set above.
                        price = "-";
                    } else if (orderItem.getStatus() == 5) {
                        if (orderModifier.getType() == 1) {
                            price = "-" + currencyFormat.format(orderModifier.getPrice()
                                    * orderModifier.getQty());
                        } else {
                            price = currencyFormat.format(orderModifier.getPrice()
                                    * orderModifier.getQty());
                        }
                    } else {
                        if (orderModifier.getType() == 1) {
                            price = currencyFormat.format(orderModifier.getPrice() * orderModifier.getQty());
                        } else {
                            price = "-" + currencyFormat.format(orderModifier.getPrice() * orderModifier.getQty());
                        }
                    }
                    modifierNameText.setText(orderModifier.getModifierName());
                    modifierNumText.setText(prefix + NumberFormatter.formatInput(orderModifier.getQty()));
                    modifierPriceText.setText(price);
                    modifierLayout.addView(itemLayout);
                }
                itemsLayout.addView(layoutItems);
            }
        }
    }

    /**
     * Looks up every view field once; all other methods assume these are set. Both buttons route
     * to this dialog's onClick.
     */
    private void bindViews() {

        tableText = findViewById(R.id.tvTable);
        invoiceNumText = findViewById(R.id.tvInvoiceNum);
        orderTimeText = findViewById(R.id.tvOrderTime);
        noteText=findViewById(R.id.tvNote);
        customerText= findViewById(R.id.tvCustomer);
        customerLayout= findViewById(R.id.layoutCustomer);
        minimumChargeLayout = findViewById(R.id.layoutMinimumCharge);
        taxNumText = findViewById(R.id.tvTaxNum);
        minimumChargeText = findViewById(R.id.tvMinimumCharge);
        subTotalText = findViewById(R.id.tvSubTotal);
        tax1NameText = findViewById(R.id.tvTax1Name);
        tax2NameText = findViewById(R.id.tvTax2Name);
        tax3NameText = findViewById(R.id.tvTax3Name);
        tax1AmountText = findViewById(R.id.tvTax1Amount);
        tax2AmountText = findViewById(R.id.tvTax2Amount);
        tax3AmountText = findViewById(R.id.tvTax3Amount);
        serviceFeeText = findViewById(R.id.tvServiceFee);
        roundingText = findViewById(R.id.tvRounding);
        discountText = findViewById(R.id.tvDiscount);
        deliveryFeeText = findViewById(R.id.tvDeliveryFee);
        discountReasonText = findViewById(R.id.tvDiscountReason);
        serviceFeeNameText = findViewById(R.id.tvServiceFeeName);
        totalText = findViewById(R.id.tvTotal);
        voidText = findViewById(R.id.tvVoid);
        tax1ExcludeNameText = findViewById(R.id.tvTax1ExcludeName);
        tax1ExcludeAmountText = findViewById(R.id.tvTax1ExcludeAmount);
        tax2ExcludeNameText = findViewById(R.id.tvTax2ExcludeName);
        tax2ExcludeAmountText = findViewById(R.id.tvTax2ExcludeAmount);
        tax3ExcludeNameText = findViewById(R.id.tvTax3ExcludeName);
        tax3ExcludeAmountText = findViewById(R.id.tvTax3ExcludeAmount);
        splitText = findViewById(R.id.tvSplit);
        itemsLayout = findViewById(R.id.layoutItems);
        paymentsLayout = findViewById(R.id.layoutPayments);
        Button btnRefuse= (Button) findViewById(R.id.btnRefuse);
        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        btnRefuse.setOnClickListener(this);
        btnAccept.setOnClickListener(this);


        deliveryTimeText = findViewById(R.id.tvDeliveryTime);
        pickupTimeText = findViewById(R.id.tvPickupTime);
        refundTimeText = findViewById(R.id.tvRefundTime);
        deliveryTimeLayout = findViewById(R.id.layoutDeliveryTime);
        pickupTimeLayout = findViewById(R.id.layoutPickupTime);
        refundTimeLayout = findViewById(R.id.layoutRefundTime);

        LinearLayout layButton=(LinearLayout)findViewById(R.id.layButton);
        // When permission 1030 passes the first check but fails the second, the button row is
        // hidden, leaving the dialog view-only with no way to accept or refuse.
        if (posApp.hasPermission(1030, 1)
                && !posApp.hasPermission(1030, 2)){
            layButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after bindViews. It sets priceIncludesTax and the two lists before bindSummary,
     * populateItems and populatePayments read them.
     */
    private void bindOrder() {
        priceIncludesTax = company.isItemPriceIncludeTax();
        //get orderPayments
        orderPayments = order.getOrderPayments();
        orderItems = order.getOrderItems();

        order.getCustomer();
        // Reads as the table name, a comma, the person count and the person-number label, e.g.
        // "T5, 4 " followed by that label.
        tableText.setText(order.getTableName() + ", " + order.getPersonNum() + " " +
                context.getString(R.string.lbPersonNum));
        invoiceNumText.setText(order.getInvoiceNum());
        orderTimeText.setText(DateFormatter.format(order.getOrderTime(), dateFormat, timeFormat));


        // The tax number row appears only when the company has a non-empty number and tax is
        // enabled.
        if (!TextUtils.isEmpty(company.getTaxNumber()) && company.isTaxEnable()) {
            findViewById(R.id.layoutTaxNum).setVisibility(View.VISIBLE);
            taxNumText.setText(company.getTaxNumber());
        } else {
            findViewById(R.id.layoutTaxNum).setVisibility(View.GONE);
        }
        bindSummary();
        populateItems();
        populatePayments();

    }

    /**
     * Sets the title, header rows and totals block, showing each optional row only when its value
     * is non-zero or non-empty.
     */
    private void bindSummary() {
        setTitle(context.getString(R.string.lbInvoiceNumM) + order.getInvoiceNum());

        if(!TextUtils.isEmpty(order.getCustomerName())) {
            customerLayout.setVisibility(View.VISIBLE);
            customerText.setText(order.getCustomerName());
        }else{
            customerLayout.setVisibility(View.GONE);
        }

        //Delivery Time
        deliveryTimeText.setText(DateFormatter.format(order.getDeliveryArriveTime(), dateFormat, timeFormat));
        pickupTimeText.setText(DateFormatter.format(order.getDeliveryArriveTime(), dateFormat, timeFormat));
        refundTimeText.setText(DateFormatter.format(order.getRefundTime(), dateFormat, timeFormat));

        // Order type 5 hides the delivery time row and type 6 hides the pickup time row; other
        // types leave both as the layout has them.
        if(order.getOrderType() == 5){
            deliveryTimeLayout.setVisibility(View.GONE);
        }else if(order.getOrderType() == 6){
            pickupTimeLayout.setVisibility(View.GONE);
        }
        // The refund time row stays only for customer order status 4, the same status that
        // triggers the refund note at the end of this method.
        if(order.getCustomerOrderStatus() != 4){
            refundTimeLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getReceiptNote())) {
            findViewById(R.id.layoutNote).setVisibility(View.VISIBLE);
            noteText.setText(order.getReceiptNote());
        } else {
            findViewById(R.id.layoutNote).setVisibility(View.GONE);
        }

        // The total text is always set, though the status checks below may hide its row.
        totalText.setText(currencyFormat.format(order.getAmount()));

        //split
        splitText.setVisibility(View.GONE);

        // Subtotal is hidden when none of the adjustment rows below it would appear. That means no
        // discount, service fee, minimum charge or rounding, and either prices include tax or all
        // three tax amounts are zero.
        if (order.getDiscountAmt() == 0 && order.getServiceAmt() == 0
                && (priceIncludesTax || (order.getTax1Amt() == 0
                && order.getTax2Amt() == 0 && order.getTax3Amt() == 0))
                && order.getMinimumCharge() == 0 && order.getRounding() == 0) {
            findViewById(R.id.layoutSubTotal).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutSubTotal).setVisibility(View.VISIBLE);
            subTotalText.setText(currencyFormat.format(order.getSubTotal()));
        }

        if (order.getMinimumCharge() == 0) {
            minimumChargeLayout.setVisibility(View.GONE);
        } else {
            minimumChargeLayout.setVisibility(View.VISIBLE);
        }
        minimumChargeText.setText(currencyFormat.format(order.getMinimumCharge()));

        if (order.getDiscountAmt() != 0) {
            findViewById(R.id.layoutDiscount).setVisibility(View.VISIBLE);
            // The discount amount is negated for display, so 3.00 shows as -3.00.
            discountText.setText(currencyFormat.format(-order.getDiscountAmt()));
            if (!TextUtils.isEmpty(order.getDiscountReason())) {
                discountReasonText.setText(order.getDiscountReason() + ":");
            } else {
                discountReasonText.setText(context.getString(R.string.lbDiscountM));
            }
        } else {
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }
        // With tax-exclusive prices each non-zero tax gets its own row here; with tax-inclusive
        // prices the matching included-tax row further down is used instead, so at most one of the
        // two rows per tax is visible.
        if (!priceIncludesTax && order.getTax1Amt() != 0) {
            findViewById(R.id.layoutTax1).setVisibility(View.VISIBLE);
            tax1NameText.setText(order.getTax1Name() + ":");
            tax1AmountText.setText(currencyFormat.format(order.getTax1Amt()));
        } else {
            findViewById(R.id.layoutTax1).setVisibility(View.GONE);
        }
        if (!priceIncludesTax && order.getTax2Amt() != 0) {
            findViewById(R.id.layoutTax2).setVisibility(View.VISIBLE);
            tax2NameText.setText(order.getTax2Name() + ":");
            tax2AmountText.setText(currencyFormat.format(order.getTax2Amt()));
        } else {
            findViewById(R.id.layoutTax2).setVisibility(View.GONE);
        }
        if (!priceIncludesTax && order.getTax3Amt() != 0) {
            findViewById(R.id.layoutTax3).setVisibility(View.VISIBLE);
            tax3NameText.setText(order.getTax3Name() + ":");
            tax3AmountText.setText(currencyFormat.format(order.getTax3Amt()));
        } else {
            findViewById(R.id.layoutTax3).setVisibility(View.GONE);
        }
        // The service fee label falls back to the generic string when the order has no fee name,
        // the same pattern as the discount reason.
        if (order.getServiceAmt() != 0) {
            findViewById(R.id.layoutServiceFee).setVisibility(View.VISIBLE);
            serviceFeeText.setText(currencyFormat.format(order.getServiceAmt()));
            if (!TextUtils.isEmpty(order.getServiceFeeName())) {
                serviceFeeNameText.setText(order.getServiceFeeName() + ":");
            } else {
                serviceFeeNameText.setText(context.getString(R.string.lbServiceFeeM));
            }
        } else {
            findViewById(R.id.layoutServiceFee).setVisibility(View.GONE);
        }

        if (order.getDeliveryFee() != 0) {
            findViewById(R.id.layoutDeliveryFee).setVisibility(View.VISIBLE);
            deliveryFeeText.setText(currencyFormat.format(order.getDeliveryFee()));
        } else {
            findViewById(R.id.layoutDeliveryFee).setVisibility(View.GONE);
        }

        // Included-tax rows build their label from the msgReceiptTaxInclude format string, which
        // receives the tax name.
        if (priceIncludesTax && order.getTax1Amt() != 0) {
            findViewById(R.id.layoutTax1Exclude).setVisibility(View.VISIBLE);
            String tax1ExcludeName = String.format(context.getString(R.string.msgReceiptTaxInclude), order.getTax1Name());
            tax1ExcludeNameText.setText(tax1ExcludeName + ":");
            tax1ExcludeAmountText.setText(currencyFormat.format(order.getTax1Amt()));
        } else {
            findViewById(R.id.layoutTax1Exclude).setVisibility(View.GONE);
        }
        if (priceIncludesTax && order.getTax2Amt() != 0) {
            findViewById(R.id.layoutTax2Exclude).setVisibility(View.VISIBLE);
            String tax2ExcludeName = String.format(context.getString(R.string.msgReceiptTaxInclude), order.getTax2Name());
            tax2ExcludeNameText.setText(tax2ExcludeName + ":");
            tax2ExcludeAmountText.setText(currencyFormat.format(order.getTax2Amt()));
        } else {
            findViewById(R.id.layoutTax2Exclude).setVisibility(View.GONE);
        }
        if (priceIncludesTax && order.getTax3Amt() != 0) {
            findViewById(R.id.layoutTax3Exclude).setVisibility(View.VISIBLE);
            String tax3ExcludeName = String.format(context.getString(R.string.msgReceiptTaxInclude), order.getTax3Name());
            tax3ExcludeNameText.setText(tax3ExcludeName + ":");
            tax3ExcludeAmountText.setText(currencyFormat.format(order.getTax3Amt()));
        } else {
            findViewById(R.id.layoutTax3Exclude).setVisibility(View.GONE);
        }
        if (order.getRounding() != 0) {
            findViewById(R.id.layoutRounding).setVisibility(View.VISIBLE);
            roundingText.setText(currencyFormat.format(order.getRounding()));
        } else {
            findViewById(R.id.layoutRounding).setVisibility(View.GONE);
        }
        // Status 2 and status 3 replace the total row with a note, with the cancel reason appended
        // after ": " when present; status 7 (combined) with the combine remark.
        if (order.getStatus() == 2) {
            String tmpVoid = context.getString(R.string.lbVoid);
            if (!TextUtils.isEmpty(order.getCancelReason())) {
                tmpVoid += ": " + order.getCancelReason();
            }
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(tmpVoid);
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        } else if (order.getStatus() == 3) {
            String tmpTransfer = context.getString(R.string.lbTransferOrderItem);
            if (!TextUtils.isEmpty(order.getCancelReason())) {
                tmpTransfer += ": " + order.getCancelReason();
            }
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(tmpTransfer);
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        } else if (order.getStatus() == 7) {
            voidText.setVisibility(View.VISIBLE);
            // The combine remark format string receives the order's remark.
            voidText.setText(String.format(resources.getString(R.string.lbCombineRemark), order.getRemark()));
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        }

        //Refund status
        if (order.getCustomerOrderStatus() == 4) {

            // Runs after the status checks, so for customer order status 4 it overwrites any void,
            // transfer or combine note. With no refund reason the note is set to an empty string,
            // and the total row is still hidden.
            String tmpRefund = "";
            if (!TextUtils.isEmpty(order.getRefundReason())) {
                tmpRefund = context.getString(R.string.lbRefund) + ": " + order.getRefundReason();
            }
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(tmpRefund);
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per payment with the method name and paid amount; a change row appears only
     * when change is non-zero. Clearing first stops repeated calls from stacking rows.
     */
    private void populatePayments() {
        paymentsLayout.removeAllViews();
        for (OrderPayment orderPayment : orderPayments) {
            View layoutItems = inflater.inflate(R.layout.inflate_receipt_payment, paymentsLayout, false);

            TextView paymentItemName = layoutItems.findViewById(R.id.valName);
            TextView paymentItemAmount = layoutItems.findViewById(R.id.valAmount);
            TextView paymentItemChangeName = layoutItems.findViewById(R.id.valChangeName);
            TextView paymentItemChangeAmount = layoutItems.findViewById(R.id.valChangeAmount);

            View changeLayout = layoutItems.findViewById(R.id.layoutChange);
            paymentItemName.setText(orderPayment.getPaymentMethodName() + ":");
            paymentItemAmount.setText(currencyFormat.format(orderPayment.getPaidAmt()));

            if (orderPayment.getChangeAmt() != 0) {
                changeLayout.setVisibility(View.VISIBLE);
                paymentItemChangeName.setText(context.getString(R.string.lbChangeM));
                paymentItemChangeAmount.setText(currencyFormat.format(orderPayment.getChangeAmt()));
            } else {
                changeLayout.setVisibility(View.GONE);
            }
            paymentsLayout.addView(layoutItems);
        }
    }

    @Override
    public void onClick(View view) {
        // Accept and refuse both wrap this single order in a new list and call confirmOrders, with
        // true for accept and false for refuse, then close the dialog. Clicks on any other view do
        // nothing.
        int id = view.getId();
        if (id == R.id.btnAccept) {
            List<Order> orders = new ArrayList<>();
            orders.add(order);
            orderService.confirmOrders(orders, true);
            dismiss();
        } else if (id == R.id.btnRefuse) {
            List<Order> orders = new ArrayList<>();
            orders.add(order);
            orderService.confirmOrders(orders, false);
            dismiss();
        }
    }
}
