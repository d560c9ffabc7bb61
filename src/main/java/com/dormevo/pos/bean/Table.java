/*
 * Holds one table linked to its group through tableGroupId, a long of the same type as
 * TableGroup.getTableGroupId.
 */
package com.dormevo.pos.bean;

/** A dining table of a table group. */
public class Table {

    private long id;
    private long tableGroupId;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTableGroupId() {
        return tableGroupId;
    }

    public void setTableGroupId(long tableGroupId) {
        this.tableGroupId = tableGroupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name alone, so printing a Table shows only its name. The result is null if no
     * name was ever set.
     */
    @Override
    public String toString() {
        return name;
    }
}
