/*
 * Holds one date as a plain string, with no parsing or validation.
 */
package com.dormevo.pos.bean;

public class InventoryCheck {

    private String checkDate;

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }
}
