/*
 * Carries a table group between Android components as a Parcel. writeToParcel writes the id and
 * then the name, and CREATOR reads them back in that same order into a new instance built by the
 * no-argument constructor. A name written as null comes back as null.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A group of dining tables (a room or floor area). */
public class TableGroup implements Parcelable {

    private long tableGroupId;
    private String name;

    /**
     * Needed by CREATOR, which builds an empty group and then fills its fields.
     */
    public TableGroup() {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tableGroupId);
        dest.writeString(name);
    }

    /**
     * CREATOR sets the private fields directly, which Java allows because the anonymous class is
     * nested inside TableGroup.
     */
    public static final Creator<TableGroup> CREATOR = new Creator<TableGroup>() {
        @Override
        public TableGroup createFromParcel(Parcel in) {
            TableGroup group = new TableGroup();
            group.tableGroupId = in.readLong();
            group.name = in.readString();
            return group;
        }

        @Override
        public TableGroup[] newArray(int size) {
            return new TableGroup[size];
        }
    };
}
