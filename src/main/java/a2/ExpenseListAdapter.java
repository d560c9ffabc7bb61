/*
 * Binds a list of expenses to RecyclerView rows and reports row taps to an optional listener. The
 * money, date and time formats are read once in the constructor from the company and the user's
 * settings, so later changes to them show only in a new adapter.
 */
package a2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Expense;

import java.util.List;

import app.settings.SettingsStore;
import common.PriceFormatter;
import dates.DateFormatter;

/** Rows of expenses: time, item, category, amount, and the note when there is one. */
public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.Holder> {

    private List<Expense> items;
    private final LayoutInflater inflater;
    private final PriceFormatter priceFormatter;
    private final String dateFormat;
    private final String timeFormat;
    /**
     * May stay null, in which case taps are ignored.
     */
    private RecyclerViewEvents.OnItemClickListener listener;

    public ExpenseListAdapter(Context context, List<Expense> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        Company company = POSApp.getInstance().getCompany();
        priceFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        SettingsStore settings = new SettingsStore(context);
        dateFormat = settings.getDateFormat();
        timeFormat = settings.getShortTimeFormat();
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to change.
     */
    public void setItems(List<Expense> items) {
        this.items = items;
    }

    public void setOnItemClickListener(RecyclerViewEvents.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The rows have no action menus of their own, so there is none to close. */
    public void closeItemMenus() {
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.adapter_op_expense_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Expense e = items.get(position);
        holder.time.setText(DateFormatter.format(e.getTime(), dateFormat, timeFormat));
        holder.item.setText(e.getItemName());
        holder.category.setText(e.getCategoryName());
        holder.amount.setText(priceFormatter.format(e.getAmount()));
        holder.note.setText(e.getNote());
        // TextUtils.isEmpty covers both a null and an empty note, so either one hides the row's
        // note view and leaves no blank line.
        holder.note.setVisibility(TextUtils.isEmpty(e.getNote()) ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind and replaces the one from the row's earlier binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the row is tapped, not captured at bind time, so it
                // stays right after rows move; it can be RecyclerView.NO_POSITION while the row is
                // being removed.
                listener.onItemClick(v, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, and it is never checked.
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView item;
        final TextView category;
        final TextView amount;
        final TextView note;

        /**
         * These view ids must exist in adapter_op_expense_list, because findViewById returns null
         * otherwise.
         */
        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tvDate);
            item = view.findViewById(R.id.tvItem);
            category = view.findViewById(R.id.tvCategory);
            amount = view.findViewById(R.id.tvAmount);
            note = view.findViewById(R.id.tvNote);
        }
    }
}
