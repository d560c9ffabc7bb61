/*
 * Holds one modifier group's id and name plus a picked flag that starts false, so a group counts
 * as chosen only after setPicked(true), and stays chosen until it is reset.
 */
package com.dormevo.pos.bean;

/** A group of modifiers; picked marks it chosen for the item being edited. */
public class ModifierGroup {

    private int id;
    private String name;
    private boolean picked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }
}
