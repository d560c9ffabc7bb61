/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core.exceptions;

public class MintegrateError {

    public static class Error {
        private final int code;
        private final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
