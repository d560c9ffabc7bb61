/*
 * Builds an XML settle request carrying the gateway's register id and hands it to send. send
 * reports straight back through the callback's onError with a DejavooThrowable naming the gateway,
 * so no success path runs here. getClient returns this same object, so
 * getClient().send(getRequestBody(), callback) acts on this instance.
 */
package common;

import com.dormevo.pos.bean.PaymentGateway;
import com.dvmms.dejapay.exception.DejavooThrowable;

import callback.PaymentCallback;
import payment.PaymentResponse;

/**
 * A batch close request to a payment gateway's card terminal. The terminal SDK is not served, so
 * no terminal answers: every request ends in onError.
 */
public class PaymentTransactionRequest {

    private final PaymentGateway gateway;

    public PaymentTransactionRequest(PaymentGateway gateway) {
        this.gateway = gateway;
    }

    public PaymentTransactionRequest getClient() {
        return this;
    }

    public String getRequestBody() {
        return "<request><TransType>Settle</TransType><RegisterId>" + gateway.getRegisterId() + "</RegisterId></request>";
    }

    public void send(String body, PaymentCallback<PaymentResponse> callback) {
        callback.onError(new DejavooThrowable("No card terminal for " + gateway.getName()));
    }
}
