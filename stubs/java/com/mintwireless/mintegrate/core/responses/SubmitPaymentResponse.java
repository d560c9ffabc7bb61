/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core.responses;

public class SubmitPaymentResponse {

    public enum Status { APPROVED, DECLINED, CANCELLED }

    private final Status transactionStatus;
    private final String transactionRequestID;
    private final byte[] receiptData;

    public SubmitPaymentResponse(Status transactionStatus, String transactionRequestID, byte[] receiptData) {
        this.transactionStatus = transactionStatus;
        this.transactionRequestID = transactionRequestID;
        this.receiptData = receiptData;
    }

    public Status getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionRequestID() {
        return transactionRequestID;
    }

    public byte[] getReceiptData() {
        return receiptData;
    }
}
