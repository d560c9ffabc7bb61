/*
 * Shows one pre-order as a receipt-style screen and lets the user delete it, send it or open it
 * for editing. The host activity is stored in onAttach, the parcelable order is read in onCreate,
 * views are bound in onCreateView, and onActivityCreated reads tax settings before drawing the
 * header, totals and item rows, or an empty view when there is no order. Delete and send go
 * through the activity's OrderService. onServiceResult handles a status map, stores the returned
 * order, and submits through the activity, first warning about short stock when the order reports
 * any. The order field is shared by the lifecycle methods, the click handler and the service
 * callback.
 */
package com.dormevo.ixvovex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ixvovex.dialog.OptionDialog;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.InventoryDishRecipe;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.ixvovex.CustomerAppPreOrderActivity;
import com.dormevo.ixvovex.server.R;

import dates.DateFormatter;
import util.NumberFormatter;
import service.OrderService;
import helper.ActivityNavigator;
import util.ReceiptPrinter;
import dialog.ErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreOrderDetailFragment extends BaseOpOrderPaymentFragment{

    private View rootView;
    private LinearLayout tableLayout;
    private LinearLayout customerLayout;
    private LinearLayout minimumChargeLayout;
    private LinearLayout staffLayout;
    private TextView waiterText;
    private TextView invoiceNumText;
    private TextView orderTimeText;
    private TextView tableText;
    private TextView noteText;
    private TextView customerText;
    private TextView taxNumText;
    private TextView otherTableText;
    private TextView minimumChargeText;
    private TextView subTotalText;
    private TextView tax1NameText;
    private TextView tax2NameText;
    private TextView tax3NameText;
    private TextView tax1AmountText;
    private TextView tax2AmountText;
    private TextView tax3AmountText;
    private TextView serviceFeeText;
    private TextView deliveryFeeText;
    private TextView roundingText;
    private TextView discountText;
    private TextView discountReasonText;
    private TextView serviceFeeNameText;
    private TextView totalText;
    private TextView tax1ExcludeNameText;
    private TextView tax2ExcludeNameText;
    private TextView tax3ExcludeNameText;
    private TextView tax1ExcludeAmountText;
    private TextView tax2ExcludeAmountText;
    private TextView tax3ExcludeAmountText;
    private TextView splitText;
    private LinearLayout itemsLayout;
    private Button deleteButton;
    private Button sendButton;
    private Button openButton;
    private LayoutInflater layoutInflater;
    /**
     * Null when no "bundleOrder" argument was given. Status "1" in onServiceResult replaces it,
     * and every button action checks it for null first.
     */
    private Order order;

    /**
     * Read in onActivityCreated. It decides whether each nonzero tax appears as an added line
     * (layoutTax1..3) or as an included-tax line (layoutTax1..3Exclude). It also decides whether
     * tax amounts alone are enough to show the subtotal.
     */
    private boolean itemPriceIncludeTax;
    /**
     * The layoutTaxNum row is shown only when this is non-empty.
     */
    private String taxNumber;

    private OrderService orderService;
    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws ClassCastException
     * there.
     */
    private CustomerAppPreOrderActivity activity;

    /**
     * Rebuilds itemsLayout with one receipt row per order item and nested rows for its modifiers.
     * Because the layout is cleared first, calling this again redraws the list rather than
     * appending to it. getOrderItems must not return null, since the for-each would throw.
     */
    private void addOrderItemViews(Order order) {
        // clear previous views to make sure no duplicated data
        itemsLayout.removeAllViews();
        List<OrderItem> orderItems = order.getOrderItems();
        for (OrderItem orderItem : orderItems) {
            // Inflated without attaching. The row is added to itemsLayout only after it is filled,
            // at the end of the loop.
            View itemView = layoutInflater.inflate(R.layout.adapter_dialog_receipt_item, itemsLayout, false);
            TextView nameText = (TextView) itemView.findViewById(R.id.valName);
            TextView qtyText = (TextView) itemView.findViewById(R.id.valNum);
            TextView priceText = (TextView) itemView.findViewById(R.id.valPrice);
            TextView txtDiscount = (TextView) itemView.findViewById(R.id.valRemark);
            LinearLayout layoutModifier = (LinearLayout) itemView.findViewById(R.id.layoutModifier);
            // Quantity is a double, so fractional quantities are formatted by
            // NumberFormatter.formatInput. The line price is unit price times quantity.
            double itemQty = orderItem.getQty();

            String name = null, priceValue = null;
            nameText.setSingleLine(false);
            // status 1 marks a voided item
            if (orderItem.getStatus() == 1) {
                // A voided item gets a second line with the void label, plus ":" and the reason
                // when one exists. Its price shows "-", so no amount appears for it.
                if (TextUtils.isEmpty(orderItem.getCancelReason())) {
                    name = orderItem.getItemName() + "\n" + getString(R.string.lbVoid);
                } else {
                    name = orderItem.getItemName() + "\n" + getString(R.string.lbVoid) + ":" + orderItem.getCancelReason();
                }
                priceValue = "-";
            }else{
                name = orderItem.getItemName();
                // A non-empty discountable name is added as a second line under the item name.
                if(!TextUtils.isEmpty(orderItem.getDiscountableName())){
                    name += "\n"+ orderItem.getDiscountableName();
                }
                // For example, price 2.5 and qty 3 pass 7.5 to currencyFormatter.
                priceValue = currencyFormatter.format(orderItem.getPrice() * itemQty);
            }
            nameText.setText(name);
            qtyText.setText(NumberFormatter.formatInput(itemQty));
            priceText.setText(priceValue);
            // The discount row appears only for items that are not voided and have a nonzero
            // discount. The per-unit discount is multiplied by qty: discount 0.5 and qty 2 give
            // the name followed by "(-" and the formatted 1.0.
            if (orderItem.getDiscountAmt() != 0 && orderItem.getStatus() != 1) {
                txtDiscount.setText(orderItem.getDiscountName() + " (-" + currencyFormatter.format(orderItem.getDiscountAmt() * itemQty) + ")");
                txtDiscount.setVisibility(View.VISIBLE);
            } else {
                txtDiscount.setVisibility(View.GONE);
            }

            List<OrderModifier> modifiers = orderItem.getOrderModifiers();
            if (modifiers != null && !modifiers.isEmpty()) {
                for (OrderModifier orderModifier : modifiers) {
                    View orderModifierView = layoutInflater.inflate(R.layout.adapter_dialog_receipt_modifier, null, false);
                    TextView modifierName = (TextView) orderModifierView.findViewById(R.id.valName);
                    TextView modifierQtyText = (TextView) orderModifierView.findViewById(R.id.valNum);
                    TextView modifierPriceText = (TextView) orderModifierView.findViewById(R.id.valPrice);
                    String symbol = "-";
                    // Modifier type 1 prefixes the quantity with "+". Every other type gets "-".
                    if (orderModifier.getType() == 1) {
                        symbol = "+";
                    }
                    String modifierPriceValue = null;
                    // A voided parent item also hides its modifier prices. Otherwise a modifier's
                    // price is its own price times its own qty and is not multiplied by the item's
                    // qty: price 1.0 and qty 2 give 2.0 even when the item qty is 3.
                    if (orderItem.getStatus() == 1) {
                        modifierPriceValue = "-";
                    } else {
                        modifierPriceValue = currencyFormatter.format(orderModifier.getPrice() * orderModifier.getQty());
                    }

                    modifierName.setText(orderModifier.getModifierName());
                    modifierQtyText.setText(symbol + NumberFormatter.formatInput(orderModifier.getQty()));
                    modifierPriceText.setText(modifierPriceValue);
                    layoutModifier.addView(orderModifierView);
                }
            }

            itemsLayout.addView(itemView);
        }
    }

    /**
     * Both outcomes of status "1" end here, with or without the stock warning, so the order is
     * always submitted through the activity.
     */
    private void submitAfterWarning() {
        activity.submitOrder();
    }

    /**
     * Builds one line per short ingredient: the map key, then "(" with the quantity formatted by
     * NumberFormatter.format with 2 as its second argument, a space, the unit and ") \n". The
     * warning text is appended after all of them.
     */
    private void showInsufficientStockDialog(Map<String, InventoryDishRecipe> inventoryDishRecipeMap) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry entry : inventoryDishRecipeMap.entrySet()) {
            stringBuilder.append(entry.getKey()).append("(").append(NumberFormatter.format(((InventoryDishRecipe) entry.getValue()).getQty(), 2)).append(" ").append(((InventoryDishRecipe) entry.getValue()).getUnit()).append(") \n");
        }
        ErrorDialog dialog = new ErrorDialog(activity);
        // Marked non-cancelable. The confirm listener is the path that goes on to submitOrder.
        dialog.setCancelable(false);
        dialog.setMessage(stringBuilder + getString(R.string.msgWarnQty));
        dialog.setConfirmListener(new ErrorDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                PreOrderDetailFragment.this.submitAfterWarning();
            }
        });
        dialog.show();
    }

    /**
     * Fills the header and totals, and also changes the order. Customer id and name are copied
     * from the attached Customer, and the end time is overwritten with the order time.
     * ReceiptPrinter.printOrder receives the order before those changes.
     */
    private void showOrderDetails(Order order){
        Customer customer = order.getCustomer();
        ReceiptPrinter.printOrder(activity, this.appSettings, order);
        if(customer != null) {
            order.setCustomerId(customer.getId());
            order.setCustomerName(customer.getName());
        }
        // Type 4 shows the table name and person count, for example the table name, ", 4 " and the
        // person label. Types 5 and 6 hide the table row and show the takeout or delivery label
        // instead. Any other type leaves these views as the layout defines them.
        switch(order.getOrderType()) {
            case 4:
                this.tableText.setText(order.getTableName() + ", " + order.getPersonNum() + " " + this.getString(R.string.lbPersonNum));
                this.otherTableText.setVisibility(View.GONE);
                break;
            case 5:
                this.tableLayout.setVisibility(View.GONE);
                this.otherTableText.setVisibility(View.VISIBLE);
                this.otherTableText.setText(this.getString(R.string.lbTakeout));
                break;
            case 6:
                this.tableLayout.setVisibility(View.GONE);
                this.otherTableText.setVisibility(View.VISIBLE);
                this.otherTableText.setText(this.getString(R.string.lbDelivery));
        }

        // With no waiter name, the whole staff row is hidden rather than left blank.
        if(!TextUtils.isEmpty(order.getWaiterName())) {
            this.waiterText.setText(order.getWaiterName());
        } else {
            this.staffLayout.setVisibility(View.GONE);
        }

        // Concatenating with "" makes the value a String, so the CharSequence overload of setText
        // is used.
        this.invoiceNumText.setText("" + order.getInvoiceNum());
        // The invoice number row is hidden only when the setting is on and the order type is 1.
        if(this.appSettings.isHideOrderInfo() && order.getOrderType() == 1) {
            this.rootView.findViewById(R.id.llInvoiceNum).setVisibility(View.GONE);
        }

        // The time shown is the order time, copied into endTime before formatting with the
        // inherited date and time formats.
        order.setEndTime(order.getOrderTime());
        this.orderTimeText.setText(DateFormatter.format(order.getEndTime(), this.dateFormat, this.timeFormat));
        if(!TextUtils.isEmpty(this.taxNumber)) {
            this.rootView.findViewById(R.id.layoutTaxNum).setVisibility(View.VISIBLE);
            this.taxNumText.setText(this.taxNumber);
        } else {
            this.rootView.findViewById(R.id.layoutTaxNum).setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(order.getCustomerName())) {
            this.customerLayout.setVisibility(View.VISIBLE);
            this.customerText.setText(order.getCustomerName());
        } else {
            this.customerLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(order.getReceiptNote())) {
            this.rootView.findViewById(R.id.layoutNote).setVisibility(View.VISIBLE);
            this.noteText.setText(order.getReceiptNote());
        } else {
            this.rootView.findViewById(R.id.layoutNote).setVisibility(View.GONE);
        }

        // The minimum-charge row is hidden only when the charge is exactly 0. Its text is set
        // either way.
        minimumChargeLayout.setVisibility(order.getMinimumCharge() == 0.0D ? View.GONE : View.VISIBLE);
        minimumChargeText.setText(currencyFormatter.format(order.getMinimumCharge()));
        this.totalText.setText(currencyFormatter.format(order.getAmount()));
        this.splitText.setVisibility(View.GONE);
        // The subtotal is hidden when nothing lies between it and the total: no discount, service
        // fee, delivery fee or rounding, and taxes are either included in item prices or all zero.
        // For example, an order whose only adjustment is a tax1 amount, with tax not included,
        // still shows the subtotal.
        if(order.getDiscountAmt() == 0.0D && order.getServiceAmt() == 0.0D && order.getDeliveryFee() == 0.0D && order.getRounding() == 0.0D && (this.itemPriceIncludeTax || order.getTax1Amt() == 0.0D && order.getTax2Amt() == 0.0D && order.getTax3Amt() == 0.0D)) {
            this.rootView.findViewById(R.id.layoutSubTotal).setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.layoutSubTotal).setVisibility(View.VISIBLE);
            subTotalText.setText(currencyFormatter.format(order.getSubTotal()));
        }

        // A nonzero minimum charge forces the subtotal to show even if the block above hid it.
        // This block must stay after that one.
        if(order.getMinimumCharge() != 0.0D) {
            this.rootView.findViewById(R.id.layoutSubTotal).setVisibility(View.VISIBLE);
            subTotalText.setText(currencyFormatter.format(order.getSubTotal()));
        }

        if(order.getDiscountAmt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutDiscount).setVisibility(View.VISIBLE);
            // The amount is negated so the discount reads as a deduction. Without a reason, a
            // default discount label is used.
            this.discountText.setText(currencyFormatter.format(-order.getDiscountAmt()));
            if(!TextUtils.isEmpty(order.getDiscountReason())) {
                this.discountReasonText.setText(order.getDiscountReason() + ":");
            } else {
                this.discountReasonText.setText(this.getString(R.string.lbDiscountM));
            }
        } else {
            this.rootView.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }

        // Added-tax lines. Each of tax 1 to 3 is shown only when prices exclude tax and that
        // amount is nonzero, so each nonzero tax appears in exactly one of these rows or the
        // matching included-tax row below.
        if(!this.itemPriceIncludeTax && order.getTax1Amt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutTax1).setVisibility(View.VISIBLE);
            this.tax1NameText.setText(order.getTax1Name() + ":");
            this.tax1AmountText.setText(currencyFormatter.format(order.getTax1Amt()));
        } else {
            this.rootView.findViewById(R.id.layoutTax1).setVisibility(View.GONE);
        }

        if(!this.itemPriceIncludeTax && order.getTax2Amt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutTax2).setVisibility(View.VISIBLE);
            this.tax2NameText.setText(order.getTax2Name() + ":");
            this.tax2AmountText.setText(currencyFormatter.format(order.getTax2Amt()));
        } else {
            this.rootView.findViewById(R.id.layoutTax2).setVisibility(View.GONE);
        }

        if(!this.itemPriceIncludeTax && order.getTax3Amt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutTax3).setVisibility(View.VISIBLE);
            this.tax3NameText.setText(order.getTax3Name() + ":");
            this.tax3AmountText.setText(currencyFormatter.format(order.getTax3Amt()));
        } else {
            this.rootView.findViewById(R.id.layoutTax3).setVisibility(View.GONE);
        }

        // Without a service fee name, the default service-fee label is used.
        if(order.getServiceAmt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutServiceFee).setVisibility(View.VISIBLE);
            serviceFeeText.setText(currencyFormatter.format(order.getServiceAmt()));
            if(!TextUtils.isEmpty(order.getServiceFeeName())) {
                this.serviceFeeNameText.setText(order.getServiceFeeName() + ":");
            } else {
                this.serviceFeeNameText.setText(this.getString(R.string.lbServiceFeeM));
            }
        } else {
            this.rootView.findViewById(R.id.layoutServiceFee).setVisibility(View.GONE);
        }

        if(order.getDeliveryFee() != 0.0D) {
            this.rootView.findViewById(R.id.layoutDeliveryFee).setVisibility(View.VISIBLE);
            deliveryFeeText.setText(currencyFormatter.format(order.getDeliveryFee()));
        } else {
            this.rootView.findViewById(R.id.layoutDeliveryFee).setVisibility(View.GONE);
        }

        // Included-tax lines. The msgReceiptTaxInclude string is used as a format pattern with the
        // tax name as its argument, then ":" is appended.
        if(this.itemPriceIncludeTax && order.getTax1Amt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutTax1Exclude).setVisibility(View.VISIBLE);
            String label = this.getString(R.string.msgReceiptTaxInclude);
            label = String.format(label, new Object[]{order.getTax1Name()});
            this.tax1ExcludeNameText.setText(label + ":");
            this.tax1ExcludeAmountText.setText(currencyFormatter.format(order.getTax1Amt()));
        } else {
            this.rootView.findViewById(R.id.layoutTax1Exclude).setVisibility(View.GONE);
        }

        if(this.itemPriceIncludeTax && order.getTax2Amt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutTax2Exclude).setVisibility(View.VISIBLE);
            String label = this.getString(R.string.msgReceiptTaxInclude);
            label = String.format(label, new Object[]{order.getTax2Name()});
            this.tax2ExcludeNameText.setText(label + ":");
            this.tax2ExcludeAmountText.setText(currencyFormatter.format(order.getTax2Amt()));
        } else {
            this.rootView.findViewById(R.id.layoutTax2Exclude).setVisibility(View.GONE);
        }

        if(this.itemPriceIncludeTax && order.getTax3Amt() != 0.0D) {
            this.rootView.findViewById(R.id.layoutTax3Exclude).setVisibility(View.VISIBLE);
            String label = this.getString(R.string.msgReceiptTaxInclude);
            label = String.format(label, new Object[]{order.getTax3Name()});
            this.tax3ExcludeNameText.setText(label + ":");
            this.tax3ExcludeAmountText.setText(currencyFormatter.format(order.getTax3Amt()));
        } else {
            this.rootView.findViewById(R.id.layoutTax3Exclude).setVisibility(View.GONE);
        }

        if(order.getRounding() != 0.0D) {
            this.rootView.findViewById(R.id.layoutRounding).setVisibility(View.VISIBLE);
            roundingText.setText(currencyFormatter.format(order.getRounding()));
        } else {
            this.rootView.findViewById(R.id.layoutRounding).setVisibility(View.GONE);
        }
    }

    /**
     * Handles the result of a service call, keyed by the status string. "1" stores the returned
     * order and checks stock. "21" lists the keys and values of the returned map in an option
     * dialog. "10" and "11" send the user back to login. "9" reports a server exception. Any other
     * status, including a missing one, shows a generic server error.
     */
    public void onServiceResult(Map<String, Object> result) {
        // The cast throws if the status is present but not a String. A missing status compares
        // unequal to every literal and reaches the final generic error branch.
        String status = (String)result.get("serviceStatus");
        if("1".equals(status)) {
            // The returned order replaces the field, and later button actions use it. The receipt
            // on screen is not redrawn here.
            this.order = (Order)result.get("serviceData");
            // A null or empty recipe map means nothing is short, so the order is submitted without
            // the warning dialog.
            Map<String, InventoryDishRecipe> list = order.getInventoryDishRecipeMap();
            if (list != null && !list.isEmpty()) {
                showInsufficientStockDialog(list);
            } else {
                submitAfterWarning();
            }
        } else if("21".equals(status)) {
            Map error = (Map)result.get("serviceData");
            // The map's keys and values are passed to OptionDialog as two separate lists.
            ArrayList keys = new ArrayList(error.keySet());
            ArrayList values = new ArrayList(error.values());
            (new OptionDialog(this.activity, keys, values)).show();
        } else if("10".equals(status) || "11".equals(status)) {
            // The login screen is started before the toast is shown, using the activity as
            // context.
            ActivityNavigator.navigateToLogin(this.activity);
            Toast.makeText(this.activity, R.string.msgLoginAgain, Toast.LENGTH_LONG).show();
        } else if("9".equals(status)) {
            Toast.makeText(this.activity, R.string.errorServerException, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.activity, R.string.errorServer, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity set in onAttach. The tax settings are read here, before
        // showOrderDetails, because that method uses both of them.
        this.orderService = this.activity.getOrderService();
        this.itemPriceIncludeTax = this.appConfig.isItemPriceIncludeTax();
        this.taxNumber = this.appConfig.getTaxNumber();
        // With an order, the receipt and button areas are shown and the empty view hidden. Without
        // one, the opposite, so no buttons can be pressed.
        if(this.order != null) {
            this.rootView.findViewById(R.id.scrollReceipt).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.scrollButton).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
            this.showOrderDetails(this.order);
            this.addOrderItemViews(this.order);
        } else {
            this.rootView.findViewById(R.id.scrollReceipt).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.scrollButton).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CustomerAppPreOrderActivity)activity;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The three buttons are handled here, and each one
        // shows msgOrderOperation when there is no order.
        super.onClick(v);
        switch(v.getId()) {
            case R.id.btnDelete:
                if(this.order != null) {
                    this.orderService.deleteOrder(this.order);
                } else {
                    Toast.makeText(this.activity, this.getString(R.string.msgOrderOperation), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnOpen:
                if(this.order != null) {
                    ActivityNavigator.startOrderActivity(this.activity, this.order, false);
                } else {
                    Toast.makeText(this.activity, this.getString(R.string.msgOrderOperation), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnSend:
                if(this.order != null) {
                    // The status is set to 0 on the order before it is passed to sendOrder with
                    // false as the second argument.
                    this.order.setStatus(0);
                    this.orderService.sendOrder(this.order, false);
                } else {
                    Toast.makeText(this.activity, this.getString(R.string.msgOrderOperation), Toast.LENGTH_LONG).show();
                }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle, or one with no "bundleOrder" entry, leaves order null, and
        // onActivityCreated then shows the empty view.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            this.order = (Order)bundle.getParcelable("bundleOrder");
        }

        // Depends on onAttach having run first, since it uses the stored activity.
        this.layoutInflater = this.activity.getLayoutInflater();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false. All fields used by showOrderDetails and
        // addOrderItemViews are bound here, before onActivityCreated calls them.
        this.rootView = inflater.inflate(R.layout.fragment_customer_app_pre_order_detail, container, false);
        this.tableLayout = (LinearLayout)this.rootView.findViewById(R.id.layoutTable);
        this.tableText = (TextView)this.rootView.findViewById(R.id.tvTable);
        this.waiterText = (TextView)this.rootView.findViewById(R.id.tvServer);
        this.invoiceNumText = (TextView)this.rootView.findViewById(R.id.tvInvoiceNum);
        this.orderTimeText = (TextView)this.rootView.findViewById(R.id.tvOrderTime);
        this.noteText = (TextView)this.rootView.findViewById(R.id.tvNote);
        this.customerText = (TextView)this.rootView.findViewById(R.id.tvCustomer);
        this.customerLayout = (LinearLayout)this.rootView.findViewById(R.id.layoutCustomer);
        this.taxNumText = (TextView)this.rootView.findViewById(R.id.tvTaxNum);
        this.otherTableText = (TextView)this.rootView.findViewById(R.id.tvOtherTable);
        this.minimumChargeText = (TextView)this.rootView.findViewById(R.id.tvMinimumCharge);
        this.subTotalText = (TextView)this.rootView.findViewById(R.id.tvSubTotal);
        this.tax1NameText = (TextView)this.rootView.findViewById(R.id.tvTax1Name);
        this.tax2NameText = (TextView)this.rootView.findViewById(R.id.tvTax2Name);
        this.tax3NameText = (TextView)this.rootView.findViewById(R.id.tvTax3Name);
        this.tax1AmountText = (TextView)this.rootView.findViewById(R.id.tvTax1Amount);
        this.tax2AmountText = (TextView)this.rootView.findViewById(R.id.tvTax2Amount);
        this.tax3AmountText = (TextView)this.rootView.findViewById(R.id.tvTax3Amount);
        this.serviceFeeText = (TextView)this.rootView.findViewById(R.id.tvServiceFee);
        this.deliveryFeeText = (TextView)this.rootView.findViewById(R.id.tvDeliveryFee);
        this.roundingText = (TextView)this.rootView.findViewById(R.id.tvRounding);
        this.discountText = (TextView)this.rootView.findViewById(R.id.tvDiscount);
        this.discountReasonText = (TextView)this.rootView.findViewById(R.id.tvDiscountReason);
        this.serviceFeeNameText = (TextView)this.rootView.findViewById(R.id.tvServiceFeeName);
        this.totalText = (TextView)this.rootView.findViewById(R.id.tvTotal);
        this.tax1ExcludeNameText = (TextView)this.rootView.findViewById(R.id.tvTax1ExcludeName);
        this.tax1ExcludeAmountText = (TextView)this.rootView.findViewById(R.id.tvTax1ExcludeAmount);
        this.tax2ExcludeNameText = (TextView)this.rootView.findViewById(R.id.tvTax2ExcludeName);
        this.tax2ExcludeAmountText = (TextView)this.rootView.findViewById(R.id.tvTax2ExcludeAmount);
        this.tax3ExcludeNameText = (TextView)this.rootView.findViewById(R.id.tvTax3ExcludeName);
        this.tax3ExcludeAmountText = (TextView)this.rootView.findViewById(R.id.tvTax3ExcludeAmount);
        this.splitText = (TextView)this.rootView.findViewById(R.id.tvSplit);
        this.itemsLayout = (LinearLayout)this.rootView.findViewById(R.id.layoutItems);
        this.minimumChargeLayout = (LinearLayout)this.rootView.findViewById(R.id.layoutMinimumCharge);
        this.staffLayout = (LinearLayout)this.rootView.findViewById(R.id.layoutStaff);
        this.deleteButton = (Button)this.rootView.findViewById(R.id.btnDelete);
        this.sendButton = (Button)this.rootView.findViewById(R.id.btnSend);
        this.openButton = (Button)this.rootView.findViewById(R.id.btnOpen);
        // The fragment itself is the click listener for all three buttons, so every click goes
        // through onClick.
        this.deleteButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.openButton.setOnClickListener(this);
        return this.rootView;
    }

}
