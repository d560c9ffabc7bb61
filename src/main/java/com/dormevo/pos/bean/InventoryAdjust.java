package com.dormevo.pos.bean;

public class InventoryAdjust {

    private String adjustDate;

    public String getAdjustDate() {
        return adjustDate;
    }
}
