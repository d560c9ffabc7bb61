/*
 * A plain data holder for a user role, pairing a numeric id with a display name through getters
 * and setters.
 */
package com.dormevo.pos.bean;

/** A role of the users; role 0 is the owner. */
public class UserType {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
