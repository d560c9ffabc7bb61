/*
 * Holds a terminal's status and message together with a map of named text fields. The fields can
 * be read as a whole or as single integers.
 */
package payment;

import java.util.HashMap;
import java.util.Map;

/** A card terminal's answer: status, message and its named fields. */
public class PaymentResponse {

    public enum ResponseStatus { Success, Failed }

    private final ResponseStatus status;
    private final String message;
    /**
     * There is one map per response, and it starts empty.
     */
    private final Map<String, String> fields = new HashMap<>();

    public PaymentResponse(ResponseStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The group name is not read, so every group returns this same map. Entries put into it are
     * the ones getIntField later reads.
     */
    public Map<String, String> getFields(String group) {
        return fields;
    }

    public int getIntField(String name) {
        // A missing field passes null to NumberParser.parseInt.
        return util.NumberParser.parseInt(fields.get(name));
    }
}
