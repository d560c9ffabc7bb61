/*
 * Lays out each check of a split order as a column built in code, with a title, the check's lines
 * and its total. Each bind recalculates the check with OrderCalculator before it shows the amount.
 * Tapping a line opens a menu with two kinds of choice. One moves the line object between the
 * checks' lists and rebinds everything; the other hands the line to the activity to be split into
 * 2, 3 or 4 shares.
 */
package adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.OpOrderSplitActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

import common.PriceFormatter;
import util.OrderCalculator;

/**
 * One column per check: its lines and total. A tapped line is moved to another check or split
 * among several.
 */
public class SplitAdapter extends RecyclerView.Adapter<SplitAdapter.Holder> {

    private static final int[] SHARES = {2, 3, 4};

    private final OpOrderSplitActivity activity;
    private final List<Order> orders;
    private final PriceFormatter formatter;

    public SplitAdapter(OpOrderSplitActivity activity, List<Order> orders) {
        this.activity = activity;
        this.orders = orders;
        Company company = POSApp.getInstance().getCompany();
        formatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(), company.getDecimalPlace());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout column;

        Holder(LinearLayout column) {
            super(column);
            this.column = column;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(16, 16, 16, 16);
        // The column is 260 dp wide, converted to pixels, so at density 2 it is 520 px; the
        // padding above is in raw pixels.
        int width = (int) (260 * parent.getResources().getDisplayMetrics().density);
        column.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(column);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Order order = orders.get(position);
        // Totals are recomputed on every bind, so after a move both checks show their new totals.
        OrderCalculator.calculate(order, order.getOrderItems());
        // A recycled column still holds the children of its previous check.
        holder.column.removeAllViews();
        TextView title = text(holder, activity.getString(R.string.lbCheck, position + 1), 20);
        title.setGravity(Gravity.CENTER);
        // Each click handler captures its own line object and check, not an index.
        for (OrderItem item : new ArrayList<>(order.getOrderItems())) {
            TextView line = text(holder, util.NumberFormatter.formatQty(item.getQty()) + "  " + item.getItemName() + "  "
                    + formatter.format(item.getPrice() * item.getQty()), 18);
            line.setMinHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
            line.setOnClickListener(v -> chooseMove(order, item));
        }
        TextView total = text(holder, activity.getString(R.string.lbTotal) + "  " + formatter.format(order.getAmount()), 20);
        total.setGravity(Gravity.END);
    }

    private TextView text(Holder holder, String s, int size) {
        TextView view = new TextView(activity);
        view.setText(s);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER_VERTICAL);
        holder.column.addView(view);
        return view;
    }

    /** Offers the other checks to move the line to, and the shares to split it into. */
    private void chooseMove(Order from, OrderItem item) {
        // labels and targets share indexes for the move entries, and the share entries follow
        // after them with no target.
        List<String> labels = new ArrayList<>();
        List<Order> targets = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            // Checks are compared by reference, so only the check that holds the line is left out.
            if (orders.get(i) != from) {
                labels.add(activity.getString(R.string.lbMoveTo, i + 1));
                targets.add(orders.get(i));
            }
        }
        for (int share : SHARES) {
            labels.add(activity.getString(R.string.lbSplitAmong, share));
        }
        new AlertDialog.Builder(activity).setTitle(item.getItemName())
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    // For example, with three checks and a tap in check 2 the menu reads move to
                    // 1, move to 3, then shares 2, 3 and 4; picking index 3 gives SHARES[3 - 2], a
                    // split into 3.
                    if (which < targets.size()) {
                        from.getOrderItems().remove(item);
                        targets.get(which).getOrderItems().add(item);
                        // Only the lists change here, and rebinding every column shows the result.
                        notifyDataSetChanged();
                    } else {
                        // The split is left to the activity, and this adapter does not rebind
                        // after it.
                        activity.splitItemAmong(SHARES[which - targets.size()], from, item);
                    }
                }).show();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
