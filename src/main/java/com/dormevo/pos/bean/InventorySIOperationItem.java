/*
 * Mutable holder for one operation line. It identifies the item by both a long id and a name, and
 * keeps category and location as display strings rather than ids. All doubles start at 0.0, and
 * nothing here relates quantity to stockQty or cost.
 */
package com.dormevo.pos.bean;

/**
 * One item line of a simple-inventory operation: the item (id and name as the item list has
 * them), its stock and cost before, and the entered value (quantity moved, counted, or new cost).
 */
public class InventorySIOperationItem {

    private long itemId;
    private String itemName;
    private String category;
    private String location;
    /**
     * Stored as given; the class never adjusts it when quantity changes.
     */
    private double stockQty;
    private double cost;
    private double quantity;

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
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

    public double getStockQty() {
        return stockQty;
    }

    public void setStockQty(double stockQty) {
        this.stockQty = stockQty;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }
}
