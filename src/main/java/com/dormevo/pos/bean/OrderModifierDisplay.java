/*
 * Pairs a modifier row's name with its amount, both as already formatted text; OrderItemDisplay
 * keeps a list of these.
 */
package com.dormevo.pos.bean;

/** A modifier row of the receipt's item table as printed. */
public class OrderModifierDisplay {

    private String name;
    private String amount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
