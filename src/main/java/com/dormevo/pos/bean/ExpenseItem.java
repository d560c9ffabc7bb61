/*
 * Holds an expense item with both the id and the name of its category, which are set separately
 * and never kept in step here. toString returns the item name so that list adapters and spinners
 * show it.
 */
package com.dormevo.pos.bean;

/** An expense item of a category; a pay in/out item takes its cash from the drawer. */
public class ExpenseItem {
    private long id;
    private long categoryId;
    private String categoryName;
    private String itemName;
    private boolean payInOut;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getCategoryId() { return categoryId; }
    public void setCategoryId(long categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public boolean isPayInOut() { return payInOut; }
    public void setPayInOut(boolean payInOut) { this.payInOut = payInOut; }

    @Override
    public String toString() {
        return itemName;
    }
}
