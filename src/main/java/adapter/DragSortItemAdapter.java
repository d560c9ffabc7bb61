/*
 * Adapts a caller-owned list to a drag-sort ListView and leaves how a row looks to bindItem and
 * how the order is saved to updateSequence. removeAt and insertAt change the shared list itself. A
 * row can therefore be moved with removeAt followed by insertAt at its new position, after which
 * the caller's list already holds the new order.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevo.ixvovex.server.R;

import java.util.List;

/**
 * Rows of a drag-sort list over the caller's own list: moving a row reorders that list, and
 * updateSequence stores the new order.
 */
public abstract class DragSortItemAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> list;
    /**
     * Stored for use by subclasses in bindItem; nothing in this class reads it.
     */
    protected int selectedItemId;

    public DragSortItemAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract void bindItem(T item, View row);

    public abstract void updateSequence();

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    public void removeAt(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void insertAt(T item, int position) {
        list.add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_drag_sort_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.selectLayout = convertView.findViewById(R.id.layoutSelect);
            holder.layout = convertView.findViewById(R.id.layoutItem);
            holder.label = convertView.findViewById(R.id.tvName);
            // The holder is kept in the row's tag so bindItem can fetch its views with getTag on
            // every bind, recycled rows included.
            convertView.setTag(holder);
        }
        bindItem(list.get(position), convertView);
        return convertView;
    }

    public static class ItemViewHolder {
        public View selectLayout;
        public View layout;
        public TextView label;
    }
}
