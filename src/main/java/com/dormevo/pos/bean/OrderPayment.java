/*
 * Records one payment against an order, with its method name and type, card last four digits, gift
 * card id, gratuity, cashier and time. It is Serializable only and travels inside an Order's
 * serialized form. Order.clone shares these objects between copies, so a change to one payment
 * shows in both orders.
 */
package com.dormevo.pos.bean;

/** A payment of an order: the amount applied, the amount tendered and the change given. */
public class OrderPayment implements java.io.Serializable {

    private String paymentMethodName;
    private String gratuityName;
    private String gratuityNote;
    /**
     * This class has no setter for it, so a new payment returns null here.
     */
    private String acntLast4;
    private double amount;
    /**
     * Nothing here ties amount, paidAmt and changeAmt together, so callers must keep them
     * consistent. When tendered minus change equals the applied amount, 20.00 tendered with 1.50
     * change goes with 18.50 applied.
     */
    private double paidAmt;
    private double changeAmt;
    private double gratuityAmount;

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getGratuityName() {
        return gratuityName;
    }

    public String getGratuityNote() {
        return gratuityNote;
    }

    public String getAcntLast4() {
        return acntLast4;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPaidAmt() {
        return paidAmt;
    }

    public void setPaidAmt(double paidAmt) {
        this.paidAmt = paidAmt;
    }

    public double getChangeAmt() {
        return changeAmt;
    }

    public double getGratuityAmount() {
        return gratuityAmount;
    }

    public void setChangeAmt(double changeAmt) {
        this.changeAmt = changeAmt;
    }

    /**
     * Stored apart from gratuityAmount; setting one does not recompute the other.
     */
    private double gratuityPercentage;
    /**
     * 0 on a new payment; this class does not check it against any card.
     */
    private long giftCardId;
    private String cashierName;
    /**
     * Not kept in step with any Order's id; callers set it.
     */
    private long orderId;
    private int paymentMethodType;
    private String paymentTime;

    public double getGratuityPercentage() {
        return gratuityPercentage;
    }

    public void setGratuityPercentage(double gratuityPercentage) {
        this.gratuityPercentage = gratuityPercentage;
    }

    public long getGiftCardId() {
        return giftCardId;
    }

    public void setGiftCardId(long giftCardId) {
        this.giftCardId = giftCardId;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setPaymentMethodType(int paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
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
}
