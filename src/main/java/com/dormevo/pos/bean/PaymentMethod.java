/*
 * Describes one way to pay, with every value fixed by the constructor because the class has no
 * setters. Name, type and the default and drawer flags can be read, and clone gives a separate
 * copy of the whole record.
 */
package com.dormevo.pos.bean;

/** A way to pay: its name, its type (0 cash and 3 accept any amount, 4 gift card, 5 prepaid). */
public class PaymentMethod implements Cloneable {

    private int id;
    private String name;
    private int type;
    private boolean beDefault;
    private boolean openDrawer;
    private boolean enable;

    public PaymentMethod(int id, String name, int type, boolean beDefault, boolean openDrawer, boolean enable) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.beDefault = beDefault;
        this.openDrawer = openDrawer;
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isBeDefault() {
        return beDefault;
    }

    public boolean isOpenDrawer() {
        return openDrawer;
    }

    /**
     * super.clone copies each field, and they are all primitives or an immutable String, so the
     * copy shares nothing that can change. The catch cannot run because the class implements
     * Cloneable, so an AssertionError takes the place of a checked exception.
     */
    @Override
    public PaymentMethod clone() {
        try {
            return (PaymentMethod) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
