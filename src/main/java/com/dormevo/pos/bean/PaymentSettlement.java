/*
 * Holds one batch close as a mutable record filled through setters. No field is computed from
 * another, so totals, counts and identifiers are only as consistent as the values the caller sets,
 * and each one stays 0, null or false until set.
 */
package com.dormevo.pos.bean;

/** A payment terminal's batch close: its totals as the terminal reported them. */
public class PaymentSettlement {

    /**
     * Kept as text; no date or time format is parsed or checked here.
     */
    private String settlementTime;
    private String batchNum;
    private int numTrans;
    /**
     * Both amounts are doubles, so any arithmetic on them can carry binary rounding (0.1 + 0.2
     * gives 0.30000000000000004). The class does not state whether totalAmt includes tipAmt.
     */
    private double tipAmt;
    private double totalAmt;
    /**
     * An int like PaymentGateway.getId, and registerId below is a string like
     * PaymentGateway.registerId, so a settlement can be paired with the gateway it came from.
     */
    private int paymentGatewayId;
    private String registerId;
    private String staffName;

    public String getSettlementTime() {
        return settlementTime;
    }

    public void setSettlementTime(String settlementTime) {
        this.settlementTime = settlementTime;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public int getNumTrans() {
        return numTrans;
    }

    public void setNumTrans(int numTrans) {
        this.numTrans = numTrans;
    }

    public double getTipAmt() {
        return tipAmt;
    }

    public void setTipAmt(double tipAmt) {
        this.tipAmt = tipAmt;
    }

    public double getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(double totalAmt) {
        this.totalAmt = totalAmt;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
}
