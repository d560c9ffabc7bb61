/*
 * Shows one RecyclerView row for each inventory analysis entry, filled from the fixed list given
 * at construction.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.InventoryAnalysis;

import java.util.List;

import util.NumberFormatter;

/** Rows of the inventory analysis: item, category and location, quantity × cost = amount. */
public class InventoryAnalysisAdapter extends RecyclerView.Adapter<InventoryAnalysisAdapter.Holder> {

    private final List<InventoryAnalysis> items;
    /**
     * Used both to inflate rows and to fetch the row format string.
     */
    private final Context context;

    public InventoryAnalysisAdapter(List<InventoryAnalysis> items, Context context) {
        this.items = items;
        this.context = context;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;
        final TextView amount;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            detail = view.findViewById(R.id.detail);
            amount = view.findViewById(R.id.amount);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_inventory_analysis, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        InventoryAnalysis item = items.get(position);
        holder.name.setText(item.getItemName());
        // A null location is shown as empty, giving for example "Drinks / "; a null category would
        // print as "null" through string concatenation.
        holder.detail.setText(item.getCategory() + " / " + (item.getLocation() == null ? "" : item.getLocation()));
        // The three numbers go into the inventoryAnalysisRow string resource in the order
        // quantity, cost, amount, each formatted with 2 as the places argument; the amount is read
        // from the entry, not computed here.
        holder.amount.setText(context.getString(R.string.inventoryAnalysisRow, NumberFormatter.format(item.getQty(), 2),
                NumberFormatter.format(item.getCost(), 2), NumberFormatter.format(item.getAmount(), 2)));
    }

    @Override
    public int getItemCount() {
        // The list is never replaced, so only changes the caller makes to it alter the count.
        return items.size();
    }
}
