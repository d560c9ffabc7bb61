/*
 * Holds one item's stock figures with no checks; the amount is computed, not stored.
 */
package com.dormevo.pos.bean;

/** The stock of an item: quantity, cost, their amount, its category and location. */
public class InventoryAnalysis {

    private String itemName;
    private double qty;
    private double cost;
    private String category;
    private String location;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    /**
     * Derived on each call as qty times cost, so it has no setter and follows both values: qty 4
     * at cost 2.5 gives 10.0, and a negative qty gives a negative amount.
     */
    public double getAmount() {
        return qty * cost;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
