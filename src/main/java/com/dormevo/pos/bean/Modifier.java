/*
 * Mutable modifier record holding its own id, the id of its group, a name and a double price. The
 * group link is an id only, with no reference to a group object.
 */
package com.dormevo.pos.bean;

/** A modifier of a modifier group, such as "extra cheese", with its price. */
public class Modifier {

    private long id;
    private long groupId;
    private String name;
    private double price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
