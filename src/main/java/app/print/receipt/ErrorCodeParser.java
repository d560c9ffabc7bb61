/*
 * Maps any print exception to the single print-failure message resource.
 */
package app.print.receipt;

import com.dormevo.ixvovex.server.R;

/** The message of a print failure. */
public class ErrorCodeParser {

    public static int parse(Exception e) {
        return R.string.msgPrintFailed;
    }
}
