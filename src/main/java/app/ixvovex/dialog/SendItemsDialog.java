/*
 * Keeps the held lines whose boxes are ticked and returns them as a new list.
 */
package app.ixvovex.dialog;

import android.content.Context;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

/** Ticks the held lines to send to the kitchen now; gives back the ticked ones. */
public class SendItemsDialog extends BaseDetailDialog<List<OrderItem>> {

    public SendItemsDialog(Context context, List<OrderItem> lines) {
        super(context, lines);
    }

    @Override
    protected int getTitle() {
        return R.string.titleSendHeldItems;
    }

    @Override
    protected List<OrderItem> getResult() {
        // checked is indexed alongside lines, so the result keeps the lines' order; with nothing
        // ticked it is an empty list, not null.
        List<OrderItem> chosen = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            if (checked[i]) {
                chosen.add(lines.get(i));
            }
        }
        return chosen;
    }
}
