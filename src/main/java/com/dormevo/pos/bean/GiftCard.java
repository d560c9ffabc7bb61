/*
 * Holds a gift card's number, id and balance with no logic; the number starts as "" rather than
 * null, while id and balance start at 0.
 */
package com.dormevo.pos.bean;

public class GiftCard {

    private String cardNumber = "";

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    private long id;
    private double balance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
