package com.dormevo.pos.bean;

/** The stock of an item. */
public class InventoryAnalysis {

    private double qty;

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }
}
