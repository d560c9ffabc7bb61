/*
 * Adapts three menu click-listener interfaces to two overridable hooks, so one subclass serves
 * AppCompat popups, platform popups and menu items alike. The target is kept for subclasses to act
 * on.
 */
package util;

import android.view.MenuItem;

/** A menu's click listener that hands each chosen entry to onMenuItemSelected. */
public abstract class MenuActionListener implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener,
        android.widget.PopupMenu.OnMenuItemClickListener, MenuItem.OnMenuItemClickListener {

    protected final Object target;

    public MenuActionListener(Object target) {
        this.target = target;
    }

    protected void onMenuItemSelected(MenuItem item) {
    }

    /** The same hook under the name other screens override. */
    protected void onItemSelected(MenuItem item) {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both hooks run on every click, onMenuItemSelected first, so a subclass that overrides
        // both gets both calls. Returning true marks the click as handled.
        onMenuItemSelected(item);
        onItemSelected(item);
        return true;
    }
}
