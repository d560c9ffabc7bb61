/*
 * Shows one customer-app order as a receipt in a dialog, with a button to delete it. The
 * constructor casts the activity to CustomerAppOrderHistoryActivity and takes that activity's
 * presenter. It then binds every view and calls fillOrderInfo. fillOrderInfo copies the company
 * tax flag and the order's item and payment lists into fields, then runs fillTotals, fillItems and
 * fillPayments, and each of these writes into the bound views. The company's
 * item-price-includes-tax flag decides whether each tax appears as an added-tax row or as an
 * included-tax row. Deletion goes through a confirm dialog whose callback hands the order to the
 * presenter.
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
import com.dormevo.ixvovex.CustomerAppOrderHistoryActivity;
import com.dormevo.ixvovex.server.R;

import app.ixvovex.presenter.OrderPresenter;
import dialog.ConfirmDialog;
import util.NumberFormatter;
import dates.DateFormatter;

import java.util.List;

public class CustomerOrderDetailDialog extends BaseDetailDialog {

    /**
     * Host activity, narrowed by a cast in the constructor, so passing any other Activity type
     * throws ClassCastException there.
     */
    private final CustomerAppOrderHistoryActivity activity;
    private final LayoutInflater inflater;
    private TextView tableText;
    private LinearLayout itemsLayout;
    private LinearLayout paymentsLayout;
    private TextView invoiceNumText;
    private TextView orderTimeText;
    private TextView noteText;
    private TextView customerText;
    private LinearLayout customerLayout;
    private LinearLayout minimumChargeLayout;
    private TextView deliveryFeeText;
    private TextView roundingText;
    private TextView serviceFeeText;
    private TextView serviceFeeNameText;
    private TextView totalText;
    private TextView splitText;
    private TextView taxNumText;
    private TextView minimumChargeText;
    private TextView tax1NameText;
    private TextView tax2NameText;
    private TextView tax3NameText;
    private TextView tax1AmountText;
    private TextView tax2AmountText;
    private TextView tax3AmountText;
    private TextView voidText;
    private TextView discountText;
    private TextView discountReasonText;
    private TextView tax1ExcludeNameText;
    private TextView tax1ExcludeAmountText;
    private TextView tax2ExcludeNameText;
    private TextView tax2ExcludeAmountText;
    private TextView tax3ExcludeNameText;
    private TextView tax3ExcludeAmountText;
    private TextView subTotalText;
    /**
     * Copied from the company in fillOrderInfo. When true, each nonzero tax goes to the
     * included-tax rows; when false, it goes to the added-tax rows and also counts toward showing
     * the subtotal.
     */
    private boolean itemPriceIncludeTax;
    /**
     * Assigned from the order in fillOrderInfo before fillItems and fillPayments read them. Both
     * lists must be non-null, because the for-each loops would throw on null.
     */
    private List<OrderItem> orderItems;
    private List<OrderPayment> orderPayments;
    private final Order o;
    private TextView deliveryTimeText;
    private TextView pickupTimeText;
    private TextView refundTimeText;
    private LinearLayout pickupTimeLayout;
    private LinearLayout deliveryTimeLayout;
    private LinearLayout refundTimeLayout;
    /**
     * Taken from the host activity and used only to delete the order after the user confirms.
     */
    private final OrderPresenter presenter;
    private Company company;

    public CustomerOrderDetailDialog(Activity activity, Order order, Company company,
                                     String dateFormat, String timeFormat) {
        // The inflater below and the fill steps use the inherited context, currencyFormat,
        // dateFormat and timeFormat.
        super(activity, R.layout.dialog_customer_app_order_detail);
        this.activity=(CustomerAppOrderHistoryActivity) activity;
        o=order;
        this.company = company;
        inflater = LayoutInflater.from(context);
        presenter=this.activity.getPresenter();
        // bindViews must finish before fillOrderInfo, because every fill step writes into the view
        // fields it looks up.
        bindViews();
        fillOrderInfo();
    }

    /**
     * Builds one inflated row per order item into itemsLayout, clearing it first so a repeated
     * call does not duplicate rows. The price column is unit price times quantity: price 2.50 with
     * qty 3 shows 7.50, or -7.50 for a refunded item (status 5). A voided item (status 1) shows
     * '-' and puts its void label and reason on a second line under the name.
     */
    private void fillItems() {
        itemsLayout.removeAllViews();
        for (OrderItem oi : orderItems) {
            View view = inflater.inflate(R.layout.adapter_dialog_receipt_item, null);
            TextView valNameTv = (TextView) view.findViewById(R.id.valName);
            TextView valNumTv = (TextView) view.findViewById(R.id.valNum);
            TextView valPriceTv = (TextView) view.findViewById(R.id.valPrice);
            TextView valComboTv = (TextView) view.findViewById(R.id.valRemark);
            LinearLayout modifierLayout = (LinearLayout) view.findViewById(R.id.layoutModifier);

            // Lets the name wrap, so the newline added for voided items is shown rather than
            // collapsed.
            valNameTv.setSingleLine(false);
            double itemQty = oi.getQty();
            String name;
            String price;
            int status=oi.getStatus();
            // item status 1: void, 5: refund
            if(status==1){
                if (TextUtils.isEmpty(oi.getCancelReason())) {
                    name = oi.getItemName() + "\n" + context.getString(R.string.lbVoid);
                } else {
                    name = oi.getItemName() + "\n" + context.getString(R.string.lbVoid) + ":"
                            + oi.getCancelReason();
                }
                price = "-";
            }else if(status==5){
                name = oi.getItemName() + "(" + context.getString(R.string.lbRefund) + ")";
                price = "-" + currencyFormat.format(oi.getPrice() * itemQty);
            }else {
                name = oi.getItemName();
                price = currencyFormat.format(oi.getPrice() * itemQty);
            }
            valNameTv.setText(name);
            valNumTv.setText(NumberFormatter.formatInput(itemQty) + "");
            valPriceTv.setText(price);

            // A discount takes precedence over a gift reward, and voided items show neither. The
            // amount scales with quantity, so a 1.00 discount on qty 3 reads 'Name (-3.00)'. Gift
            // reward points are multiplied the same way.
            if (oi.getDiscountAmt() != 0 && oi.getStatus() != 1) {
                valComboTv.setText(oi.getDiscountName() + " (-" + currencyFormat
                        .format(oi.getDiscountAmt() * itemQty) + ")");
                valComboTv.setVisibility(View.VISIBLE);
            } else if (oi.isGift() && oi.getStatus() != 1) {
                valComboTv.setText(activity.getString(R.string.lbReward) + "(-"
                        + NumberFormatter.formatInput(oi.getGiftRewardPoint() * itemQty) + ")");
                valComboTv.setVisibility(View.VISIBLE);
            } else {
                valComboTv.setVisibility(View.GONE);
            }

            // Modifier rows are added to this item's own modifier layout, not to itemsLayout, so
            // they appear under their item.
            List<OrderModifier> orderModifiers = oi.getOrderModifiers();
            if (orderModifiers != null && !orderModifiers.isEmpty()) {
                for (OrderModifier om : orderModifiers) {
                    String mPrice;
                    View orderModifierView = inflater.
                            inflate(R.layout.adapter_dialog_receipt_modifier, null);
                    TextView valModifierNameTv = (TextView) orderModifierView
                            .findViewById(R.id.valName);
                    TextView valModifierNumTv = (TextView) orderModifierView
                            .findViewById(R.id.valNum);
                    TextView valModifierPriceTv = (TextView) orderModifierView
                            .findViewById(R.id.valPrice);
                    // Type 1 puts '+' before the quantity; every other type puts '-'.
                    String modifierType;
                    if (om.getType() == 1) {
                        modifierType = "+";
                    } else {
                        modifierType = "-";
                    }
                    // Sets the sign of the modifier total. On a normal item, type 1 is positive
                    // and other types negative, so price 0.50 with qty 2 gives 1.00 or -1.00. A
                    // refunded item flips both signs, and a voided item shows '-'.
                    if (oi.getStatus() == 1) {
                        mPrice = "-";
                    } else if (status == 5) {
                        if (om.getType() == 1) {
                            mPrice = "-" + currencyFormat.format(om.getPrice() * om.getQty());
                        } else {
                            mPrice = currencyFormat.format(om.getPrice() * om.getQty());
                        }
                    } else {
                        if (om.getType() == 1) {
                            mPrice = currencyFormat.format(om.getPrice() * om.getQty());
                        } else {
                            mPrice = "-" + currencyFormat.format(om.getPrice() * om.getQty());
                        }
                    }
                    valModifierNameTv.setText(om.getModifierName());
                    valModifierNumTv.setText(modifierType + om.getQty());
                    valModifierPriceTv.setText(mPrice);
                    modifierLayout.addView(orderModifierView);
                }
            }
            itemsLayout.addView(view);
        }
    }

    /**
     * Deletion happens only when the user confirms; cancelling leaves the order untouched. The
     * message inserts the invoice number into the localized template.
     */
    private void confirmDelete() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(String.format(context.getString(R.string.msgConfirmDeleteId),
                o.getInvoiceNum()));
        dialog.setCallback(new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                presenter.deleteOrder(o);
            }
        });
        dialog.show();
    }

    /**
     * Looks up every view once; the fill methods rely on these fields being set. Accept and refuse
     * are always hidden and delete is always shown, with this dialog as its click handler so taps
     * reach onClick.
     */
    private void bindViews() {
        tableText = (TextView) findViewById(R.id.tvTable);
        invoiceNumText = (TextView) findViewById(R.id.tvInvoiceNum);
        orderTimeText = (TextView) findViewById(R.id.tvOrderTime);
        noteText = (TextView) findViewById(R.id.tvNote);
        customerText = (TextView) findViewById(R.id.tvCustomer);
        customerLayout = (LinearLayout) this.findViewById(R.id.layoutCustomer);
        minimumChargeLayout = (LinearLayout) findViewById(R.id.layoutMinimumCharge);
        taxNumText = (TextView) findViewById(R.id.tvTaxNum);
        minimumChargeText = (TextView) findViewById(R.id.tvMinimumCharge);
        subTotalText = (TextView) findViewById(R.id.tvSubTotal);
        tax1NameText = (TextView) findViewById(R.id.tvTax1Name);
        tax2NameText = (TextView) findViewById(R.id.tvTax2Name);
        tax3NameText = (TextView) findViewById(R.id.tvTax3Name);
        tax1AmountText = (TextView) findViewById(R.id.tvTax1Amount);
        tax2AmountText = (TextView) findViewById(R.id.tvTax2Amount);
        tax3AmountText = (TextView) findViewById(R.id.tvTax3Amount);
        serviceFeeText = (TextView) findViewById(R.id.tvServiceFee);
        roundingText = (TextView) findViewById(R.id.tvRounding);
        discountText = (TextView) findViewById(R.id.tvDiscount);
        deliveryFeeText = (TextView) findViewById(R.id.tvDeliveryFee);
        discountReasonText = (TextView) findViewById(R.id.tvDiscountReason);
        serviceFeeNameText = (TextView) findViewById(R.id.tvServiceFeeName);
        totalText = (TextView) findViewById(R.id.tvTotal);
        voidText = (TextView) findViewById(R.id.tvVoid);
        tax1ExcludeNameText = (TextView) findViewById(R.id.tvTax1ExcludeName);
        tax1ExcludeAmountText = (TextView) findViewById(R.id.tvTax1ExcludeAmount);
        tax2ExcludeNameText = (TextView) findViewById(R.id.tvTax2ExcludeName);
        tax2ExcludeAmountText = (TextView) findViewById(R.id.tvTax2ExcludeAmount);
        tax3ExcludeNameText = (TextView) findViewById(R.id.tvTax3ExcludeName);
        tax3ExcludeAmountText = (TextView) findViewById(R.id.tvTax3ExcludeAmount);

        splitText = (TextView) findViewById(R.id.tvSplit);

        itemsLayout = (LinearLayout) findViewById(R.id.layoutItems);
        paymentsLayout = (LinearLayout) findViewById(R.id.layoutPayments);

        findViewById(R.id.btnRefuse).setVisibility(View.GONE);
        findViewById(R.id.btnAccept).setVisibility(View.GONE);
        Button btnDel = (Button) findViewById(R.id.btnDelete);
        btnDel.setOnClickListener(this);
        btnDel.setVisibility(View.VISIBLE);
        deliveryTimeText=(TextView)findViewById(R.id.tvDeliveryTime);
        pickupTimeText=(TextView)findViewById(R.id.tvPickupTime);
        refundTimeText=(TextView)findViewById(R.id.tvRefundTime);
        deliveryTimeLayout=(LinearLayout)findViewById(R.id.layoutDeliveryTime);
        pickupTimeLayout=(LinearLayout)findViewById(R.id.layoutPickupTime);
        refundTimeLayout=(LinearLayout)findViewById(R.id.layoutRefundTime);

        LinearLayout buttonLayout=(LinearLayout) findViewById(R.id.layButton);
        // The whole button row, delete included, is hidden only when hasPermission(1030, 1) is
        // true and hasPermission(1030, 2) is false. Every other combination keeps the row as bound
        // above.
        if(posApp.hasPermission(1030, 1)
                &&!posApp.hasPermission(1030, 2)){
            buttonLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Loads the fields that fillTotals, fillItems and fillPayments read, so those calls must stay
     * after these assignments.
     */
    private void fillOrderInfo() {
        itemPriceIncludeTax = company.isItemPriceIncludeTax();
        orderPayments = o.getOrderPayments();
        orderItems = o.getOrderItems();
        o.getCustomer();
        tableText.setText(o.getTableName() + ", " + o.getPersonNum()
                + " " + context.getString(R.string.lbPersonNum));
        invoiceNumText.setText(o.getInvoiceNum());
        orderTimeText.setText(DateFormatter.format(o.getOrderTime(),dateFormat, timeFormat));

        /* TAX NUMBER */
        if (!TextUtils.isEmpty(company.getTaxNumber()) && company.isTaxEnable()) {
            // Reached only when the company has a non-empty tax number and tax is enabled;
            // otherwise the row is hidden.
            findViewById(R.id.layoutTaxNum).setVisibility(View.VISIBLE);
            taxNumText.setText(company.getTaxNumber());
        } else {
            findViewById(R.id.layoutTaxNum).setVisibility(View.GONE);
        }

        // Totals run first; items and payments each clear and refill their own container.
        fillTotals();
        fillItems();
        fillPayments();
    }

    /**
     * Shows each summary row only when its amount or text is present, writes the formatted value,
     * and finally lets the order status replace the total row with a remark.
     */
    private void fillTotals() {
        setTitle(context.getString(R.string.lbInvoiceNumM) + o.getInvoiceNum());

        if (!TextUtils.isEmpty(o.getCustomerName())) {
            customerLayout.setVisibility(View.VISIBLE);
            customerText.setText(o.getCustomerName());
        } else {
            customerLayout.setVisibility(View.GONE);
        }

        // All three time texts are set unconditionally; only the surrounding rows decide what the
        // user sees.
        deliveryTimeText.setText(DateFormatter.format(o.getDeliveryArriveTime(),dateFormat, timeFormat));
        pickupTimeText.setText(DateFormatter.format(o.getDeliveryArriveTime(),dateFormat, timeFormat));
        refundTimeText.setText(DateFormatter.format(o.getRefundTime(),dateFormat, timeFormat));
        // Order type 5 hides the delivery-time row and type 6 hides the pickup-time row. Other
        // types leave both rows as the layout declares them.
        if(o.getOrderType()==5){
            deliveryTimeLayout.setVisibility(View.GONE);
        }else if(o.getOrderType()==6){
            pickupTimeLayout.setVisibility(View.GONE);
        }
        // The refund-time row depends only on whether a refund time string is present, not on the
        // order type.
        if(!TextUtils.isEmpty(o.getRefundTime())){
            refundTimeLayout.setVisibility(View.VISIBLE);
        }else{
            refundTimeLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(o.getReceiptNote())) {
            findViewById(R.id.layoutNote).setVisibility(View.VISIBLE);
            noteText.setText(o.getReceiptNote());
        } else {
            findViewById(R.id.layoutNote).setVisibility(View.GONE);
        }

        totalText.setText(currencyFormat.format(o.getAmount()));

        // The split line is always hidden in this dialog.
        splitText.setVisibility(View.GONE);

        // The subtotal row appears when the discount, service fee, minimum charge or rounding is
        // nonzero, or when a tax is nonzero and added on top of prices. Because && binds tighter
        // than ||, included taxes alone never trigger it, and neither does a delivery fee. For
        // example, an order whose only extra is a 3.00 delivery fee shows no subtotal.
        if (o.getDiscountAmt() != 0 || o.getServiceAmt() != 0
                || ((!itemPriceIncludeTax) && (o.getTax1Amt() != 0
                || o.getTax2Amt() != 0 || o.getTax3Amt() != 0) || o.getMinimumCharge() != 0
                || o.getRounding() != 0)) {
            findViewById(R.id.layoutSubTotal).setVisibility(View.VISIBLE);
            subTotalText.setText(currencyFormat.format(o.getSubTotal()));
        } else {
            findViewById(R.id.layoutSubTotal).setVisibility(View.GONE);
        }

        // The minimum-charge text is written even when its row is hidden.
        minimumChargeLayout.setVisibility(o.getMinimumCharge() == 0 ? View.GONE : View.VISIBLE);
        minimumChargeText.setText(currencyFormat.format(o.getMinimumCharge()));

        if (o.getDiscountAmt() != 0) {
            findViewById(R.id.layoutDiscount).setVisibility(View.VISIBLE);
            // Negated so that a stored discount of 5.00 reads -5.00. The label uses the discount
            // reason when present and the generic discount label otherwise.
            discountText.setText(currencyFormat.format(-o.getDiscountAmt()));
            if (!TextUtils.isEmpty(o.getDiscountReason())) {
                discountReasonText.setText(o.getDiscountReason() + ":");
            } else {
                discountReasonText.setText(context.getString(R.string.lbDiscountM));
            }
        } else {
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }

        // Added-tax rows appear only when prices exclude tax, and each of the three taxes is
        // checked independently.
        if ((!itemPriceIncludeTax) && o.getTax1Amt() != 0) {
            findViewById(R.id.layoutTax1).setVisibility(View.VISIBLE);
            tax1NameText.setText(o.getTax1Name() + ":");
            tax1AmountText.setText(currencyFormat.format(o.getTax1Amt()));
        } else {
            findViewById(R.id.layoutTax1).setVisibility(View.GONE);
        }

        if ((!itemPriceIncludeTax) && o.getTax2Amt() != 0) {
            findViewById(R.id.layoutTax2).setVisibility(View.VISIBLE);
            tax2NameText.setText(o.getTax2Name() + ":");
            tax2AmountText.setText(currencyFormat.format(o.getTax2Amt()));
        } else {
            findViewById(R.id.layoutTax2).setVisibility(View.GONE);
        }

        if ((!itemPriceIncludeTax) && o.getTax3Amt() != 0) {
            findViewById(R.id.layoutTax3).setVisibility(View.VISIBLE);
            tax3NameText.setText(o.getTax3Name() + ":");
            tax3AmountText.setText(currencyFormat.format(o.getTax3Amt()));
        } else {
            findViewById(R.id.layoutTax3).setVisibility(View.GONE);
        }

        // The service fee row follows the same rule as the discount row: it shows only when the
        // amount is nonzero, and its label uses the fee name or falls back to the generic label.
        if (o.getServiceAmt() != 0) {
            findViewById(R.id.layoutServiceFee).setVisibility(View.VISIBLE);
            serviceFeeText.setText(currencyFormat.format(o.getServiceAmt()));
            if (!TextUtils.isEmpty(o.getServiceFeeName())) {
                serviceFeeNameText.setText(o.getServiceFeeName() + ":");
            } else {
                serviceFeeNameText.setText(context.getString(R.string.lbServiceFeeM));
            }
        } else {
            findViewById(R.id.layoutServiceFee).setVisibility(View.GONE);
        }

        if (o.getDeliveryFee() != 0) {
            findViewById(R.id.layoutDeliveryFee).setVisibility(View.VISIBLE);
            deliveryFeeText.setText(currencyFormat.format(o.getDeliveryFee()));
        } else {
            findViewById(R.id.layoutDeliveryFee).setVisibility(View.GONE);
        }

        // Included-tax rows mirror the added-tax rows, so for a given nonzero tax exactly one of
        // the two rows is visible. The label wraps the tax name in the msgReceiptTaxInclude
        // template.
        if (itemPriceIncludeTax && o.getTax1Amt() != 0) {
            findViewById(R.id.layoutTax1Exclude).setVisibility(View.VISIBLE);
            String tax1Name = String.format(context.getString(R.string.msgReceiptTaxInclude), o
                    .getTax1Name());
            tax1ExcludeNameText.setText(tax1Name + ":");
            tax1ExcludeAmountText.setText(currencyFormat.format(o.getTax1Amt()));
        } else {
            findViewById(R.id.layoutTax1Exclude).setVisibility(View.GONE);
        }

        if (itemPriceIncludeTax && o.getTax2Amt() != 0) {
            findViewById(R.id.layoutTax2Exclude).setVisibility(View.VISIBLE);
            String tax2Name = String.format(context.getString(R.string.msgReceiptTaxInclude), o
                    .getTax2Name());
            tax2ExcludeNameText.setText(tax2Name + ":");
            tax2ExcludeAmountText.setText(currencyFormat.format(o.getTax2Amt()));
        } else {
            findViewById(R.id.layoutTax2Exclude).setVisibility(View.GONE);
        }

        if (itemPriceIncludeTax && o.getTax3Amt() != 0) {
            findViewById(R.id.layoutTax3Exclude).setVisibility(View.VISIBLE);
            String tax3Name = String.format(context.getString(R.string.msgReceiptTaxInclude), o
                    .getTax3Name());
            tax3ExcludeNameText.setText(tax3Name + ":");
            tax3ExcludeAmountText.setText(currencyFormat.format(o.getTax3Amt()));
        } else {
            findViewById(R.id.layoutTax3Exclude).setVisibility(View.GONE);
        }

        if (o.getRounding() != 0) {
            findViewById(R.id.layoutRounding).setVisibility(View.VISIBLE);
            roundingText.setText(currencyFormat.format(o.getRounding()));
        } else {
            findViewById(R.id.layoutRounding).setVisibility(View.GONE);
        }

        // order status 2: void, 3: transferred, 7: combined
        if (o.getStatus() == 2) {
            String remark = context.getString(R.string.lbVoid);
            if (!TextUtils.isEmpty(o.getCancelReason())) {
                remark = remark + ": " + o.getCancelReason();
            }
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(remark);
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        } else if (o.getStatus() == 3) {
            String remark = context.getString(R.string.lbTransferOrderItem);
            if (!TextUtils.isEmpty(o.getCancelReason())) {
                remark = remark + ": " + o.getCancelReason();
            }
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(remark);
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        } else if (o.getStatus() == 7) {
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(String.format(resources.getString(R.string.lbCombineRemark),
                    o.getRemark()));
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        }

        // Runs after the status checks, so for customer order status 5 or 6 its text overwrites
        // any void, transfer or combine remark. Without a refund reason, voidText is made visible
        // with empty text and the total row is still hidden.
        if (o.getCustomerOrderStatus() == 5||
                o.getCustomerOrderStatus() == 6){
            String refundNote="";
            if(!TextUtils.isEmpty(o.getRefundReason())){
                refundNote=context.getString(R.string.lbRefund)+ ": " + o.getRefundReason();
            }
            voidText.setVisibility(View.VISIBLE);
            voidText.setText(refundNote);
            findViewById(R.id.layoutTotal).setVisibility(View.GONE);
        }
    }

    /**
     * Adds one inflated row per payment after clearing the container. The change sub-row appears
     * only when that payment's change amount is nonzero; for example, paid 20.00 with change 4.50
     * shows both lines, and change 0 shows just the paid line.
     */
    private void fillPayments() {
        paymentsLayout.removeAllViews();
        for (OrderPayment op : orderPayments) {
            View view = inflater.inflate(R.layout.inflate_receipt_payment, null);
            TextView valNameTv = (TextView) view.findViewById(R.id.valName);
            TextView valAmountTv = (TextView) view.findViewById(R.id.valAmount);
            TextView valChangeNameTv = (TextView) view.findViewById(R.id.valChangeName);
            TextView valChangeAmountTv = (TextView) view.findViewById(R.id.valChangeAmount);
            LinearLayout changeLayout = (LinearLayout) view.findViewById(R.id.layoutChange);

            valNameTv.setText(op.getPaymentMethodName() + ":");
            valAmountTv.setText(currencyFormat.format(op.getPaidAmt()));
            if (op.getChangeAmt() != 0) {
                changeLayout.setVisibility(View.VISIBLE);
                valChangeNameTv.setText(context.getString(R.string.lbChangeM));
                valChangeAmountTv.setText(currencyFormat.format(op.getChangeAmt()));
            } else {
                changeLayout.setVisibility(View.GONE);
            }
            paymentsLayout.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        // confirmDelete only shows the confirm dialog and returns, so this detail dialog is
        // dismissed at once. The deletion itself runs later, from the confirm callback.
        if (view.getId() == R.id.btnDelete) {
            confirmDelete();
            dismiss();
        }
    }
}
