/*
 * Holds one purchase date as a plain string; nothing here parses or checks it.
 */
package com.dormevo.pos.bean;

public class InventoryPurchase {

    private String purchaseDate;

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }
}
