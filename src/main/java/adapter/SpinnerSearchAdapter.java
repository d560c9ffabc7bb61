/*
 * Feeds a filterable item search box. The Filter narrows the full item list to the items whose
 * name contains the typed text, ignoring case, and publishResults swaps in the list that the
 * adapter methods read.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dormevo.pos.bean.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Suggestions of an item search box: the items whose name holds the typed text. */
public class SpinnerSearchAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final int layoutRes;
    private final List<Item> all;
    /**
     * Starts as the same list as all, and after each filter it becomes a new list of matches.
     */
    private List<Item> shown;

    public SpinnerSearchAdapter(Context context, int layoutRes, ArrayList<Item> items) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.all = items;
        this.shown = items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Item getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // layoutRes must have a TextView as its root, because the row is cast to one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this off the main thread, so it builds a new list and leaves shown
                // untouched.
                List<Item> found = new ArrayList<>();
                // A null constraint becomes empty text, which every name contains, so clearing the
                // box shows all items again.
                String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (Item item : all) {
                    // String.valueOf keeps a null name from throwing, and such a name is matched
                    // as the text "null". Locale.ROOT keeps the lowercasing independent of the
                    // device language.
                    if (String.valueOf(item.getName()).toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<Item>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object result) {
                // A chosen suggestion is written into the box as its name.
                return ((Item) result).getName();
            }
        };
    }
}
