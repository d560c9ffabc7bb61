/*
 * Holds the business-wide settings: name, currency sign and its position, decimal places, and
 * three taxes each with a name and a rate. It also holds the tax and gratuity switches, three
 * gratuity percentages, a tax number and the business hours. It has no logic, and its defaults
 * make a new instance usable before it is filled. Names and hours are "", the sign is "$", there
 * are two decimal places, every number is 0 and every switch is false. Only email starts null.
 */
package com.dormevo.pos.bean;

public class Company {
    private String email;
    /**
     * Each rate pairs with the name of the same number, such as tax1 with tax1Name.
     */
    private double tax1;
    private double tax2;
    private double tax3;

    private String name = "";
    private String currencySign = "$";
    /**
     * Defaults to 0, which puts the sign before the amount.
     */
    private int currencyPosition;
    /**
     * Defaults to 2 until set.
     */
    private int decimalPlace = 2;
    private boolean taxEnable;
    private boolean gratuityEnable;
    /**
     * Default to "" so callers get an empty string, not null, before they are set.
     */
    private String tax1Name = "";
    private String tax2Name = "";
    private String tax3Name = "";
    /**
     * Both start as "", which is not an "HH:mm" time, so readers must allow for the empty value
     * until they are set.
     */
    private String timeIn = "";
    private String timeOut = "";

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

    /** Whether item prices already contain the taxes. */
    public boolean isItemPriceIncludeTax() {
        return itemPriceIncludeTax;
    }

    public void setItemPriceIncludeTax(boolean itemPriceIncludeTax) {
        this.itemPriceIncludeTax = itemPriceIncludeTax;
    }

    /** The three gratuity percentages a receipt's tip guide offers. */
    public double getGratuityPercentage1() {
        return gratuityPercentage1;
    }

    public void setGratuityPercentage1(double gratuityPercentage1) {
        this.gratuityPercentage1 = gratuityPercentage1;
    }

    public double getGratuityPercentage2() {
        return gratuityPercentage2;
    }

    public void setGratuityPercentage2(double gratuityPercentage2) {
        this.gratuityPercentage2 = gratuityPercentage2;
    }

    public double getGratuityPercentage3() {
        return gratuityPercentage3;
    }

    public void setGratuityPercentage3(double gratuityPercentage3) {
        this.gratuityPercentage3 = gratuityPercentage3;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    /**
     * These fields sit after the accessors that use them; Java allows this, and their
     * initializers, such as taxNumber's "", still run at construction like the ones above.
     */
    private boolean itemPriceIncludeTax;
    /**
     * Default to 0 until set.
     */
    private double gratuityPercentage1;
    private double gratuityPercentage2;
    private double gratuityPercentage3;
    private String taxNumber = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTax1Name() {
        return tax1Name;
    }

    public void setTax1Name(String tax1Name) {
        this.tax1Name = tax1Name;
    }

    public String getTax2Name() {
        return tax2Name;
    }

    public void setTax2Name(String tax2Name) {
        this.tax2Name = tax2Name;
    }

    public String getTax3Name() {
        return tax3Name;
    }

    public void setTax3Name(String tax3Name) {
        this.tax3Name = tax3Name;
    }

    public double getTax1() {
        return tax1;
    }

    public void setTax1(double tax1) {
        this.tax1 = tax1;
    }

    public double getTax2() {
        return tax2;
    }

    public void setTax2(double tax2) {
        this.tax2 = tax2;
    }

    public double getTax3() {
        return tax3;
    }

    public void setTax3(double tax3) {
        this.tax3 = tax3;
    }

    /** Business hours, "HH:mm". */
    public String getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }
}
