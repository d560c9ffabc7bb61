/*
 * Returns the given method names as an array in list order. The context is never read.
 */
package helper;

import android.content.Context;

import java.util.List;

/** Display names of payment methods, as the payments of an order carry them. */
public class PaymentMethodUtil {

    public static String[] getNames(Context context, List<String> methods) {
        return methods.toArray(new String[0]);
    }
}
