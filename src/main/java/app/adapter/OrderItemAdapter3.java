/*
 * Backs an ExpandableListView with one group per order line and one child per modifier of that
 * line, both using the same one-text row layout. A group's text is built from qty, name and
 * amount, followed by optional lines for the discount, remark, course, status and order time.
 * Which group is highlighted depends on the hosting fragment. OrderedItemsFragment keeps its own
 * selection; otherwise the adapter's selectedPosition is used, and only under OrderFragment do
 * group taps set it and report the line back.
 */
package app.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;

import java.util.List;

import app.settings.SettingsStore;
import app.ui.OrderFragment;
import app.ui.OrderedItemsFragment;
import util.NumberFormatter;

/**
 * The lines of an order (groups) with their modifiers (children). In the lines being ordered a
 * tap selects a line and the fragment shows its buttons; the ordered lines select through the
 * list's own group clicks. The selected line is highlighted.
 */
public class OrderItemAdapter3 extends BaseExpandableListAdapter {

    private final OpOrderBaseActivity activity;
    private final Fragment fragment;
    private final List<OrderItem> items;
    private final boolean showTime;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public OrderItemAdapter3(OpOrderBaseActivity activity, Fragment fragment, List<OrderItem> items) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
        showTime = new SettingsStore(activity).isShowOrderItemTime();
    }

    public OrderItem getSelectedItem() {
        // Returns null for -1 or for a position past the end, as happens after lines are removed.
        return selectedPosition < 0 || selectedPosition >= items.size() ? null : items.get(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Notifying rebinds every row, so the highlight moves at once.
        notifyDataSetChanged();
    }

    private int getHighlighted() {
        // The ordered lines keep their selection in the fragment, so setSelectedPosition has no
        // effect on their highlight.
        if (fragment instanceof OrderedItemsFragment) {
            return ((OrderedItemsFragment) fragment).getSelectedPosition();
        }
        return selectedPosition;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).getOrderModifiers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getOrderModifiers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private View row(View convertView, ViewGroup parent) {
        // Groups and children inflate the same layout and reuse the given row as it is.
        return convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.adapter_order_line, parent, false);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = row(convertView, parent);
        OrderItem item = items.get(groupPosition);
        StringBuilder text = new StringBuilder();
        // For example, qty 2 and price 3.5 give the amount 7, formatted to 2 places after the item
        // name.
        text.append(NumberFormatter.formatInput(item.getQty())).append(" x ").append(item.getItemName())
                .append("  ").append(NumberFormatter.format(item.getPrice() * item.getQty(), 2));
        // A discount line appears only for a non-zero amount, and its name prefix is dropped when
        // the name is empty.
        if (item.getDiscountAmt() != 0) {
            text.append("\n  ").append(TextUtils.isEmpty(item.getDiscountName()) ? "" : item.getDiscountName() + " ")
                    .append("-").append(NumberFormatter.format(item.getDiscountAmt(), 2));
        }
        if (!TextUtils.isEmpty(item.getRemark())) {
            text.append("\n  ").append(item.getRemark());
        }
        if (!TextUtils.isEmpty(item.getCourseName())) {
            text.append("\n  [").append(item.getCourseName()).append("]");
        }
        // Status 1 adds the void label and any cancel reason, 2 adds the hold label and 4 adds the
        // not-on-table label; other statuses add nothing.
        if (item.getStatus() == 1) {
            text.append("\n  ").append(activity.getString(R.string.lbVoid));
            if (!TextUtils.isEmpty(item.getCancelReason())) {
                text.append(": ").append(item.getCancelReason());
            }
        } else if (item.getStatus() == 2) {
            text.append("\n  ").append(activity.getString(R.string.lbHold));
        } else if (item.getStatus() == 4) {
            text.append("\n  ").append(activity.getString(R.string.lbOrderItemNotOnTable));
        }
        // The order time shows only when the setting read in the constructor allows it.
        if (showTime && !TextUtils.isEmpty(item.getOrderTime())) {
            text.append("\n  ").append(item.getOrderTime());
        }
        ((TextView) view.findViewById(R.id.tvLine)).setText(text);
        // LTGRAY marks the highlighted line, and every other row is set back to transparent
        // because recycled rows keep their old color.
        view.setBackgroundColor(groupPosition == getHighlighted() ? Color.LTGRAY : Color.TRANSPARENT);
        if (fragment instanceof OrderFragment) {
            // The listener is set on each bind and captures this bind's position and line.
            view.setOnClickListener(v -> {
                setSelectedPosition(groupPosition);
                ((OrderFragment) fragment).onItemSelected(item);
            });
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = row(convertView, parent);
        OrderModifier modifier = items.get(groupPosition).getOrderModifiers().get(childPosition);
        ((TextView) view.findViewById(R.id.tvLine)).setText("    + " + modifier.getModifierName() + "  "
                + NumberFormatter.format(modifier.getPrice() * modifier.getQty(), 2));
        // Uses the group's test, so modifiers are shaded together with their line.
        view.setBackgroundColor(groupPosition == getHighlighted() ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
