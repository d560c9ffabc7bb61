/*
 * Mutable holder for three lists with no defaults, so each getter returns null until its setter
 * has run.
 */
package com.dormevo.pos.bean;

import java.util.List;

/** The lists the inventory hub checks before opening a screen. */
public class InventoryDTO {

    /**
     * Lists are stored and returned as the same references, so a list changed through a getter
     * changes inside this holder too.
     */
    private List<Field> locations;
    private List<InventoryVendor> vendors;
    private List<Field> categorys;

    public List<Field> getLocations() {
        return locations;
    }

    public void setLocations(List<Field> locations) {
        this.locations = locations;
    }

    public List<InventoryVendor> getVendors() {
        return vendors;
    }

    public void setVendors(List<InventoryVendor> vendors) {
        this.vendors = vendors;
    }

    public List<Field> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<Field> categorys) {
        this.categorys = categorys;
    }
}
