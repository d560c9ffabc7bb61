/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core.requests;

public class VerifySignatureRequest {
    private boolean cancelling;
    private boolean lastAttempt;
    private String pin;

    public void setCancelling(boolean cancelling) {
        this.cancelling = cancelling;
    }

    public void setLastAttempt(boolean lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
