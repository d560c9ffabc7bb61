/*
 * Describes one discount: a reason, an amount and a percentage flag that says how the amount is to
 * be read. The class only stores these and computes nothing.
 */
package com.dormevo.pos.bean;

public class Discount {

    private long id;
    private String reason;
    private double amount;
    private boolean percentage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }
}
