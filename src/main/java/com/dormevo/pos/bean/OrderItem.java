/*
 * Holds one order line: item ids, names, course, quantity, unit price, discount data, per-line tax
 * flags, a status code and its modifiers. No totals are computed here; callers combine qty, price,
 * discounts and modifier prices themselves. Like Order, the line parcels itself as one
 * Java-serialized value, and clone copies each modifier so a cloned line can be edited without
 * touching its source.
 */
package com.dormevo.pos.bean;

import java.util.ArrayList;
import java.util.List;

/** A line of an order. Status 1 is void, 2 hold, 6 fire, 7 unhold. */
public class OrderItem implements Cloneable, java.io.Serializable, android.os.Parcelable {

    private long id;
    private long orderId;
    private long itemId;
    private String kitchenBarcode;

    private String itemName;
    private String kitchenItemName;
    private String courseName;
    private String remark;
    private String cancelReason;
    private String discountName;
    /**
     * A double, so fractional quantities such as 1.5 are kept as given; no check rejects zero or
     * negative values.
     */
    private double qty;
    /**
     * The unit price as set; discountAmt is kept beside it and is never subtracted here.
     */
    private double price;
    private double discountAmt;
    private long categoryId;
    private int sequence;
    private int status;
    /**
     * Starts empty and has no setter, so this class never makes it null; modifiers are added
     * through getOrderModifiers, which returns this live list.
     */
    private List<OrderModifier> orderModifiers = new ArrayList<>();
    private boolean gift;
    private String discountableName;
    private double giftRewardPoint;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getKitchenItemName() {
        return kitchenItemName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getDiscountName() {
        return discountName;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /** The promotion the line's price comes from, shown under its name. */
    public String getDiscountableName() {
        return discountableName;
    }

    public void setDiscountableName(String discountableName) {
        this.discountableName = discountableName;
    }

    /** Whether the line is a member gift paid with reward points. */
    public boolean isGift() {
        return gift;
    }

    public double getGiftRewardPoint() {
        return giftRewardPoint;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }

    public void setGiftRewardPoint(double giftRewardPoint) {
        this.giftRewardPoint = giftRewardPoint;
    }

    public double getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(double discountAmt) {
        this.discountAmt = discountAmt;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public int getSequence() {
        return sequence;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores any code without checks. Order.isHasHoldItem counts only 2, so moving a line from 2
     * to 7, or to any other value, stops it counting as held.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<OrderModifier> getOrderModifiers() {
        return orderModifiers;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getKitchenBarcode() {
        return kitchenBarcode;
    }

    public void setKitchenBarcode(String kitchenBarcode) {
        this.kitchenBarcode = kitchenBarcode;
    }

    public void setKitchenItemName(String kitchenItemName) {
        this.kitchenItemName = kitchenItemName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Each is stored as a single string; this class never splits or checks it.
     */
    private String modifierGroupIds;
    private String printerIds;
    private String orderTime;
    private String currentOrderTime;
    /**
     * discountType and discountPercentage are stored beside discountAmt; setting either does not
     * recompute discountAmt.
     */
    private int discountType;
    private double discountPercentage;
    private double remainingQty;
    /**
     * Starts true, so a new line accepts discounts until setDiscountable(false) is called.
     */
    private boolean discountable = true;
    /** 1 when the item's tax 1 (2, 3) of the company applies to the line. */
    private int tax1Id;
    private int tax2Id;
    private int tax3Id;

    public String getModifierGroupIds() {
        return modifierGroupIds;
    }

    public void setModifierGroupIds(String modifierGroupIds) {
        this.modifierGroupIds = modifierGroupIds;
    }

    public String getPrinterIds() {
        return printerIds;
    }

    public void setPrinterIds(String printerIds) {
        this.printerIds = printerIds;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setCurrentOrderTime(String currentOrderTime) {
        this.currentOrderTime = currentOrderTime;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setRemainingQty(double remainingQty) {
        this.remainingQty = remainingQty;
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public void setDiscountable(boolean discountable) {
        this.discountable = discountable;
    }

    public int getTax1Id() {
        return tax1Id;
    }

    public void setTax1Id(int tax1Id) {
        this.tax1Id = tax1Id;
    }

    public int getTax2Id() {
        return tax2Id;
    }

    public void setTax2Id(int tax2Id) {
        this.tax2Id = tax2Id;
    }

    public int getTax3Id() {
        return tax3Id;
    }

    public void setTax3Id(int tax3Id) {
        this.tax3Id = tax3Id;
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
     * Android finds this field by the name CREATOR when it rebuilds lines from a Parcel.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(android.os.Parcel in) {
            // The cast assumes the next parcel value is a serialized OrderItem written by
            // writeToParcel; anything else throws ClassCastException.
            return (OrderItem) in.readSerializable();
        }

        @Override
        public OrderItem[] newArray(int size) {
            // Returns an array of nulls for Parcel to fill.
            return new OrderItem[size];
        }
    };

    /** A copy with copies of its modifiers. */
    @Override
    public OrderItem clone() {
        try {
            // super.clone copies the primitives and shares the immutable strings, so only the
            // modifier list needs replacing to make the copy independent.
            OrderItem copy = (OrderItem) super.clone();
            copy.orderModifiers = new ArrayList<>();
            // Each modifier is cloned in order, so changing a copied modifier's price or quantity
            // leaves the original line's modifier unchanged.
            for (OrderModifier modifier : orderModifiers) {
                copy.orderModifiers.add(modifier.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // OrderItem implements Cloneable, so super.clone cannot throw here.
            throw new AssertionError(e);
        }
    }


}
