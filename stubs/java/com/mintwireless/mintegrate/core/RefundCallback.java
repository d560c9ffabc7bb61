/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core;

import com.mintwireless.mintegrate.core.exceptions.MintegrateError;
import com.mintwireless.mintegrate.core.responses.SubmitPaymentResponse;

/** What the reader tells its caller during a refund. */
public interface RefundCallback {
    void onError(Session session, MintegrateError.Error error);

    void onCompletion(Session session, SubmitPaymentResponse response);
}
