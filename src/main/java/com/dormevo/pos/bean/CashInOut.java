/*
 * A plain mutable holder with no logic: closeOutId holds a period id in the same long form as
 * CashCloseOut's id, and time is kept as text.
 */
package com.dormevo.pos.bean;

/** Cash put into (type 1) or taken out of (type 2) a drawer during an open period. */
public class CashInOut {
    private long id;
    private long closeOutId;
    /**
     * Only 1 and 2 have a stated meaning, yet setType accepts any int.
     */
    private int type;
    /**
     * Whether the amount was put in or taken out is read from type.
     */
    private double amount;
    private String reason;
    private String time;
    private String account;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getCloseOutId() { return closeOutId; }
    public void setCloseOutId(long closeOutId) { this.closeOutId = closeOutId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
}
