package com.dormevo.pos.bean;

public class User {

    private long id;
    private String account;
    private int role;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** 0 is the owner. */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
