/*
 * Holds one promotion's schedule and item lists, with three ways to copy or compare it. clone
 * gives a copy whose lists are separate, the Parcel constructor and writeToParcel carry it between
 * Android components, and equals checks every field. The Parcel constructor has to read the fields
 * in exactly the order writeToParcel writes them. Strings start as "" and lists start empty, so a
 * new instance has no null fields until a setter or a Parcel brings one in.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A promotion discount schedule: its dates, times, weekdays, discount and items. */
public class PromotionDiscount implements Parcelable, Cloneable {

    private long id;
    private String name = "";
    private boolean enable;
    private boolean customerApp;
    /**
     * Dates and times are plain strings here; no format or order between start and end is checked.
     */
    private String startDate = "";
    private String endDate = "";
    private String startTime = "";
    private String endTime = "";
    private int discountType;
    private int promotionType;
    private double amtRate;
    /**
     * One flag per weekday. Each one is written and read separately in Parcel order, Sunday first
     * and Saturday last.
     */
    private boolean sun;
    private boolean mon;
    private boolean tue;
    private boolean wed;
    private boolean thu;
    private boolean fri;
    private boolean sat;
    /**
     * Both lists start empty, and the Parcel constructor appends into them, so it depends on these
     * initializers.
     */
    private List<Long> itemIds = new ArrayList<>();
    private List<Long> itemDiscountIds = new ArrayList<>();

    public PromotionDiscount() {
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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isCustomerApp() {
        return customerApp;
    }

    public void setCustomerApp(boolean customerApp) {
        this.customerApp = customerApp;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    public double getAmtRate() {
        return amtRate;
    }

    public void setAmtRate(double amtRate) {
        this.amtRate = amtRate;
    }

    public boolean isSun() {
        return sun;
    }

    public void setSun(boolean sun) {
        this.sun = sun;
    }

    public boolean isMon() {
        return mon;
    }

    public void setMon(boolean mon) {
        this.mon = mon;
    }

    public boolean isTue() {
        return tue;
    }

    public void setTue(boolean tue) {
        this.tue = tue;
    }

    public boolean isWed() {
        return wed;
    }

    public void setWed(boolean wed) {
        this.wed = wed;
    }

    public boolean isThu() {
        return thu;
    }

    public void setThu(boolean thu) {
        this.thu = thu;
    }

    public boolean isFri() {
        return fri;
    }

    public void setFri(boolean fri) {
        this.fri = fri;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this promotion directly.
     */
    public List<Long> getItemIds() {
        return itemIds;
    }

    /**
     * Stores the given list without copying it, so caller and promotion share it. A null list here
     * makes clone throw NullPointerException when it rebuilds the list.
     */
    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }

    public List<Long> getItemDiscountIds() {
        return itemDiscountIds;
    }

    public void setItemDiscountIds(List<Long> itemDiscountIds) {
        this.itemDiscountIds = itemDiscountIds;
    }


    /**
     * super.clone gives a shallow copy, where shared Strings cause no harm because they are
     * immutable. Both lists are then rebuilt: with itemIds [1, 2], calling
     * copy.getItemIds().add(3) leaves the original at [1, 2].
     */
    @Override
    public PromotionDiscount clone() {
        try {
            PromotionDiscount copy = (PromotionDiscount) super.clone();
            copy.itemIds = new ArrayList<>(itemIds);
            copy.itemDiscountIds = new ArrayList<>(itemDiscountIds);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * instanceof rejects null and other types. amtRate is compared with Double.compare, so NaN
     * equals NaN while 0.0 and -0.0 differ. The lists must match in order, so [1, 2] and [2, 1]
     * are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PromotionDiscount)) {
            return false;
        }
        PromotionDiscount o = (PromotionDiscount) other;
        return id == o.id
                && Objects.equals(name, o.name)
                && enable == o.enable
                && customerApp == o.customerApp
                && Objects.equals(startDate, o.startDate)
                && Objects.equals(endDate, o.endDate)
                && Objects.equals(startTime, o.startTime)
                && Objects.equals(endTime, o.endTime)
                && discountType == o.discountType
                && promotionType == o.promotionType
                && Double.compare(amtRate, o.amtRate) == 0
                && sun == o.sun
                && mon == o.mon
                && tue == o.tue
                && wed == o.wed
                && thu == o.thu
                && fri == o.fri
                && sat == o.sat
                && Objects.equals(itemIds, o.itemIds)
                && Objects.equals(itemDiscountIds, o.itemDiscountIds);
    }

    /**
     * Hashes only id and name, which are a subset of the fields equals checks, so equal objects
     * always get the same hash. Promotions that differ only in schedule or items share a hash but
     * still compare unequal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    /**
     * Must read in exactly the order writeToParcel writes; adding or moving a field on one side
     * alone shifts every later read. Field initializers run before this body, so the readList
     * calls append into the empty lists. readString can return null, so strings written as null
     * come back as null, not "".
     */
    protected PromotionDiscount(Parcel in) {
        id = in.readLong();
        name = in.readString();
        enable = in.readInt() != 0;
        customerApp = in.readInt() != 0;
        startDate = in.readString();
        endDate = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        discountType = in.readInt();
        promotionType = in.readInt();
        amtRate = in.readDouble();
        sun = in.readInt() != 0;
        mon = in.readInt() != 0;
        tue = in.readInt() != 0;
        wed = in.readInt() != 0;
        thu = in.readInt() != 0;
        fri = in.readInt() != 0;
        sat = in.readInt() != 0;
        in.readList(itemIds, Long.class.getClassLoader());
        in.readList(itemDiscountIds, Long.class.getClassLoader());
    }

    /**
     * Booleans go out as 1 or 0 and come back as true for any nonzero int. Each list is written
     * with its Long elements.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(customerApp ? 1 : 0);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(discountType);
        dest.writeInt(promotionType);
        dest.writeDouble(amtRate);
        dest.writeInt(sun ? 1 : 0);
        dest.writeInt(mon ? 1 : 0);
        dest.writeInt(tue ? 1 : 0);
        dest.writeInt(wed ? 1 : 0);
        dest.writeInt(thu ? 1 : 0);
        dest.writeInt(fri ? 1 : 0);
        dest.writeInt(sat ? 1 : 0);
        dest.writeList(itemIds);
        dest.writeList(itemDiscountIds);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances: createFromParcel hands off to the
     * protected Parcel constructor, and newArray returns an array filled with nulls.
     */
    public static final Creator<PromotionDiscount> CREATOR = new Creator<PromotionDiscount>() {
        @Override
        public PromotionDiscount createFromParcel(Parcel in) {
            return new PromotionDiscount(in);
        }

        @Override
        public PromotionDiscount[] newArray(int size) {
            return new PromotionDiscount[size];
        }
    };

}
