/*
 * A plain holder with no checks: zipCode is text, so leading zeros are kept, and a new instance
 * has null strings and a delivery fee of 0.
 */
package com.dormevo.pos.bean;

/** A zip code with its street, city and delivery fee, filled into a customer's address. */
public class CustomerZipcode {

    private String zipCode;
    private String streetName;
    private String cityName;
    /**
     * Kept as a double amount, with no rounding here.
     */
    private double deliveryFee;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }
}
