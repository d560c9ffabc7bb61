package com.dormevo.pos.bean;

public class GiftCard {

    private String cardNumber = "";

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
