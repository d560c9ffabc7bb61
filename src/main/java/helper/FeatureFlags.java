/*
 * Answers the licence and per-order-type function checks that screens make before showing or
 * allowing a feature.
 */
package helper;

/**
 * Function codes (modules and functions such as bar tab, delivery, reservation, kiosk, barcode
 * scanning) are opened by the licence's function type. Licence activation needs the maker's
 * licence server, which this build cannot reach, so no installation holds a licence and every
 * code stays closed.
 */
public class FeatureFlags {

    public static boolean isDisabled(int code) {
        // The code is never read, so every function code answers disabled.
        return true;
    }

    /** Per order type function switches: nothing turns one off, so each is on. */
    public static boolean isEnabled(int orderType, int function) {
        // Neither argument is read, so every order type and function combination answers true.
        return true;
    }

    /**
     * Showing, enabling and allowing an action all go through isEnabled, so the three always
     * answer alike.
     */
    public static boolean isActionShown(int orderType, int function) {
        return isEnabled(orderType, function);
    }

    public static boolean isActionEnabled(int orderType, int function) {
        return isEnabled(orderType, function);
    }

    public static boolean isAllowed(int orderType, int function) {
        return isEnabled(orderType, function);
    }

    /** The same licence check under the name the table screen calls. */
    public static boolean isBlocked(int code) {
        return isDisabled(code);
    }
}
