/*
 * Groups the stored customers, zip codes and the string lists a delivery customer is completed
 * from. Every list is final and created empty, so no getter returns null. Callers fill the lists
 * through the references they get back, and nothing here keeps them the same length or in step.
 */
package com.dormevo.pos.bean;

import java.util.ArrayList;
import java.util.List;

/** The stored customers and zip codes a delivery order's customer is completed from. */
public class TakeOrderDeliveryDto {

    /**
     * final only fixes the reference; the contents can still be changed through the getter by
     * anyone who holds it.
     */
    private final List<Customer> customerList = new ArrayList<>();
    private final List<CustomerZipcode> customerZipcodeList = new ArrayList<>();
    private final List<String> phoneList = new ArrayList<>();
    private final List<String> nameList = new ArrayList<>();
    private final List<String> zipCodeList = new ArrayList<>();
    private final List<String> cityList = new ArrayList<>();
    private final List<String> streetList = new ArrayList<>();

    public List<Customer> getCustomerList() {
        return customerList;
    }

    public List<CustomerZipcode> getCustomerZipcodeList() {
        return customerZipcodeList;
    }

    public List<String> getPhoneList() {
        return phoneList;
    }

    public List<String> getNameList() {
        return nameList;
    }

    public List<String> getZipCodeList() {
        return zipCodeList;
    }

    public List<String> getCityList() {
        return cityList;
    }

    public List<String> getStreetList() {
        return streetList;
    }
}
