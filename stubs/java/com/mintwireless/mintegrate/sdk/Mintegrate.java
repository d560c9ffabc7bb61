/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.sdk;

import com.mintwireless.mintegrate.core.CardDetectionModeController;
import com.mintwireless.mintegrate.core.PaymentCallback;
import com.mintwireless.mintegrate.core.ResponseCallback;
import com.mintwireless.mintegrate.core.Session;
import com.mintwireless.mintegrate.core.exceptions.MintegrateException;
import com.mintwireless.mintegrate.core.requests.GetReceiptRequest;
import com.mintwireless.mintegrate.core.responses.GetReceiptResponse;
import com.mintwireless.mintegrate.core.responses.SubmitPaymentResponse;

/**
 * The reader: a payment request waits for a card, then is approved or declined only as the caller
 * sets with setApprove (unset, it keeps waiting); the receipt of an approved transaction is the
 * image set with setReceiptImage.
 */
public class Mintegrate {

    private static Boolean approve;
    private static byte[] receiptImage = new byte[0];
    private static int transactions;

    public static void setApprove(Boolean value) {
        approve = value;
    }

    public static void setReceiptImage(byte[] image) {
        receiptImage = image;
    }

    /** A card payment of the account the auth token names; it starts when the session goes on. */
    public static Session submitPayment(String authToken, double amount, final PaymentCallback callback) {
        final String id = "T" + (++transactions);
        final Session[] session = new Session[1];
        session[0] = new Session(new Runnable() {
            @Override
            public void run() {
                callback.onPrepareToWaitForCard(session[0], new CardDetectionModeController());
                if (approve == null) {
                    return;
                }
                callback.onCompletion(session[0], new SubmitPaymentResponse(approve
                        ? SubmitPaymentResponse.Status.APPROVED : SubmitPaymentResponse.Status.DECLINED, id, receiptImage));
            }
        });
        return session[0];
    }

    /** Fetches the receipt image of a transaction when the session goes on. */
    public static Session getReceipt(GetReceiptRequest request, final ResponseCallback<GetReceiptResponse> callback)
            throws MintegrateException {
        final Session[] session = new Session[1];
        session[0] = new Session(new Runnable() {
            @Override
            public void run() {
                callback.onCompletion(session[0], new GetReceiptResponse(receiptImage));
            }
        });
        return session[0];
    }
}
