/*
 * Presets each tick from whether the line's status is 2. On OK, ticked lines are set to 2 and all
 * others to 0, in place.
 */
package app.ixvovex.dialog;

import android.content.Context;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.OrderItem;

import java.util.List;

/** Ticks the unsent lines to hold back from the kitchen (status 2); gives back all the lines. */
public class HoldDialog extends BaseDetailDialog<List<OrderItem>> {

    public HoldDialog(Context context, List<OrderItem> lines) {
        super(context, lines);
        for (int i = 0; i < lines.size(); i++) {
            checked[i] = lines.get(i).getStatus() == 2;
        }
    }

    @Override
    protected int getTitle() {
        return R.string.titleHoldItems;
    }

    @Override
    protected List<OrderItem> getResult() {
        for (int i = 0; i < lines.size(); i++) {
            // Any other status an unticked line had is overwritten, so a status 1 becomes 0.
            lines.get(i).setStatus(checked[i] ? 2 : 0);
        }
        return lines;
    }
}
