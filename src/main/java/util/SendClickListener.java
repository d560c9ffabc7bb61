/*
 * Turns rapid repeat clicks into a single onAction call.
 */
package util;

import android.os.SystemClock;
import android.view.View;

/** A click listener that takes one click in a second, so that a double tap acts once. */
public abstract class SendClickListener implements View.OnClickListener {

    private long lastClick;

    public abstract void onAction();

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // lastClick starts at 0, so the first click always acts. elapsedRealtime ignores
        // wall-clock changes, and ignored clicks do not restart the one-second window.
        if (now - lastClick >= 1000 || lastClick == 0) {
            lastClick = now;
            onAction();
        }
    }
}
