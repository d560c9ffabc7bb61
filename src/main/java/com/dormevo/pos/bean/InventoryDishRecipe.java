/*
 * Fixed pair of a quantity and its unit. It is set only through the constructor because there are
 * no setters, and being Serializable it can travel in serialized form.
 */
package com.dormevo.pos.bean;

/** A stock an order needs more of than there is: the quantity lacking and its unit. */
public class InventoryDishRecipe implements java.io.Serializable {

    private double qty;
    private String unit;

    public InventoryDishRecipe(double qty, String unit) {
        this.qty = qty;
        this.unit = unit;
    }

    public double getQty() {
        return qty;
    }

    public String getUnit() {
        return unit;
    }
}
