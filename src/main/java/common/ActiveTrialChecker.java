/*
 * Answers trial status to callers. The constructor ignores its context, and getStatusMessage
 * always returns the empty string.
 */
package common;

import android.content.Context;

/**
 * The state of a trial of the full version. Trials are granted by the maker's licence server,
 * which this build cannot reach, so no trial is ever active and there is no message.
 */
public class ActiveTrialChecker {

    public ActiveTrialChecker(Context context) {
    }

    /** The message of an active trial; empty when none is active. */
    public String getStatusMessage() {
        return "";
    }
}
