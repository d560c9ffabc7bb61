/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core.requests;

public class GetReceiptRequest {
    private String imageType;
    private String transactionRequestId;
    private String authToken;

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setTransactionRequestId(String transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }
}
