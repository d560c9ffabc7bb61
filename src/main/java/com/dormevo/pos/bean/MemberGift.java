/*
 * Mutable gift record that can be passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the five fields in one fixed order (id, name, reward
 * points, enabled flag, item id) and must change together. The no-argument constructor leaves the
 * numbers at 0, the flag false and the name null.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A gift members get for reward points, tied to an item (0 when none). */
public class MemberGift implements Parcelable {

    private long id;
    private String name;
    private double rewardPoint;
    private boolean enable;
    private long itemId;

    public MemberGift() {
    }

    protected MemberGift(Parcel in) {
        id = in.readLong();
        name = in.readString();
        rewardPoint = in.readDouble();
        // The flag travels as an int: written as 1 for true and 0 for false, with any non-zero
        // value read back as true.
        enable = in.readInt() != 0;
        itemId = in.readLong();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild gifts from a Parcel; each read
     * goes to the Parcel constructor.
     */
    public static final Creator<MemberGift> CREATOR = new Creator<MemberGift>() {
        @Override
        public MemberGift createFromParcel(Parcel in) {
            return new MemberGift(in);
        }

        @Override
        public MemberGift[] newArray(int size) {
            return new MemberGift[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeDouble(rewardPoint);
        dest.writeInt(enable ? 1 : 0);
        dest.writeLong(itemId);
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

    public double getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(double rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }
}
