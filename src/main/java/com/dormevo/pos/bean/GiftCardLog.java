/*
 * Holds one gift-card transaction as a Serializable record with no logic. Amount and balance are
 * stored separately, and nothing here derives one from the other.
 */
package com.dormevo.pos.bean;

/** A gift-card transaction; type 1 is a top-up, 5 a withdrawal. */
public class GiftCardLog implements java.io.Serializable {

    /**
     * Only 1 and 5 have a stated meaning, yet the setter accepts any int.
     */
    private int transactionType;
    private double amount;
    private double balance;
    private String note;
    /**
     * Kept as text, in whatever form the setter was given.
     */
    private String transactionTime;

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }
}
