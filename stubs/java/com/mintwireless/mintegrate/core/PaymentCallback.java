/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core;

import com.mintwireless.mintegrate.core.exceptions.MintegrateError;
import com.mintwireless.mintegrate.core.models.ApplicationSelectionItem;
import com.mintwireless.mintegrate.core.responses.AddOnFeatureResponse;
import com.mintwireless.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.mintwireless.mintegrate.core.responses.SubmitPaymentResponse;

import java.util.ArrayList;

/** What the reader tells its caller during a card payment. */
public interface PaymentCallback {
    void onDuplicateTransactionFound(Session session);

    void onPrepareToWaitForCard(Session session, CardDetectionModeController controller);

    void onProgress(String message);

    void onReaderStatusMessageReceived(String message);

    void onError(Session session, MintegrateError.Error error);

    void onUpdatingReader(String message, float progress);

    void onWaitForMerchantSignature(Session session, GetTransactionDetailsResponse response);

    void onWaitForRemoveCard(Session session, SubmitPaymentResponse response);

    void onWaitForSignature(Session session, SubmitPaymentResponse response);

    void onWaitForSignatureVerification(Session session);

    void onCardApplicationSelection(Session session, ArrayList<ApplicationSelectionItem> items);

    void onAddOnFeatureStateChanged(AddOnFeatureResponse response);

    void onCompletion(Session session, SubmitPaymentResponse response);
}
