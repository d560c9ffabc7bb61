/*
 * Mutable vendor record whose contact fields are stored as given, with no format checks on phone
 * or email.
 */
package com.dormevo.pos.bean;

/** A vendor that stock is purchased from and returned to. */
public class InventoryVendor {

    private long id;
    private String companyName;
    private String contactPerson;
    private String phone;
    private String email;
    private String address;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Shows only the company name, so widgets that render objects through toString, such as an
     * Android ArrayAdapter, list vendors by name. Returns null when no name was set.
     */
    @Override
    public String toString() {
        return companyName;
    }
}
