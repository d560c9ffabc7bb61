/*
 * Mutable record of an int id, a display name and an address kept as a string; nothing here checks
 * or resolves the address.
 */
package com.dormevo.pos.bean;

/** A kitchen display (KDS) that this server sends orders to: its slot, name and address. */
public class KitchenDisplay {

    private int id;
    private String name;
    private String ip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
