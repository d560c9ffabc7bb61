/*
 * Gathers everything about one order as plain fields: ids, stored money amounts, three tax slots,
 * names, times, status codes, and lists of lines, payments and gift card logs. Nothing here
 * computes totals; callers set subTotal, the taxes, rounding and amount, and only getCustomerPhone
 * and isHasHoldItem derive a value. An Order moves between Android components by writing itself
 * into a Parcel as one Serializable object, so every object it references must be serializable
 * too. clone gives a copy whose lines can be edited alone, while its payments and gift card logs
 * are shared with the original.
 */
package com.dormevo.pos.bean;

import java.util.ArrayList;
import java.util.List;

/** An order: its lines, payments, totals and the people and places it belongs to. */
public class Order implements Cloneable, java.io.Serializable, android.os.Parcelable {

    private long id;
    private long tableId;
    private long receiptPrinterId;
    /**
     * Both percentages are stored apart from serviceAmt and discountAmt; setting a percentage does
     * not recompute either amount.
     */
    private double servicePercentage;
    private double discountPercentage;
    private String scanValue;

    private String cancelPerson;
    /**
     * Stored as set; no code in this class keeps amount in step with subTotal, discountAmt,
     * serviceAmt, the tax amounts or rounding, so callers must update them together.
     */
    private double amount;
    private double subTotal;
    private double discountAmt;
    private double serviceAmt;
    private double deliveryFee;
    private double tax1Amt;
    private double tax2Amt;
    private double tax3Amt;
    private double tax1TotalAmt;
    private double tax2TotalAmt;
    private double tax3TotalAmt;
    private double rounding;
    private double minimumCharge;
    private double gratuityAmount;
    private String discountReason;
    private String serviceFeeName;
    private String tax1Name;
    private String tax2Name;
    private String tax3Name;
    private String gratuityName;
    private String gratuityNote;
    private String customerName;
    private String refundTime;
    private int customerOrderStatus;
    private long customerId;
    /**
     * Has no initializer, unlike the lists, so a new Order returns null here until a map is set.
     */
    private java.util.Map<String, InventoryDishRecipe> inventoryDishRecipeMap;
    private String invoiceNum;
    private String orderNum;
    private String cancelReason;
    private String refundReason;
    private String remark;
    private String tableName;
    private String waiterName;
    private String endTime;
    private String orderTime;
    private String receiptNote;
    private String kitchenBarcode;
    private String kitchenRemark;
    private String deliveryArriveDate;
    private String deliveryArriveTime;
    /**
     * orderType and status are int codes stored without range checks; their setters accept any
     * value.
     */
    private int orderType;
    private int status;
    /**
     * Stored as given; zero or a negative count is not rejected.
     */
    private int personNum;
    private int orderCount;
    private boolean printReceipt;
    /**
     * Independent of customerName and customerId; setting one of them does not update the others.
     */
    private Customer customer;
    /**
     * The lists start empty, not null. isHasHoldItem iterates orderItems, and clone iterates or
     * copies all four lists without checks, so their setters must not be given null.
     */
    private List<OrderItem> orderItems = new ArrayList<>();
    private List<OrderPayment> orderPayments = new ArrayList<>();
    private List<GiftCardLog> giftCardLogs = new ArrayList<>();
    private int goActivityNumber;
    /**
     * Has no setter; callers fill it through getOrderingItems, which hands out this live list.
     * clone gives the copy a new list holding the same OrderItem objects, so unlike orderItems, an
     * edit to one of these lines shows in both orders.
     */
    private List<OrderItem> orderingItems = new ArrayList<>();

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(double discountAmt) {
        this.discountAmt = discountAmt;
    }

