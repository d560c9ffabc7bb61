/*
 * Shows a category's items as tiles and turns a tap into a new order line. setItems recounts, for
 * each item, the quantity already on the activity's order lines so the tile can show it. A tap
 * builds a one-unit line priced by the activity's price type and passed through
 * PromotionDiscountManager. The line is then added to the activity's lines, either straight away
 * or after the modifier dialog confirms it.
 */
package adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.fragment.BaseDialogFragment;
import com.dormevo.ixvovex.fragment.ModifierDialog;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

import helper.ImagePickHandler;
import presenter.PromotionDiscountManager;
import util.ColorParser;
import util.NumberFormatter;

/**
 * The item tiles of a category: name, price and how many the order holds. A tap adds a line of
 * one to the order; an item with required modifiers or a modifier popup goes through the
 * modifier dialog first.
 */
public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ItemViewHolder> {

    private final OpOrderBaseActivity activity;
    private List<Item> items = new ArrayList<>();
    /**
     * Passed to createOrderItem for each new line.
     */
    private Category category;

    public OrderItemAdapter(OpOrderBaseActivity activity, Order order) {
        this.activity = activity;
    }

    /**
     * Each item's count starts at zero and adds the qty of every order line with its id, so lines
     * of 2 and 1 of the same item show 3.
     */
    public void setItems(List<Item> items, Category category) {
        this.items = items;
        this.category = category;
        for (Item item : items) {
            item.setOrderQty(0);
            for (OrderItem line : activity.getOrderItems()) {
                if (line.getItemId() == item.getId()) {
                    item.setOrderQty(item.getOrderQty() + line.getQty());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_order_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // The item is looked up by the holder's position at tap time, because holders are reused
        // for other items.
        view.setOnClickListener(v -> addItem(items.get(holder.getAdapterPosition())));
        return holder;
    }

    private void addItem(Item item) {
        OrderItem orderItem = ImagePickHandler.createOrderItem(category, item, 1);
        orderItem.setPrice(ImagePickHandler.getPrice(activity.getPriceType(), item));
        // The promotion discount is applied before the modifier dialog, so the dialog receives the
        // line already discounted.
        new PromotionDiscountManager(activity).discountLine(item, orderItem);
        // Either a required modifier group or the item's popup flag sends the line through the
        // dialog.
        if (ImagePickHandler.hasRequiredModifiers(item.getModifierGroupMinQtys()) | item.isModifierPopup()) {
            ModifierDialog modifierDialog = new ModifierDialog();
            Bundle b = new Bundle();
            b.putParcelable("bundleOrderItem", orderItem);
            modifierDialog.setArguments(b);
            modifierDialog.setCallback(new BaseDialogFragment.ModifierDialogCallback() {
                @Override
                public void onConfirm() {
                    // The line is added only from onConfirm, so closing the dialog any other way
                    // adds nothing here.
                    activity.getOrderItems().add(orderItem);
                    activity.hideImageButton(orderItem);
                }
            });
            modifierDialog.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            activity.getOrderItems().add(orderItem);
            activity.hideImageButton(orderItem);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Item item = items.get(position);
        holder.name.setText(item.getName());
        holder.price.setText(NumberFormatter.format(item.getPrice(), 2));
        // An item that is not on the order shows a blank count rather than 0.
        holder.qty.setText(item.getOrderQty() > 0 ? NumberFormatter.format(item.getOrderQty(), 0) : "");
        // ColorParser turns the item's background string into the tile color.
        holder.itemView.setBackgroundColor(ColorParser.parse(item.getBackground()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView price;
        final TextView qty;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            price = itemView.findViewById(R.id.tvPrice);
            qty = itemView.findViewById(R.id.tvQty);
        }
    }
}
