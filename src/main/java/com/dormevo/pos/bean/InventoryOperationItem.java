/*
 * Mutable holder for one operation line, keeping an item name, an InventoryAnalysis object, and
 * the moved and counted amounts as doubles.
 */
package com.dormevo.pos.bean;

/** An item of an inventory operation: its stock before (analysis), the quantity moved and the counted number. */
public class InventoryOperationItem {

    private String itemName;
    /**
     * Null until set; the same instance is stored and returned, so changes made to it through
     * either side are shared.
     */
    private InventoryAnalysis analysis;
    private double quantity;
    /**
     * Defaults to 0.0, so an unset count looks the same as a count of zero.
     */
    private double checkNum;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public InventoryAnalysis getAnalysis() {
        return analysis;
    }

    public void setAnalysis(InventoryAnalysis analysis) {
        this.analysis = analysis;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(double checkNum) {
        this.checkNum = checkNum;
    }
}
