/*
 * Sizes the grid to hold all cells in one row, so 4 cells of 120 px with 8 px spacing make it 512
 * px wide. The grid must already have layout params.
 */
package util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dormevo.ixvovex.server.R;

/** A one-row grid of category cells inside a horizontal scroll: one column per cell. */
public class GridColumnHelper {

    public static void setNumColumns(Context context, GridView grid, int count) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.item_grid_column_width);
        int spacing = grid.getHorizontalSpacing();
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.width = count * (width + spacing);
        grid.setLayoutParams(params);
        grid.setColumnWidth(width);
        // Keeps at least one column even when count is 0 and the width is 0.
        grid.setNumColumns(Math.max(count, 1));
    }
}
