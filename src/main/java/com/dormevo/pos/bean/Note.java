/*
 * Wraps one name fixed by the constructor; there is no setter, so it never changes.
 */
package com.dormevo.pos.bean;

/** A reason offered when a line is voided. */
public class Note {

    private String name;

    public Note(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
