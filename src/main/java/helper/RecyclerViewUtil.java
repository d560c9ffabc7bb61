/*
 * Gives a RecyclerView a vertical linear layout with a divider line between rows.
 */
package helper;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list with dividers. */
public class RecyclerViewUtil {

    public static void setup(RecyclerView recyclerView, Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each call adds one more decoration, so calling setup twice on the same view draws
        // doubled dividers.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }
}
