/*
 * Writes every check of a split in one database transaction, so the database writes of all checks
 * commit or roll back together. The first order keeps its id and is updated in place, its old
 * lines and modifiers deleted and rewritten. Every later order has its id reset to 0, so store
 * inserts it as a new order with a fresh order time and the next invoice number. After commit the
 * first order, now carrying its stored line ids, is returned to the calling activity, which is
 * then finished.
 */
package presenters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.OpOrderSplitActivity;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;

import java.util.List;

import app.settings.SettingsStore;
import datetime.DateUtil;

/**
 * Stores the checks of a split: the first keeps the order (its id, its lines replaced), the others
 * become new open orders; the first goes back to the payment screen as its result.
 */
public class OrderSplitPresenter {

    private final OpOrderSplitActivity view;
    private final SQLiteDatabase db;

    public OrderSplitPresenter(OpOrderSplitActivity view) {
        this.view = view;
        db = POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    public void saveSplitOrders(List<Order> orders) {
        db.beginTransaction();
        try {
            for (int i = 0; i < orders.size(); i++) {
                Order order = orders.get(i);
                if (i > 0) {
                    // Later checks get id 0 so store takes its insert branch; the first keeps its
                    // id, and if that id is already 0 it is inserted too.
                    order.setId(0);
                }
                store(order);
            }
            // Reached only if every store returns without throwing; otherwise endTransaction rolls
            // back all checks.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction, so the returned order has the line ids set by store; orders
        // must not be empty, or get(0) throws.
        Intent data = new Intent().putExtra("bundleOrder", (android.os.Parcelable) orders.get(0));
        view.setResult(Activity.RESULT_OK, data);
        view.finish();
    }

    /**
     * Maps the order header onto the orders columns; order_time and invoice_num are set only for a
     * new order.
     */
    private void store(Order order) {
        ContentValues v = new ContentValues();
        v.put("order_num", order.getOrderNum());
        v.put("order_type", order.getOrderType());
        v.put("status", order.getStatus());
        v.put("table_id", order.getTableId());
        v.put("table_name", order.getTableName());
        v.put("waiter_name", order.getWaiterName());
        v.put("person_num", order.getPersonNum());
        v.put("customer_name", order.getCustomerName());
        v.put("customer_id", order.getCustomerId());
        v.put("sub_total", order.getSubTotal());
        v.put("discount_amt", order.getDiscountAmt());
        v.put("service_amt", order.getServiceAmt());
        v.put("amount", order.getAmount());
        v.put("rounding", order.getRounding());
        v.put("gratuity_amt", order.getGratuityAmount());
        v.put("minimum_charge", order.getMinimumCharge());
        v.put("delivery_fee", order.getDeliveryFee());
        v.put("tax1_amt", order.getTax1Amt());
        v.put("tax2_amt", order.getTax2Amt());
        v.put("tax3_amt", order.getTax3Amt());
        String[] id = {String.valueOf(order.getId())};
        // A stored order is overwritten: modifiers are deleted first because their delete finds
        // them through the order_item rows that the next delete removes.
        if (order.getId() > 0) {
            db.update("orders", v, "id = ?", id);
            db.delete("order_modifier", "order_item_id IN (SELECT id FROM order_item WHERE order_id = ?)", id);
            db.delete("order_item", "order_id = ?", id);
        } else {
            SettingsStore settings = new SettingsStore(view);
            order.setOrderTime(DateUtil.now());
            v.put("order_time", order.getOrderTime());
            // insert returns the new row id, or -1 on failure, and that becomes the order id its
            // lines point to.
            order.setId(db.insert("orders", null, v));
            // The invoice counter lives in settings: the last number is incremented keeping its
            // width, e.g. "0041" gives "0042" and "999" gives "1000"; with none stored the initial
            // number is used.
            String last = settings.getInvoiceNum();
            String invoiceNum = last == null || last.isEmpty() ? settings.getInvoiceNumInitial()
                    : String.format("%0" + last.length() + "d", util.NumberParser.parseInt(last) + 1);
            settings.setInvoiceNum(invoiceNum);
            // The stored invoice_num wraps the counter in the configured prefix and suffix, while
            // the counter itself is saved without them.
            order.setInvoiceNum(settings.getInvoiceNumPrefix() + invoiceNum + settings.getInvoiceNumSuffix());
            ContentValues invoice = new ContentValues();
            invoice.put("invoice_num", order.getInvoiceNum());
            // A second update is needed because the invoice number is built after the insert,
            // which carries no invoice_num.
            db.update("orders", invoice, "id = ?", new String[] {String.valueOf(order.getId())});
        }
        // Lines are numbered 0, 1, 2 and so on in list order, starting again for each order.
        int sequence = 0;
        for (OrderItem item : order.getOrderItems()) {
            ContentValues line = new ContentValues();
            line.put("order_id", order.getId());
            line.put("item_id", item.getItemId());
            line.put("category_id", item.getCategoryId());
            line.put("item_name", item.getItemName());
            line.put("kitchen_item_name", item.getKitchenItemName());
            line.put("remark", item.getRemark());
            line.put("qty", item.getQty());
            line.put("price", item.getPrice());
            line.put("discount_amt", item.getDiscountAmt());
            line.put("discount_name", item.getDiscountName());
            line.put("status", item.getStatus());
            line.put("sequence", sequence++);
            line.put("tax1_id", item.getTax1Id());
            line.put("tax2_id", item.getTax2Id());
            line.put("tax3_id", item.getTax3Id());
            // Each line is pointed at this order and given its new row id, which its modifiers
            // need as order_item_id.
            item.setOrderId(order.getId());
            item.setId(db.insert("order_item", null, line));
            for (OrderModifier modifier : item.getOrderModifiers()) {
                ContentValues m = new ContentValues();
                m.put("order_item_id", item.getId());
                m.put("name", modifier.getModifierName());
                m.put("price", modifier.getPrice());
                m.put("qty", modifier.getQty());
                m.put("type", modifier.getType());
                db.insert("order_modifier", null, m);
            }
        }
    }
}
