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
    private double qty;
    private double price;
    private double discountAmt;
    private long categoryId;
    private int sequence;
    private int status;
    private List<OrderModifier> orderModifiers = new ArrayList<>();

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(android.os.Parcel in) {
            return (OrderItem) in.readSerializable();
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    /** A copy with copies of its modifiers. */
    @Override
    public OrderItem clone() {
        try {
            OrderItem copy = (OrderItem) super.clone();
            copy.orderModifiers = new ArrayList<>();
            for (OrderModifier modifier : orderModifiers) {
                copy.orderModifiers.add(modifier.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private boolean gift;

    public boolean isGift() {
        return gift;
    }
}