    public double getServiceAmt() {
        return serviceAmt;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public double getTax1Amt() {
        return tax1Amt;
    }

    public double getTax2Amt() {
        return tax2Amt;
    }

    public double getTax3Amt() {
        return tax3Amt;
    }

    public double getTax1TotalAmt() {
        return tax1TotalAmt;
    }

    public double getTax2TotalAmt() {
        return tax2TotalAmt;
    }

    public double getTax3TotalAmt() {
        return tax3TotalAmt;
    }

    public double getRounding() {
        return rounding;
    }

    public double getMinimumCharge() {
        return minimumCharge;
    }

    public double getGratuityAmount() {
        return gratuityAmount;
    }

    public String getDiscountReason() {
        return discountReason;
    }

    public String getServiceFeeName() {
        return serviceFeeName;
    }

    public String getTax1Name() {
        return tax1Name;
    }

    public String getTax2Name() {
        return tax2Name;
    }

    public String getTax3Name() {
        return tax3Name;
    }

    public String getGratuityName() {
        return gratuityName;
    }

    public String getGratuityNote() {
        return gratuityNote;
    }

    public String getCustomerName() {
        return customerName;
    }

    /** The phone of the order's customer, or null. */
    public String getCustomerPhone() {
        // Reads only the customer object, so an order with customerName set but no Customer still
        // returns null.
        return customer == null ? null : customer.getTel();
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /** Where a customer-app order stands: 0 received, 1 accepted, 2 refused; 4 to 6 refunded. */
    public int getCustomerOrderStatus() {
        return customerOrderStatus;
    }

    public void setCustomerOrderStatus(int customerOrderStatus) {
        this.customerOrderStatus = customerOrderStatus;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public void setReceiptNote(String receiptNote) {
        this.receiptNote = receiptNote;
    }

    public void setDeliveryArriveTime(String deliveryArriveTime) {
        this.deliveryArriveTime = deliveryArriveTime;
    }

    public long getCustomerId() {
        return customerId;
    }

    /**
     * Does not look up or replace customer, so the id and the Customer object can disagree.
     */
    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    /** The stock the order's lines lack, by item name; null or empty when none is short. */
    public java.util.Map<String, InventoryDishRecipe> getInventoryDishRecipeMap() {
        return inventoryDishRecipeMap;
    }

    public void setInventoryDishRecipeMap(java.util.Map<String, InventoryDishRecipe> inventoryDishRecipeMap) {
        this.inventoryDishRecipeMap = inventoryDishRecipeMap;
    }

    public void setTax1Name(String tax1Name) {
        this.tax1Name = tax1Name;
    }

    public void setTax2Name(String tax2Name) {
        this.tax2Name = tax2Name;
    }

    public void setTax3Name(String tax3Name) {
        this.tax3Name = tax3Name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCancelPerson() {
        return cancelPerson;
    }

    public void setCancelPerson(String cancelPerson) {
        this.cancelPerson = cancelPerson;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public void setWaiterName(String waiterName) {
        this.waiterName = waiterName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getReceiptNote() {
        return receiptNote;
    }

    public String getKitchenBarcode() {
        return kitchenBarcode;
    }

    public String getKitchenRemark() {
        return kitchenRemark;
    }

    public String getDeliveryArriveDate() {
        return deliveryArriveDate;
    }

    public String getDeliveryArriveTime() {
        return deliveryArriveTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public boolean isPrintReceipt() {
        return printReceipt;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Returns the live list, not a copy, so adding or removing lines through it changes this order
     * at once.
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Also the live list; the same holds for getGiftCardLogs.
     */
    public List<OrderPayment> getOrderPayments() {
        return orderPayments;
    }

    public List<GiftCardLog> getGiftCardLogs() {
        return giftCardLogs;
    }



    public long getTableId() {
        return tableId;
    }

    /**
     * Does not change tableName; the id and the name are set separately and can disagree.
     */
    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setReceiptPrinterId(long receiptPrinterId) {
        this.receiptPrinterId = receiptPrinterId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setServiceAmt(double serviceAmt) {
        this.serviceAmt = serviceAmt;
    }

    public double getServicePercentage() {
        return servicePercentage;
    }

    public void setServicePercentage(double servicePercentage) {
        this.servicePercentage = servicePercentage;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setTax1Amt(double tax1Amt) {
        this.tax1Amt = tax1Amt;
    }

    public String getScanValue() {
        return scanValue;
    }

    public void setScanValue(String scanValue) {
        this.scanValue = scanValue;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in this order; passing
     * null makes isHasHoldItem and clone throw NullPointerException.
     */
    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    /** Whether a line is held back from the kitchen (status 2). */
    public boolean isHasHoldItem() {
        // Scans lines in list order and returns at the first one with status 2; an empty list
        // gives false. For statuses 1, 6, 2 it returns true on the third line, while statuses 7
        // and 1 give false, since a line set to 7 is no longer held.
        for (OrderItem item : orderItems) {
            if (item.getStatus() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * processFee and cashDiscount have no setters in this class, so a new Order reports 0.0 for
     * both; clone and deserialization carry over whatever value the source held.
     */
    private double processFee;
    private double cashDiscount;
    /** Recipe ingredients short in stock for the lines sent, by name. */

    public double getProcessFee() {
        return processFee;
    }

    public double getCashDiscount() {
        return cashDiscount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Orders from a
     * Parcel, so it must keep that name and those modifiers.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(android.os.Parcel in) {
            // The cast assumes the next value in the parcel is a serialized Order written by
            // writeToParcel; anything else fails with ClassCastException.
            return (Order) in.readSerializable();
        }

        @Override
        public Order[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when reading
            // Order arrays.
            return new Order[size];
        }
    };

    /** A copy with copies of its lines and lists of its own, so the copy can be changed alone. */
    @Override
    public Order clone() {
        try {
            // super.clone copies every field as is, so the copy shares customer,
            // inventoryDishRecipeMap and all strings with the original; strings are immutable, but
            // a change made inside the Customer or the map shows in both orders.
            Order copy = (Order) super.clone();
            // orderItems gets a new list of cloned lines, so quantities, prices and modifiers
            // edited on the copy leave the original's lines untouched.
            copy.orderItems = new ArrayList<>();
            for (OrderItem item : orderItems) {
                copy.orderItems.add(item.clone());
            }
            // These three lists are new, so adding or removing entries is independent, but the
            // entries themselves are the same objects in both orders.
            copy.orderingItems = new ArrayList<>(orderingItems);
            copy.orderPayments = new ArrayList<>(orderPayments);
            copy.giftCardLogs = new ArrayList<>(giftCardLogs);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Order implements Cloneable, so super.clone cannot throw here.
            throw new AssertionError(e);
        }
    }


    public void setTax2Amt(double tax2Amt) {
        this.tax2Amt = tax2Amt;
    }

    public void setTax3Amt(double tax3Amt) {
        this.tax3Amt = tax3Amt;
    }

    public void setTax1TotalAmt(double tax1TotalAmt) {
        this.tax1TotalAmt = tax1TotalAmt;
    }

    public void setTax2TotalAmt(double tax2TotalAmt) {
        this.tax2TotalAmt = tax2TotalAmt;
    }

    public void setTax3TotalAmt(double tax3TotalAmt) {
        this.tax3TotalAmt = tax3TotalAmt;
    }


    public void setOrderPayments(List<OrderPayment> orderPayments) {
        this.orderPayments = orderPayments;
    }

    private String cashierName;
    private String logEvent;
    /**
     * minimumChargeSet and minimumChargeType are stored beside minimumCharge; nothing in this
     * class derives one from the others.
     */
    private double minimumChargeSet;
    private int minimumChargeType;
    private String invoiceCustomerId;
    private String invoiceCustomerToolId;
    private int taxStatus;
    /**
     * Stored apart from gratuityAmount; changing the percentage does not recompute the amount.
     */
    private double gratuityPercentage;
    private boolean partialPayment;
    private boolean openDrawer;

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getLogEvent() {
        return logEvent;
    }

    public void setLogEvent(String logEvent) {
        this.logEvent = logEvent;
    }

    public int getGoActivityNumber() {
        return goActivityNumber;
    }

    public void setGoActivityNumber(int goActivityNumber) {
        this.goActivityNumber = goActivityNumber;
    }

    public double getMinimumChargeSet() {
        return minimumChargeSet;
    }

    public void setMinimumChargeSet(double minimumChargeSet) {
        this.minimumChargeSet = minimumChargeSet;
    }

    public int getMinimumChargeType() {
        return minimumChargeType;
    }

    public void setMinimumChargeType(int minimumChargeType) {
        this.minimumChargeType = minimumChargeType;
    }

    public String getInvoiceCustomerId() {
        return invoiceCustomerId;
    }

    public void setInvoiceCustomerId(String invoiceCustomerId) {
        this.invoiceCustomerId = invoiceCustomerId;
    }

    public String getInvoiceCustomerToolId() {
        return invoiceCustomerToolId;
    }

    public void setInvoiceCustomerToolId(String invoiceCustomerToolId) {
        this.invoiceCustomerToolId = invoiceCustomerToolId;
    }

    public int getTaxStatus() {
        return taxStatus;
    }

    public void setTaxStatus(int taxStatus) {
        this.taxStatus = taxStatus;
    }

    public double getGratuityPercentage() {
        return gratuityPercentage;
    }

    public void setGratuityPercentage(double gratuityPercentage) {
        this.gratuityPercentage = gratuityPercentage;
    }

    public boolean isPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

    public boolean isOpenDrawer() {
        return openDrawer;
    }

    public void setOpenDrawer(boolean openDrawer) {
        this.openDrawer = openDrawer;
    }

    public void setMinimumCharge(double minimumCharge) {
        this.minimumCharge = minimumCharge;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public void setGratuityName(String gratuityName) {
        this.gratuityName = gratuityName;
    }

    public void setGratuityNote(String gratuityNote) {
        this.gratuityNote = gratuityNote;
    }

    public void setGratuityAmount(double gratuityAmount) {
        this.gratuityAmount = gratuityAmount;
    }

    public void setDiscountReason(String discountReason) {
        this.discountReason = discountReason;
    }

    public void setServiceFeeName(String serviceFeeName) {
        this.serviceFeeName = serviceFeeName;
    }

    public void setPrintReceipt(boolean printReceipt) {
        this.printReceipt = printReceipt;
    }

    public void setGiftCardLogs(List<GiftCardLog> giftCardLogs) {
        this.giftCardLogs = giftCardLogs;
    }

    public void setRounding(double rounding) {
        this.rounding = rounding;
    }

    public void setDeliveryArriveDate(String deliveryArriveDate) {
        this.deliveryArriveDate = deliveryArriveDate;
    }

    /** Lines not yet sent. */
    public List<OrderItem> getOrderingItems() {
        return orderingItems;
    }
}
