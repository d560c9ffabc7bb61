/*
 * Stores one close time as unparsed text; it stays null until setCloseTime is called.
 */
package com.dormevo.pos.bean;

/** A closed business day: when it was closed. */
public class OperationTime {

    private String closeTime;

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }
}
