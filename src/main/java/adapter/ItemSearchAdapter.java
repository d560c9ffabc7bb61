/*
 * Backs a ListView of search results and shows each item's name in the platform's one-line list
 * row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevo.pos.bean.Item;

import java.util.ArrayList;
import java.util.List;

/** The items found by a name search, one name a row. */
public class ItemSearchAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so the list can be shown before any search runs.
     */
    private List<Item> items = new ArrayList<>();

    public ItemSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id, so ids follow items rather than positions.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the root view of simple_list_item_1 is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(items.get(position).getName());
        return view;
    }
}
