/*
 * Holds an id and a name that Android components pass as a Parcelable and that list widgets show
 * through toString. The Parcel constructor must read the long id and then the name, in the same
 * order writeToParcel writes them. The no-argument constructor leaves id 0 and name null.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A named entry of an inventory list: a location (warehouse) or a category. */
public class Field implements Parcelable {

    private long id;
    private String name;

    public Field() {
    }

    public Field(long id, String name) {
        this.id = id;
        this.name = name;
    }

    protected Field(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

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

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    /**
     * Parcelable requires a static field by this name to rebuild instances and typed arrays.
     */
    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };
}
