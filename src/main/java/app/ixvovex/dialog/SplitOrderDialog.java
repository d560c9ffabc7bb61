/*
 * Keeps two parallel lists built from the order's non-void lines: right starts with each line's
 * full quantity, and left starts with a zero-quantity copy at the same index. Tapping a row moves
 * up to one unit to the row at the same position on the other side, and both list views are
 * rebuilt after every change. The Split button passes new lists of the right and left lines to its
 * listener with isPrint true; the Done button does the same with false. updateItems resets both
 * sides from fresh lines.
 */
package app.ixvovex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an order's lines in two: the lines on the right stay on the order, those moved to the
 * left (one at a time by tapping) go to a new order. "Split" splits and goes on splitting the
 * order; "Done" splits and ends.
 */
public class SplitOrderDialog extends Dialog {

    public interface SplitListener {
        void onSplit(List<OrderItem> splitItems, List<OrderItem> currentOrderItems, boolean isPrint);
    }

    public interface SplitConfirmListener {
        void onSplit(List<OrderItem> splitItems, List<OrderItem> currentOrderItems, boolean isPrint);
    }

    /**
     * right.get(i) and left.get(i) always stand for the same order line, and move relies on this
     * to find the matching row by position.
     */
    private final List<OrderItem> right = new ArrayList<>();
    private final List<OrderItem> left = new ArrayList<>();
    private final ListView rightView;
    private final ListView leftView;
    private SplitListener splitListener;
    private SplitConfirmListener confirmListener;

    public SplitOrderDialog(Context context, List<OrderItem> items) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_split_order, null);
        setContentView(view);
        rightView = view.findViewById(R.id.lvRight);
        leftView = view.findViewById(R.id.lvLeft);
        rightView.setOnItemClickListener((p, v, position, id) -> move(right, left, position));
        leftView.setOnItemClickListener((p, v, position, id) -> move(left, right, position));
        view.findViewById(R.id.btnSplit).setOnClickListener(v -> {
            if (splitListener != null) {
                // New lists are passed, so the listener cannot add or remove rows in the dialog's
                // own lists; the line objects in them are still the ones the dialog keeps
                // changing.
                splitListener.onSplit(new ArrayList<>(right), new ArrayList<>(left), true);
            }
        });
        view.findViewById(R.id.btnDone).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onSplit(new ArrayList<>(right), new ArrayList<>(left), false);
            }
        });
        updateItems(items);
    }

    /** Starts afresh from the lines: all on the right. */
    public void updateItems(List<OrderItem> items) {
        right.clear();
        left.clear();
        for (OrderItem item : items) {
            // Lines with status 1 are left out of both sides, so they can be neither moved nor
            // handed on.
            if (item.getStatus() == 1) {
                continue;
            }
            // Each side gets its own clone; the left copy has id 0 and quantity 0, so that side
            // starts empty.
            right.add(item.clone());
            OrderItem moved = item.clone();
            moved.setId(0);
            moved.setQty(0);
            left.add(moved);
        }
        redraw();
    }

    /** One of the line's quantity (or what is left of it below one) moves to the other side. */
    private void move(List<OrderItem> from, List<OrderItem> to, int position) {
        OrderItem source = from.get(position);
        // A quantity of 2.5 moves 1 and leaves 1.5, a quantity of 0.5 moves all of its 0.5, and at
        // 0 nothing moves.
        double qty = Math.min(1, source.getQty());
        if (qty <= 0) {
            return;
        }
        source.setQty(source.getQty() - qty);
        to.get(position).setQty(to.get(position).getQty() + qty);
        redraw();
    }

    private void redraw() {
        // New adapters are set on every change, so rows of quantity 0 still appear and positions
        // keep matching the lists.
        rightView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.adapter_order_line, R.id.tvLine, labels(right)));
        leftView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.adapter_order_line, R.id.tvLine, labels(left)));
    }

    private static List<String> labels(List<OrderItem> items) {
        List<String> labels = new ArrayList<>();
        for (OrderItem item : items) {
            double qty = item.getQty();
            // Whole quantities drop their decimal part: 2.0 shows as "2 x Tea" and 1.5 as "1.5 x
            // Tea".
            labels.add((qty == (long) qty ? String.valueOf((long) qty) : String.valueOf(qty)) + " x " + item.getItemName());
        }
        return labels;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
    }

    public void setOnSplitListener(SplitListener listener) {
        this.splitListener = listener;
    }

    public void setOnSplitConfirmListener(SplitConfirmListener listener) {
        this.confirmListener = listener;
    }
}
