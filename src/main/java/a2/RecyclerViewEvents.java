/*
 * Holds the row-tap callback that the RecyclerView adapters report through.
 */
package a2;

import android.view.View;

/** Callbacks of the RecyclerView lists. */
public class RecyclerViewEvents {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
