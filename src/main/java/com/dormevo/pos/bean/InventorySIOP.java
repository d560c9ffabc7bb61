/*
 * Mutable header of a saved operation: a long id, an int type code, a vendor name as text and the
 * date as an unparsed string.
 */
package com.dormevo.pos.bean;

/** A saved simple-inventory operation (purchase, return, adjustment, count, cost change). */
public class InventorySIOP {

    private long id;
    /**
     * A bare int with no constants defined here; which code means which operation is decided by
     * the callers.
     */
    private int type;
    private String vendorName;
    private String opDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getOpDate() {
        return opDate;
    }

    public void setOpDate(String opDate) {
        this.opDate = opDate;
    }
}
