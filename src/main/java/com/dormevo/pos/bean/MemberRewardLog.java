/*
 * Mutable record of one reward-point change that holds the customer's id, name, phone and member
 * type name as values on the log itself. Operation, operator, time and notes are free strings, and
 * the time is not parsed here. The point change and the balance after it are two separate doubles
 * that callers set on their own.
 */
package com.dormevo.pos.bean;

/** One change of a customer's reward points: the change, what remains, who made it and why. */
public class MemberRewardLog {

    private long id;
    private long customerId;
    private String customerName;
    private String customerPhone;
    private String memberTypeName;
    private String operation;
    private String operator;
    /**
     * A string rather than a date type, so any format or sort order depends on what the caller
     * stores.
     */
    private String operationTime;
    private String notes;
    /**
     * Set independently of remainingRewardPoint; nothing in this class computes one from the other
     * or checks that they agree.
     */
    private double rewardPoint;
    /**
     * Stored exactly as the caller gives it; the class keeps no running balance of its own.
     */
    private double remainingRewardPoint;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getMemberTypeName() {
        return memberTypeName;
    }

    public void setMemberTypeName(String memberTypeName) {
        this.memberTypeName = memberTypeName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(double rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public double getRemainingRewardPoint() {
        return remainingRewardPoint;
    }

    public void setRemainingRewardPoint(double remainingRewardPoint) {
        this.remainingRewardPoint = remainingRewardPoint;
    }
}
