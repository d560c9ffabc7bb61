/*
 * Adapts View.OnClickListener so that a subclass supplies only onClickAction, which every click
 * runs without access to the clicked view.
 */
package common;

import android.view.View;

/** A click listener whose action is written as onClickAction; the owner argument is not used. */
public abstract class CategoryClickListener implements View.OnClickListener {

    public CategoryClickListener(Object owner) {
    }

    protected abstract void onClickAction();

    @Override
    public void onClick(View v) {
        onClickAction();
    }
}
