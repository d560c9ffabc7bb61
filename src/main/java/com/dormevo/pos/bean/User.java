/*
 * Holds one account as a mutable record filled through setters. roleName is stored apart from role
 * and never derived from it, so a caller that changes one must also set the other or the two will
 * disagree.
 */
package com.dormevo.pos.bean;

public class User {

    private long id;
    private String account;
    /**
     * Defaults to 0 until set, and 0 is the owner role, so a User with no role set reads as the
     * owner.
     */
    private int role;
    private String name;
    private String roleName;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
