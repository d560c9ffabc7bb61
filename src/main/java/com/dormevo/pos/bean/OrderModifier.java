/*
 * Holds a modifier's name, price, quantity and type code. It is Serializable but not Parcelable,
 * so it travels inside a serialized OrderItem, which clones each modifier when the line is cloned.
 */
package com.dormevo.pos.bean;

/** A modifier of an order line; type 2 takes its price off. */
public class OrderModifier implements Cloneable, java.io.Serializable {

    private String modifierName;
    private double price;
    private double qty;
    private int type;

    public void setModifierName(String modifierName) {
        this.modifierName = modifierName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModifierName() {
        return modifierName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public int getType() {
        return type;
    }

    @Override
    public OrderModifier clone() {
        try {
            // Every field is a primitive or an immutable String, so this shallow copy is already
            // independent.
            return (OrderModifier) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
