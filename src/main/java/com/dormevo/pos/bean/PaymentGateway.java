/*
 * Holds one payment terminal's settings as a plain mutable record, filled through setters and read
 * through getters. Nothing is checked or derived, so each field keeps its Java default (0, null or
 * false) until a setter runs.
 */
package com.dormevo.pos.bean;

/** A payment terminal that card payments and settlements go through. */
public class PaymentGateway {

    private int id;
    private String name;
    private int type;
    /**
     * A string, of the same type as the registerId that PaymentSettlement stores next to its int
     * paymentGatewayId.
     */
    private String registerId;
    private boolean enable;
    /**
     * Nothing in this class stops several gateways from having this flag set at once, so callers
     * must keep a single default.
     */
    private boolean defaultGateway;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isDefaultGateway() {
        return defaultGateway;
    }

    public void setDefaultGateway(boolean defaultGateway) {
        this.defaultGateway = defaultGateway;
    }
}
