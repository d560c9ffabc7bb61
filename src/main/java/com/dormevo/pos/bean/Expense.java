/*
 * Holds one recorded expense with no logic. Its category and item are kept as names, not ids, so
 * nothing here links it to ExpenseCategory or ExpenseItem objects, and time is kept as text.
 */
package com.dormevo.pos.bean;

public class Expense {

    private long id;
    /**
     * A double amount, with no rounding or sign checks here.
     */
    private double amount;
    private String note;
    /**
     * Mirrors the flag of the same name on ExpenseItem.
     */
    private boolean payInOut;
    private String categoryName;
    private String itemName;
    private String time;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPayInOut() {
        return payInOut;
    }

    public void setPayInOut(boolean payInOut) {
        this.payInOut = payInOut;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
