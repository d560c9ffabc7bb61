/*
 * Delivers a card terminal request's result, either a response or an error.
 */
package callback;

import com.dvmms.dejapay.exception.DejavooThrowable;

/** The answer of the card terminal to a request. */
public interface PaymentCallback<T> {
    void onError(DejavooThrowable error);

    void onSuccess(T response);
}
