/*
 * Measures time since boot, which clock changes don't affect, before calling the subclass's
 * onClicked.
 */
package util;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores a second click within 300 ms. */
public abstract class CategoryClickListener implements View.OnClickListener {

    private long lastClick;

    public CategoryClickListener(Resources resources) {
    }

    protected abstract void onClicked();

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks at 1000, 1200 and 1300 ms run onClicked for 1000 and 1300 only, since an ignored
        // click doesn't move lastClick.
        if (lastClick == 0 || now - lastClick >= 300) {
            lastClick = now;
            onClicked();
        }
    }
}
