package com.dormevo.pos.bean;

/** An ingredient of an item's recipe: the quantity needed in its unit. */
public class InventoryDishRecipe implements java.io.Serializable {

    private double qty;
    private String unit;

    public double getQty() {
        return qty;
    }

    public String getUnit() {
        return unit;
    }
}
