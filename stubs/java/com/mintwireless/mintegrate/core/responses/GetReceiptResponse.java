/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core.responses;

public class GetReceiptResponse {
    private final byte[] data;

    public GetReceiptResponse(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
