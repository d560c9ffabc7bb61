/*
 * Feeds a spinner with table groups, showing each group's name in the platform's simple spinner
 * layouts for the closed and open states. Both views go through one binder, which reuses a
 * recycled TextView when one is given and enlarges the text in dual-pane mode. The list is held as
 * passed, so later changes show after notifyDataSetChanged.
 */
package w1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevo.pos.bean.TableGroup;

import java.util.List;

/** The table groups of the table map's group selector, by name. */
public class TableGroupAdapter extends BaseAdapter {

    private final Context context;
    private final List<TableGroup> tableGroups;
    /**
     * Chooses the text size: 20 sp in dual-pane layouts and 16 sp otherwise.
     */
    private final boolean dualPane;

    public TableGroupAdapter(Context context, List<TableGroup> tableGroups, boolean dualPane) {
        this.context = context;
        this.tableGroups = tableGroups;
        this.dualPane = dualPane;
    }

    @Override
    public int getCount() {
        return tableGroups.size();
    }

    @Override
    public TableGroup getItem(int position) {
        return tableGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays with a group only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // The root of both platform layouts is a TextView, so both the recycled and the inflated
        // view are cast to it. Inflating with attachToRoot false takes the parent's layout params
        // without adding the view.
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        // Text and size are set on every bind, because a recycled view still shows its previous
        // group.
        view.setText(getItem(position).getName());
        view.setTextSize(dualPane ? 20 : 16);
        return view;
    }
}
