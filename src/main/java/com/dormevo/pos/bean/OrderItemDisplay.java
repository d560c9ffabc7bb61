/*
 * Holds already formatted text for one receipt row, so every value is a String and nothing here
 * formats numbers; a void flag and the modifier rows printed under the line travel with it.
 */
package com.dormevo.pos.bean;

import java.util.ArrayList;
import java.util.List;

/** A line of the receipt's item table as printed: texts for name, quantity, unit price and amount. */
public class OrderItemDisplay {

    private String name;
    private String num;
    private String price;
    private String amount;
    private String remark;
    private String discount;
    /**
     * Exposed through isVoid and setVoid; void is a reserved word in Java and cannot name a field.
     */
    private boolean voided;
    /**
     * Starts empty and has no setter; rows added through getModifierList change this object
     * directly.
     */
    private List<OrderModifierDisplay> modifierList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isVoid() {
        return voided;
    }

    public void setVoid(boolean voided) {
        this.voided = voided;
    }

    public List<OrderModifierDisplay> getModifierList() {
        return modifierList;
    }
}
