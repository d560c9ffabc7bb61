/*
 * Holds one return date as a plain string, never parsed here.
 */
package com.dormevo.pos.bean;

public class InventoryReturn {

    private String returnDate;

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }
}
