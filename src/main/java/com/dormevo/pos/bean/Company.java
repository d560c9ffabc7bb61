package com.dormevo.pos.bean;

public class Company {

    private String name = "";
    private String currencySign = "$";
    private int currencyPosition;
    private int decimalPlace = 2;
    private boolean taxEnable;
    private boolean gratuityEnable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    /** 0: the sign stands before the amount, 1: after it. */
    public int getCurrencyPosition() {
        return currencyPosition;
    }

    public void setCurrencyPosition(int currencyPosition) {
        this.currencyPosition = currencyPosition;
    }

    public int getDecimalPlace() {
        return decimalPlace;
    }

    public void setDecimalPlace(int decimalPlace) {
        this.decimalPlace = decimalPlace;
    }

    public boolean isTaxEnable() {
        return taxEnable;
    }

    public void setTaxEnable(boolean taxEnable) {
        this.taxEnable = taxEnable;
    }

    public boolean isGratuityEnable() {
        return gratuityEnable;
    }

    public void setGratuityEnable(boolean gratuityEnable) {
        this.gratuityEnable = gratuityEnable;
    }
}
