/*
 * Carries one cash-drawer period, with its start and end stamps, running amounts and notes,
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel form a
 * pair. They must read and write the same fields in the same order and with the same types: a
 * long, an int, five strings, eight doubles and three strings. Apart from parcelling the class has
 * no logic, and its setters accept any value.
 */
package com.dormevo.pos.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One period of a cash drawer: opened with a start amount, closed with the counted cash. An open
 * period has no end date yet; id 0 is a period not stored.
 */
public class CashCloseOut implements Parcelable {
    private long id;
    private int drawerId;
    private String drawerName;
    /**
     * Date and time are held as separate strings for both the start and the end of the period.
     */
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private double startAmount;
    private double endAmount;
    private double inAmount;
    private double outAmount;
    private double cashSaleAmount;
    private double cashExpected;
    private double overShortAmount;
    private double endCashTotal;
    private String note;
    private String orderIds;
    private String waiterName;

    /**
     * Leaves every string null and every number 0, so a new instance is an unsaved period with no
     * end date.
     */
    public CashCloseOut() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; moving or adding a field on one side
     * only shifts every later value and corrupts the result.
     */
    protected CashCloseOut(Parcel in) {
        id = in.readLong();
        drawerId = in.readInt();
        drawerName = in.readString();
        startDate = in.readString();
        startTime = in.readString();
        // An open period's null end date survives the round trip, since Parcel writes and reads
        // null strings.
        endDate = in.readString();
        endTime = in.readString();
        // The eight amounts follow in the same order as in writeToParcel.
        startAmount = in.readDouble();
        endAmount = in.readDouble();
        inAmount = in.readDouble();
        outAmount = in.readDouble();
        cashSaleAmount = in.readDouble();
        cashExpected = in.readDouble();
        overShortAmount = in.readDouble();
        endCashTotal = in.readDouble();
        note = in.readString();
        orderIds = in.readString();
        waiterName = in.readString();
    }

    /**
     * Flags are not used; every field is written each time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(drawerId);
        dest.writeString(drawerName);
        dest.writeString(startDate);
        dest.writeString(startTime);
        dest.writeString(endDate);
        dest.writeString(endTime);
        dest.writeDouble(startAmount);
        dest.writeDouble(endAmount);
        dest.writeDouble(inAmount);
        dest.writeDouble(outAmount);
        dest.writeDouble(cashSaleAmount);
        dest.writeDouble(cashExpected);
        dest.writeDouble(overShortAmount);
        dest.writeDouble(endCashTotal);
        dest.writeString(note);
        dest.writeString(orderIds);
        dest.writeString(waiterName);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a static field by this name to rebuild instances and typed arrays when
     * reading a Parcel.
     */
    public static final Creator<CashCloseOut> CREATOR = new Creator<CashCloseOut>() {
        @Override
        public CashCloseOut createFromParcel(Parcel in) {
            return new CashCloseOut(in);
        }

        @Override
        public CashCloseOut[] newArray(int size) {
            return new CashCloseOut[size];
        }
    };

    /**
     * Plain accessors with no checks; an id of 0 marks an unsaved period.
     */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getDrawerId() { return drawerId; }
    public void setDrawerId(int drawerId) { this.drawerId = drawerId; }
    public String getDrawerName() { return drawerName; }
    public void setDrawerName(String drawerName) { this.drawerName = drawerName; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public double getStartAmount() { return startAmount; }
    public void setStartAmount(double startAmount) { this.startAmount = startAmount; }
    public double getEndAmount() { return endAmount; }
    public void setEndAmount(double endAmount) { this.endAmount = endAmount; }
    public double getInAmount() { return inAmount; }
    public void setInAmount(double inAmount) { this.inAmount = inAmount; }
    public double getOutAmount() { return outAmount; }
    public void setOutAmount(double outAmount) { this.outAmount = outAmount; }
    public double getCashSaleAmount() { return cashSaleAmount; }
    public void setCashSaleAmount(double cashSaleAmount) { this.cashSaleAmount = cashSaleAmount; }
    public double getCashExpected() { return cashExpected; }
    public void setCashExpected(double cashExpected) { this.cashExpected = cashExpected; }
    public double getOverShortAmount() { return overShortAmount; }
    public void setOverShortAmount(double overShortAmount) { this.overShortAmount = overShortAmount; }
    public double getEndCashTotal() { return endCashTotal; }
    public void setEndCashTotal(double endCashTotal) { this.endCashTotal = endCashTotal; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getOrderIds() { return orderIds; }
    public void setOrderIds(String orderIds) { this.orderIds = orderIds; }
    public String getWaiterName() { return waiterName; }
    public void setWaiterName(String waiterName) { this.waiterName = waiterName; }
}
