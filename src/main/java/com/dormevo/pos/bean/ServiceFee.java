/*
 * Holds a surcharge whose name is fixed at construction. Amount and mode can be changed and start
 * at 0.0 and false.
 */
package com.dormevo.pos.bean;

/** A surcharge: a percentage of the subtotal or a fixed amount. */
public class ServiceFee {

    private String name;
    /**
     * Read according to the percentage flag: 10 means ten percent of the subtotal when it is true,
     * or a fixed 10 when it is false.
     */
    private double amount;
    private boolean percentage;

    public ServiceFee(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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
