/*
 * Reads the menu and reads and writes orders in the app's SQLite database, then reports to the
 * order screen through its callbacks. saveOrder is the core. In one transaction it writes the
 * order row, numbers a new order, rewrites the lines with their modifiers, and replaces the
 * payments when the order carries any. submitOrder then writes the delivery fields. loadOrders
 * rebuilds orders with their lines, modifiers and the matching stored customer. The screen actions
 * change the in-memory order, store it through submitOrder, and then call the screen back or leave
 * it.
 */
package data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.OpOrderBaseActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.ixvovex.server.R;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Category;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberGift;
import com.dormevo.pos.bean.MemberRewardLog;
import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.Note;
import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ixvovex.dialog.BaseSelectDialog;
import app.ixvovex.dialog.SingleOrderDialog;
import app.ixvovex.dialog.SplitOrderDialog;
import app.settings.OrderTotals;
import app.service.MemberGiftService;
import app.settings.SettingsStore;
import datetime.DateUtil;
import dialog.CustomerSelectDialog;
import helper.ActivityNavigator;
import service.CustomerService;
import service.PrinterService;

/**
 * Presenter of the order-taking screens on the app's database: the menu (categories with their
 * items), the orders with their lines, modifiers and payments, and the tables. Answers reach the
 * screen as a map with "serviceStatus" ("1") and "serviceData".
 */
public class MenuData {

    /**
     * Null when built from a plain context. Every method that shows a dialog or toast, or calls
     * the screen back, uses it, so only the storage methods work without a screen.
     */
    private final OpOrderBaseActivity view;
    private final android.content.Context context;
    /**
     * One writable database serves every query and write, and saveOrder's transaction runs on it.
     */
    private final SQLiteDatabase db;

    public MenuData(OpOrderBaseActivity view) {
        this.view = view;
        this.context = view;
        db = PosDatabase.getInstance(view).getWritableDatabase();
    }

    /** Reads and stores orders for a screen that takes no order (nothing is called back). */
    public MenuData(android.content.Context context) {
        this.view = null;
        this.context = context;
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * Every callback gets this map shape. The status is always "1", because no method here reports
     * failure through the map.
     */
    private static Map<String, Object> result(Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("serviceStatus", "1");
        map.put("serviceData", data);
        return map;
    }

    /** The categories in their order, each with its items on sale. */
    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        // Ordered by sequence, with id breaking ties. Each category row runs one more query for
        // its items.
        try (Cursor c = db.rawQuery("SELECT id, name, background_color, font_color, image FROM category"
                + " ORDER BY sequence, id", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.setId(c.getLong(0));
                category.setName(c.getString(1));
                category.setBackgroundColor(c.getString(2));
                category.setFontColor(c.getString(3));
                category.setImage(c.getBlob(4));
                category.setItemList(loadItems(category.getId()));
                categories.add(category);
            }
        }
        return categories;
    }

    private List<Item> loadItems(long categoryId) {
        List<Item> items = new ArrayList<>();
        // Lists only items that are enabled (NULL counts as enabled) and not stopped from sale
        // (NULL counts as on sale), ordered like the categories.
        try (Cursor c = db.rawQuery("SELECT id, name, kitchen_item_name, bar_code1, bar_code2, bar_code3, price,"
                + " take_out_price, delivery_price, modifier_group_ids, modifier_popup, background, font_color,"
                + " printer_ids, tax1_id, tax2_id, tax3_id, course_id, discountable FROM item WHERE category_id = ? AND (enable IS NULL OR enable != 0)"
                + " AND (stop_sale IS NULL OR stop_sale = 0) ORDER BY sequence, id",
                new String[] {String.valueOf(categoryId)})) {
            while (c.moveToNext()) {
                Item item = new Item();
                item.setId(c.getLong(0));
                item.setCategoryId(categoryId);
                item.setName(c.getString(1));
                item.setKitchenItemName(c.getString(2));
                item.setBarCode1(c.getString(3));
                item.setBarCode2(c.getString(4));
                item.setBarCode3(c.getString(5));
                item.setPrice(c.getDouble(6));
                item.setTakeOutPrice(c.getDouble(7));
                item.setDeliveryPrice(c.getDouble(8));
                item.setModifierGroupIds(c.getString(9));
                // getInt and getDouble read a NULL column as 0, so NULL flags come out false and
                // NULL prices and tax ids come out 0.
                item.setModifierPopup(c.getInt(10) != 0);
                item.setBackground(c.getString(11));
                item.setFontColor(c.getString(12));
                item.setPrinterIds(c.getString(13));
                item.setTax1Id(c.getInt(14));
                item.setTax2Id(c.getInt(15));
                item.setTax3Id(c.getInt(16));
                item.setCourseId(c.getInt(17));
                item.setDiscountable(c.getInt(18) != 0);
                items.add(item);
            }
        }
        return items;
    }

    /** Stores the order with its lines (a new order gets its id and invoice number). */
    public void submitOrder(Order order) {
        // saveDelivery runs after saveOrder's transaction has ended and outside it, and it needs
        // the id that saveOrder gives a new order.
        saveOrder(order, false);
        saveDelivery(order);
    }

    /**
     * Every save writes kept explicitly. submitOrder passes false, so storing a parked order
     * through it clears its parked mark.
     */
    private void saveOrder(Order order, boolean kept) {
        ContentValues v = new ContentValues();
        v.put("order_num", order.getOrderNum());
        v.put("order_type", order.getOrderType());
        v.put("status", order.getStatus());
        v.put("table_id", order.getTableId());
        v.put("table_name", order.getTableName());
        v.put("waiter_name", order.getWaiterName());
        v.put("person_num", order.getPersonNum());
        v.put("customer_name", order.getCustomerName());
        v.put("end_time", order.getEndTime());
        v.put("cancel_person", order.getCancelPerson());
        v.put("cancel_reason", order.getCancelReason());
        v.put("remark", order.getRemark());
        v.put("sub_total", order.getSubTotal());
        v.put("discount_amt", order.getDiscountAmt());
        v.put("service_amt", order.getServiceAmt());
        v.put("discount_reason", order.getDiscountReason());
        v.put("service_fee_name", order.getServiceFeeName());
        v.put("amount", order.getAmount());
        v.put("kept", kept ? 1 : 0);
        v.put("tax1_amt", order.getTax1Amt());
        v.put("tax2_amt", order.getTax2Amt());
        v.put("tax3_amt", order.getTax3Amt());
        v.put("tax1_total_amt", order.getTax1TotalAmt());
        v.put("tax2_total_amt", order.getTax2TotalAmt());
        v.put("tax3_total_amt", order.getTax3TotalAmt());
        // The order row, its lines, its modifiers and its payments commit together or not at all.
        db.beginTransaction();
        try {
            // Id 0 means the order was never stored, so it is inserted and then numbered.
            // order_time is put only on this path, so later updates never change the stored order
            // time.
            if (order.getId() == 0) {
                order.setOrderTime(DateUtil.now());
                v.put("order_time", order.getOrderTime());
                order.setId(db.insert("orders", null, v));
                SettingsStore settings = new SettingsStore(context);
                // The counters in settings hold only the bare number, and the prefix and suffix
                // are added to the order's copy. With a last invoice "0099", the next is "0100".
                String invoiceNum = next(settings.getInvoiceNum(), settings.getInvoiceNumInitial());
                settings.setInvoiceNum(invoiceNum);
                order.setInvoiceNum(settings.getInvoiceNumPrefix() + invoiceNum + settings.getInvoiceNumSuffix());
                // An order number already set on the order is kept. Only a null one draws the next
                // order number.
                if (order.getOrderNum() == null) {
                    order.setOrderNum(next(settings.getOrderNum(), settings.getOrderNumInitial()));
                    settings.setOrderNum(order.getOrderNum());
                }
                ContentValues invoice = new ContentValues();
                invoice.put("invoice_num", order.getInvoiceNum());
                invoice.put("order_num", order.getOrderNum());
                // The invoice and order numbers are written by a second update because they are
                // worked out only after the insert.
                db.update("orders", invoice, "id = ?", new String[] {String.valueOf(order.getId())});
            } else {
                db.update("orders", v, "id = ?", new String[] {String.valueOf(order.getId())});
            }
            saveLines(order);
            // The payments the order carries replace the stored ones; an order read without them keeps them.
            if (!order.getOrderPayments().isEmpty()) {
                storePayments(order);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The order's payments, with their change, gift card and gratuity, in place of the stored ones. */
    public void storePayments(Order order) {
        // Deleting first makes the stored payments exactly the order's list. A direct call with an
        // empty list removes them all.
        db.delete("order_payment", "order_id = ?", new String[] {String.valueOf(order.getId())});
        for (OrderPayment payment : order.getOrderPayments()) {
            ContentValues p = new ContentValues();
            p.put("order_id", order.getId());
            p.put("payment_name", payment.getPaymentMethodName());
            p.put("amount", payment.getAmount());
            p.put("paid_amt", payment.getPaidAmt());
            p.put("change_amt", payment.getChangeAmt());
            p.put("gift_card_id", payment.getGiftCardId());
            p.put("gratuity_amt", payment.getGratuityAmount());
            p.put("gratuity_name", payment.getGratuityName());
            db.insert("order_payment", null, p);
        }
    }

    /** The number after the last one given, as wide; the initial number when none was given yet. */
    private static String next(String last, String initial) {
        // With no number given yet, the initial number is returned as it is, without adding one.
        if (last == null || last.isEmpty()) {
            return initial;
        }
        // Zero-pads to the width of the last number: "0099" gives "0100", while "99" gives "100"
        // and grows by one digit.
        return String.format("%0" + last.length() + "d", util.NumberParser.parseInt(last) + 1);
    }

    private void saveLines(Order order) {
        StringBuilder kept = new StringBuilder("0");
        for (OrderItem item : order.getOrderItems()) {
            kept.append(',').append(item.getId());
        }
        String[] id = {String.valueOf(order.getId())};
        // All of the order's modifiers are deleted, and the loop below reinserts them for each
        // line. This must run before lines are deleted, since the subquery finds modifiers through
        // their lines.
        db.delete("order_modifier", "order_item_id IN (SELECT id FROM order_item WHERE order_id = ?)", id);
        db.delete("order_item", "order_id = ? AND id NOT IN (" + kept + ")", id);
        int sequence = 0;
        for (OrderItem item : order.getOrderItems()) {
            ContentValues v = new ContentValues();
            v.put("order_id", order.getId());
            v.put("item_id", item.getItemId());
            v.put("category_id", item.getCategoryId());
            v.put("item_name", item.getItemName());
            v.put("kitchen_item_name", item.getKitchenItemName());
            v.put("course_name", item.getCourseName());
            v.put("remark", item.getRemark());
            v.put("cancel_reason", item.getCancelReason());
            v.put("qty", item.getQty());
            v.put("price", item.getPrice());
            v.put("discount_amt", item.getDiscountAmt());
            v.put("discount_name", item.getDiscountName());
            v.put("status", item.getStatus());
            // Sequence follows the list order, which loadLines uses to return the lines in the
            // same order.
            v.put("sequence", sequence++);
            v.put("kitchen_barcode", item.getKitchenBarcode());
            v.put("printer_ids", item.getPrinterIds());
            v.put("tax1_id", item.getTax1Id());
            v.put("tax2_id", item.getTax2Id());
            v.put("tax3_id", item.getTax3Id());
            // A line is stamped with the time it was first stored (ordered); it keeps it after.
            v.put("order_time", item.getOrderTime() != null ? item.getOrderTime() : DateUtil.now());
            // A line is updated in place only when it already belongs to this order. A line
            // carrying another order's id, as after a split or a move, is inserted here as a new
            // row with a new id, and its old row goes when the other order is saved without it.
            if (item.getId() != 0 && item.getOrderId() == order.getId()) {
                db.update("order_item", v, "id = ?", new String[] {String.valueOf(item.getId())});
            } else {
                item.setOrderId(order.getId());
                item.setId(db.insert("order_item", null, v));
            }
            // Modifiers have no ids of their own, so they are inserted afresh on every save under
            // the line's current id.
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

    /** The order as stored, with its lines. */
    public Order loadOrder(long id) {
        List<Order> orders = loadOrders("id = ?", new String[] {String.valueOf(id)});
        // Null when no order has that id.
        return orders.isEmpty() ? null : orders.get(0);
    }

    /** The orders as stored, each with its lines and its stored customer. */
    public List<Order> loadOrders(String where, String[] args) {
        List<Order> orders = new ArrayList<>();
        // All customers are loaded once and matched in memory. When no id matches, the order's
        // customer is left unset.
        List<Customer> customers = new CustomerService(context).getCustomers();
        // The where text is spliced into the SQL, so values go in through args, as loadOrder does.
        try (Cursor c = db.rawQuery("SELECT id, invoice_num, order_num, order_type, status, table_id, table_name,"
                + " waiter_name, person_num, customer_name, order_time, end_time, remark, sub_total, discount_amt,"
                + " service_amt, amount, tax1_amt, tax2_amt, tax3_amt, tax1_total_amt, tax2_total_amt, tax3_total_amt,"
                + " customer_id, delivery_fee, delivery_arrive_date, delivery_arrive_time, receipt_note, rounding,"
                + " discount_reason, service_fee_name, gratuity_amt, minimum_charge FROM orders WHERE " + where + " ORDER BY id", args)) {
            while (c.moveToNext()) {
                Order order = new Order();
                order.setId(c.getLong(0));
                order.setInvoiceNum(c.getString(1));
                order.setOrderNum(c.getString(2));
                order.setOrderType(c.getInt(3));
                order.setStatus(c.getInt(4));
                order.setTableId(c.getLong(5));
                order.setTableName(c.getString(6));
                order.setWaiterName(c.getString(7));
                order.setPersonNum(c.getInt(8));
                order.setCustomerName(c.getString(9));
                order.setOrderTime(c.getString(10));
                order.setEndTime(c.getString(11));
                order.setRemark(c.getString(12));
                order.setSubTotal(c.getDouble(13));
                order.setDiscountAmt(c.getDouble(14));
                order.setServiceAmt(c.getDouble(15));
                order.setAmount(c.getDouble(16));
                order.setTax1Amt(c.getDouble(17));
                order.setTax2Amt(c.getDouble(18));
                order.setTax3Amt(c.getDouble(19));
                order.setTax1TotalAmt(c.getDouble(20));
                order.setTax2TotalAmt(c.getDouble(21));
                order.setTax3TotalAmt(c.getDouble(22));
                order.setCustomerId(c.getLong(23));
                for (Customer customer : customers) {
                    if (customer.getId() == order.getCustomerId()) {
                        order.setCustomer(customer);
                    }
                }
                order.setDeliveryFee(c.getDouble(24));
                order.setDeliveryArriveDate(c.getString(25));
                order.setDeliveryArriveTime(c.getString(26));
                order.setReceiptNote(c.getString(27));
                order.setRounding(c.getDouble(28));
                order.setDiscountReason(c.getString(29));
                order.setServiceFeeName(c.getString(30));
                order.setGratuityAmount(c.getDouble(31));
                order.setMinimumCharge(c.getDouble(32));
                // Each order runs a query for its lines, and each line runs one more for its
                // modifiers.
                order.getOrderItems().addAll(loadLines(order.getId()));
                orders.add(order);
            }
        }
        return orders;
    }

    private List<OrderItem> loadLines(long orderId) {
        List<OrderItem> lines = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, item_id, category_id, item_name, kitchen_item_name, course_name, remark,"
                + " cancel_reason, qty, price, discount_amt, status, kitchen_barcode, printer_ids, tax1_id, tax2_id, tax3_id, order_time,"
                + " IFNULL((SELECT discountable FROM item WHERE item.id = item_id), 0), discount_name FROM order_item"
                + " WHERE order_id = ? ORDER BY sequence", new String[] {String.valueOf(orderId)})) {
            while (c.moveToNext()) {
                OrderItem item = new OrderItem();
                item.setId(c.getLong(0));
                item.setOrderId(orderId);
                item.setItemId(c.getLong(1));
                item.setCategoryId(c.getLong(2));
                item.setItemName(c.getString(3));
                item.setKitchenItemName(c.getString(4));
                item.setCourseName(c.getString(5));
                item.setRemark(c.getString(6));
                item.setCancelReason(c.getString(7));
                item.setQty(c.getDouble(8));
                item.setPrice(c.getDouble(9));
                item.setDiscountAmt(c.getDouble(10));
                item.setStatus(c.getInt(11));
                item.setKitchenBarcode(c.getString(12));
                item.setPrinterIds(c.getString(13));
                item.setTax1Id(c.getInt(14));
                item.setTax2Id(c.getInt(15));
                item.setTax3Id(c.getInt(16));
                item.setOrderTime(c.getString(17));
                item.setDiscountable(c.getInt(18) != 0);
                item.setDiscountName(c.getString(19));
                try (Cursor m = db.rawQuery("SELECT name, price, qty, type FROM order_modifier WHERE order_item_id = ?",
                        new String[] {String.valueOf(item.getId())})) {
                    while (m.moveToNext()) {
                        OrderModifier modifier = new OrderModifier();
                        modifier.setModifierName(m.getString(0));
                        modifier.setPrice(m.getDouble(1));
                        modifier.setQty(m.getDouble(2));
                        modifier.setType(m.getInt(3));
                        item.getOrderModifiers().add(modifier);
                    }
                }
                lines.add(item);
            }
        }
        return lines;
    }

    /** The order's customer: one of the stored customers, or a name typed when none is stored. */
    public void chooseCustomer() {
        // With stored customers, the choice is made in a dialog. With none, only a typed name is
        // taken and the customer id is left alone.
        List<Customer> customers = new CustomerService(view).getCustomers();
        if (!customers.isEmpty()) {
            CustomerSelectDialog dialog = new CustomerSelectDialog(view, view.getOrder(), customers, null);
            dialog.setCallback(order -> {
                order.setCustomerId(order.getCustomer().getId());
                // An order not stored yet (id 0) changes only in memory and reaches the database
                // when it is next submitted.
                if (order.getId() != 0) {
                    submitOrder(order);
                }
                view.onOrderRefreshed(result(order));
            });
            dialog.show();
            return;
        }
        EditText input = new EditText(view);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setText(view.getOrder().getCustomerName());
        new AlertDialog.Builder(view).setTitle(R.string.titleCustomer).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    view.getOrder().setCustomerName(input.getText().toString().trim());
                    if (view.getOrder().getId() != 0) {
                        submitOrder(view.getOrder());
                    }
                    view.onOrderRefreshed(result(view.getOrder()));
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Parks the order with its lines until it is retrieved, and leaves the screen. */
    public void keepOrder(Order order, Object customer, String account) {
        // The acting account becomes the waiter only when the order has none.
        if (order.getWaiterName() == null) {
            order.setWaiterName(account);
        }
        // Stored with kept = 1, so it is offered by retrieveOrders and left out of the combine and
        // transfer lists.
        saveOrder(order, true);
        Toast.makeText(view, R.string.msgOrderKept, Toast.LENGTH_LONG).show();
        ActivityNavigator.exitOrder(view);
    }

    /** Offers the kept orders; the chosen one's lines join the order being taken, unsent. */
    public void retrieveOrders() {
        List<Order> kept = loadOrders("kept = 1", null);
        if (kept.isEmpty()) {
            Toast.makeText(view, R.string.empty, Toast.LENGTH_LONG).show();
            return;
        }
        SingleOrderDialog dialog = new SingleOrderDialog(view, kept);
        dialog.setTitle(view.getString(R.string.titleRetrieveOrder));
        dialog.setOnItemSelectListener(new BaseSelectDialog.OnSelectListener<Order>() {
            @Override
            public void onSelect(Order order) {
                // Deletes the kept order completely: modifiers first (their subquery needs the
                // lines still present), then lines, then the order row.
                String[] id = {String.valueOf(order.getId())};
                db.delete("order_modifier", "order_item_id IN (SELECT id FROM order_item WHERE order_id = ?)", id);
                db.delete("order_item", "order_id = ?", id);
                db.delete("orders", "id = ?", id);
                for (OrderItem item : order.getOrderItems()) {
                    // Id 0 makes the next save insert each retrieved line as a new row of the
                    // current order. Its in-memory modifiers are reinserted with it.
                    item.setId(0);
                    view.getOrderItems().add(item);
                }
                view.onOrderRefreshed(result(view.getOrder()));
            }
        });
        dialog.show();
    }

    /** Tells the kitchen displays the order is being paid. */
    public void notifyPayment(Order order) {
        ContentValues v = new ContentValues();
        // The notice is a kds_item row tied to the order but to no line (order_item_id 0), stamped
        // with the current time.
        v.put("order_item_id", 0);
        v.put("order_id", order.getId());
        v.put("item_name", view.getString(R.string.lbPaymentNotice));
        v.put("status", 9);
        v.put("time", DateUtil.now());
        db.insert("kds_item", null, v);
        Toast.makeText(view, R.string.msgChangeSuccess, Toast.LENGTH_LONG).show();
    }

    /** The order's lines on the kitchen displays start their time afresh. */
    public void updateKdsTime(Order order) {
        ContentValues v = new ContentValues();
        v.put("time", DateUtil.now());
        // Restamps every kitchen-display row of the order, notices included.
        db.update("kds_item", v, "order_id = ?", new String[] {String.valueOf(order.getId())});
        Toast.makeText(view, R.string.msgChangeSuccess, Toast.LENGTH_LONG).show();
    }

    /** Offers the staff accounts; the chosen one becomes the order's waiter. */
    public void changeWaiter() {
        List<String> accounts = new ArrayList<>();
        // Offers every account in the user table, sorted by account name.
        try (Cursor c = db.rawQuery("SELECT account FROM user ORDER BY account", null)) {
            while (c.moveToNext()) {
                accounts.add(c.getString(0));
            }
        }
        new AlertDialog.Builder(view).setTitle(R.string.titleChangeWaiter)
                .setItems(accounts.toArray(new String[0]), (d, which) -> {
                    Order order = view.getOrder();
                    order.setWaiterName(accounts.get(which));
                    // Only an order already stored is saved at once. A new order carries the
                    // waiter until it is submitted.
                    if (order.getId() != 0) {
                        submitOrder(order);
                    }
                    view.onWaiterNameChanged(result(order));
                }).show();
    }

    /**
     * Passing -1 lists every table unless a table has that id.
     */
    private List<Table> loadTableList(long exceptId) {
        List<Table> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, table_group_id, name FROM dining_table WHERE id != ? ORDER BY id",
                new String[] {String.valueOf(exceptId)})) {
            while (c.moveToNext()) {
                Table table = new Table();
                table.setId(c.getLong(0));
                table.setTableGroupId(c.getLong(1));
                table.setName(c.getString(2));
                tables.add(table);
            }
        }
        return tables;
    }

    public void loadAllTables() {
        view.onTableListLoaded(result(loadTableList(-1)));
    }

    /** The tables the order may move to: all but its own. */
    public void loadTables(long tableId, String account) {
        view.onTableListLoaded(result(loadTableList(tableId)));
    }

    /** Stores the order at its new table. */
    public void transferTable(Order order) {
        // Reloading after storing makes the answer show the stored state, with fresh line ids.
        submitOrder(order);
        view.onOrderTableTransferred(result(loadOrder(order.getId())));
    }

    /** The other open orders the order may be combined into. */
    public void loadCombineOrders(long id) {
        view.onCombineOrdersLoaded(result(loadOrders("kept = 0 AND status = 0 AND id != ?",
                new String[] {String.valueOf(id)})));
    }

    /** Stores the order combined away and the order that took its lines, and leaves the screen. */
    public void combineOrder(Order current, Order target, String account) {
        // The combined-away order is emptied, its totals recomputed for no lines, its remark set
        // to the target's invoice number and its status to 7.
        current.getOrderItems().clear();
        OrderTotals.calculate(current, current.getOrderItems());
        current.setRemark(target.getInvoiceNum());
        current.setStatus(7);
        // Storing the emptied order deletes its line rows. The target's save then inserts the
        // lines it took as its own rows, because their order id differs.
        submitOrder(current);
        submitOrder(target);
        ActivityNavigator.syncOrderItems(view, target.getOrderItems());
        ActivityNavigator.exitOrder(view);
    }

    /** Stores the order split off (new) and the order left, and answers with both. */
    public void splitOrder(Order newOrder, Order current, List<OrderItem> newLines, List<OrderItem> currentLines,
                           SplitOrderDialog dialog, boolean isJustSplitList) {
        // Id 0 makes the split-off order a new row with a new invoice number.
        newOrder.setId(0);
        view.getOrderItems().clear();
        newOrder.setOrderItems(new ArrayList<>(newLines));
        current.setOrderItems(new ArrayList<>(currentLines));
        // The current order is stored first, so the moved lines' old rows are deleted before the
        // new order inserts them as its own.
        submitOrder(current);
        submitOrder(newOrder);
        List<Order> orders = new ArrayList<>();
        // Both orders are reloaded, so the answer carries their stored ids and numbers.
        orders.add(loadOrder(current.getId()));
        orders.add(loadOrder(newOrder.getId()));
        view.onSplitOrderSucceeded(result(orders), dialog, isJustSplitList);
    }

    /** Prints the order's lines on the order printer (type 3: the order slip). */
    public void printOrder(Order order, List<OrderItem> lines, int type, boolean isFire) {
        PrinterService printers = new PrinterService(view);
        com.dormevo.pos.bean.POSPrinterSetting printer = printers.getPrinter(7, 7);
        printers.print(printer, PrinterService.render(view, printer, order, lines));
    }

    /** The chosen held lines go to the kitchen and are held no more. */
    public void sendHoldItems(Order order, List<OrderItem> lines) {
        List<OrderItem> sent = new ArrayList<>();
        for (OrderItem chosen : lines) {
            for (OrderItem item : order.getOrderItems()) {
                if (item.getId() == chosen.getId() && item.getStatus() == 2) {
                    item.setStatus(0);
                    // The stored line becomes status 0, while the clone printed on the ticket gets
                    // status 7. Because it is a clone, the ticket's status never reaches the
                    // database.
                    OrderItem printed = item.clone();
                    printed.setStatus(7);
                    sent.add(printed);
                }
            }
        }
        submitOrder(order);
        ActivityNavigator.printOrderItems(view, order, sent, 4, false);
        ActivityNavigator.syncOrderItems(view, order.getOrderItems());
        view.onOrderRefreshed(result(order));
    }

    /** Stores the order with the lines being sent, which join it; the answer goes to the lines fragment. */
    public void placeOrder(Order order, List<OrderItem> items, boolean kept) {
        // The lines being sent are appended and the totals recomputed before storing.
        order.getOrderItems().addAll(items);
        OrderTotals.calculate(order, order.getOrderItems());
        submitOrder(order);
        // Clearing the caller's list after storing keeps the same lines from being added to the
        // order twice.
        items.clear();
        view.onOrderPlaced(result(order));
    }

    /** The sent order goes to the kitchen (its tickets were printed as it was placed): the screen is left. */
    public void sendOrder(long orderId) {
        ActivityNavigator.exitOrder(view);
    }

    /** The lines join the order, which is stored; the screen is left. */
    public void submitItems(List<OrderItem> items) {
        placeOrder(view.getOrder(), items, false);
    }

    /** The staff button of the lines being ordered is never shown. */
    public void showStaffDialog(OrderItem item) {
    }

    /** The discounts of the settings. */
    public List<Discount> getDiscounts() {
        List<Discount> discounts = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, reason, amount, percentage FROM discount ORDER BY id", null)) {
            while (c.moveToNext()) {
                Discount discount = new Discount();
                discount.setId(c.getLong(0));
                discount.setReason(c.getString(1));
                discount.setAmount(c.getDouble(2));
                // The percentage flag is stored as an int, and any nonzero value means a
                // percentage.
                discount.setPercentage(c.getInt(3) != 0);
                discounts.add(discount);
            }
        }
        return discounts;
    }

    /** The reasons lines were voided with before. */
    public List<Note> getCancelReasons() {
        List<Note> notes = new ArrayList<>();
        // Lists each past void reason once, alphabetically, skipping NULL and empty reasons.
        try (Cursor c = db.rawQuery("SELECT DISTINCT cancel_reason FROM order_item WHERE cancel_reason IS NOT NULL"
                + " AND cancel_reason != '' ORDER BY cancel_reason", null)) {
            while (c.moveToNext()) {
                notes.add(new Note(c.getString(0)));
            }
        }
        return notes;
    }

    /** Stores the order whose sent lines changed and redraws them. */
    private void saveSentLines(Order order, List<OrderItem> changed) {
        // The order is stored before the changed lines are synced and the lines fragment is
        // redrawn, so both see the stored ids.
        submitOrder(order);
        ActivityNavigator.syncOrderItems(view, changed);
        view.getOrderedItemsFragment().onServiceDataUpdated(result(order));
    }

    public void updateItemPrice(Order order, OrderItem item) {
        saveSentLines(order, java.util.Collections.singletonList(item));
    }

    public void applyItemDiscount(Order order, OrderItem item) {
        saveSentLines(order, java.util.Collections.singletonList(item));
    }

    public void deleteItem(Order order, OrderItem item) {
        // No changed lines are passed. The deleted line leaves the database only if it is no
        // longer in the order's list, since saveLines drops stored lines missing from it.
        saveSentLines(order, new ArrayList<>());
    }

    public void updateItemStatus(Order order, List<OrderItem> items) {
        saveSentLines(order, items);
    }

    /** The void line joins the order; the kitchen gets its ticket when tickets print as orders are sent. */
    public void voidItem(Order order, OrderItem voidLine) {
        // Id 0 makes the void line a new row on its own, leaving the line it voids stored as
        // before.
        voidLine.setId(0);
        order.getOrderItems().add(voidLine);
        submitOrder(order);
        // The ticket is printed before the lines are synced and redrawn.
        if (new SettingsStore(view).isAutoPrintOrder()) {
            ActivityNavigator.printOrderItems(view, order, java.util.Collections.singletonList(voidLine), 4, false);
        }
        saveSentLines(order, java.util.Collections.singletonList(voidLine));
    }

    /** A copy of the line joins the order as a new line. */
    public void duplicateItem(OrderItem item) {
        Order order = view.getCurrentOrder();
        // The passed line itself gets id 0 and is added, so it must be a copy and not a line the
        // order already holds.
        item.setId(0);
        order.getOrderItems().add(item);
        OrderTotals.calculate(order, order.getOrderItems());
        submitOrder(order);
        view.getOrderedItemsFragment().addItemFromService(result(order), item);
    }

    /** The other open orders the line may move to. */
    public void transferOrderItem(long orderId, OrderItem item) {
        // Offers the same candidates as combining: open, unkept orders other than this one.
        view.getOrderedItemsFragment().transferItemToOrder(result(loadOrders("kept = 0 AND status = 0 AND id != ?",
                new String[] {String.valueOf(orderId)})), item);
    }

    /** Stores the order that took the line and the order it left. */
    public void moveItem(Order target, OrderItem item, Order current) {
        // The target is stored first, inserting the moved line as its own new row. The current
        // order's save then deletes the old row if the line has left its list.
        submitOrder(target);
        submitOrder(current);
        List<OrderItem> moved = java.util.Collections.singletonList(item);
        // With auto-printing on, the fragment applies the change itself. Otherwise the moved line
        // is synced and the fragment only refreshes.
        if (new SettingsStore(view).isAutoPrintOrder()) {
            view.getOrderedItemsFragment().applyOrderChange(current, moved);
        } else {
            ActivityNavigator.syncOrderItems(view, moved);
            view.getOrderedItemsFragment().refreshAfterChange(current, moved);
        }
    }

    /** The order is paid with the payment, stored closed, and the screen is left. */
    public void payOrder(Order order, OrderPayment payment, List<OrderItem> items) {
        // Adding the payment makes the order's payment list non-empty, so saveOrder replaces the
        // stored payments with it. The order is closed with status 1 and the current end time.
        order.getOrderPayments().add(payment);
        order.setStatus(1);
        order.setEndTime(DateUtil.now());
        submitOrder(order);
        ActivityNavigator.exitOrder(view);
    }

    /** Stores the order at its new table with the lines not yet sent. */
    public void transferTable(Order order, List<OrderItem> lines, boolean send) {
        // The unsent lines join the order and the caller's list is emptied before the order is
        // stored at its new table.
        order.getOrderItems().addAll(lines);
        lines.clear();
        app.settings.OrderTotals.calculate(order, order.getOrderItems());
        transferTable(order);
    }

    /** The company report of the given type (1: per staff member). */
    public void showShiftReport(int type) {
        // Opens the report list screen, passing the type under "bundleReportType".
        view.startActivity(new android.content.Intent(view, com.dormevo.ixvovex.ReportListActivity.class)
                .putExtra("bundleReportType", type));
    }

    /**
     * The customer's reward points buy a member gift: its line joins the lines being ordered free,
     * and the points are taken off the customer with a line in the reward log.
     */
    public void showRewards() {
        // Needs the order to have a customer, whose points decide which gifts are offered.
        Customer customer = view.getOrder().getCustomer();
        List<MemberGift> gifts = new ArrayList<>();
        // Offers only enabled gifts whose cost is within the customer's points: with 150 points,
        // gifts of 100 and 150 are offered and one of 200 is not.
        for (MemberGift gift : new MemberGiftService(view).getGifts()) {
            if (gift.isEnable() && gift.getRewardPoint() <= customer.getRewardPoint()) {
                gifts.add(gift);
            }
        }
        String[] names = new String[gifts.size()];
        for (int i = 0; i < names.length; i++) {
            // Each entry shows the gift's name and its point cost to two decimals.
            names[i] = gifts.get(i).getName() + "  " + util.NumberFormatter.format(gifts.get(i).getRewardPoint(), 2);
        }
        new AlertDialog.Builder(view).setTitle(customer.getName() + "  "
                        + util.NumberFormatter.format(customer.getRewardPoint(), 2))
                .setItems(names, (d, which) -> {
                    MemberGift gift = gifts.get(which);
                    OrderItem line = new OrderItem();
                    line.setItemId(gift.getItemId());
                    line.setItemName(gift.getName());
                    line.setQty(1);
                    line.setGift(true);
                    line.setGiftRewardPoint(gift.getRewardPoint());
                    // The gift line joins the unsent lines, so it is stored only when they are
                    // placed.
                    view.getOrderItems().add(line);
                    // Points are deducted in memory and then recorded. With 150 points and a gift
                    // of 100, the log holds -100 with 50 remaining.
                    customer.setRewardPoint(customer.getRewardPoint() - gift.getRewardPoint());
                    MemberRewardLog log = new MemberRewardLog();
                    log.setCustomerId(customer.getId());
                    log.setCustomerName(customer.getName());
                    log.setCustomerPhone(customer.getTel());
                    // Needs the customer to have a member type, whose name goes into the log.
                    log.setMemberTypeName(customer.getMemberType().getName());
                    log.setOperation(view.getString(R.string.btnRedeemTakeOrder));
                    log.setOperator(POSApp.getInstance().getCurrentUser().getAccount());
                    log.setOperationTime(DateUtil.now());
                    log.setNotes(gift.getName());
                    log.setRewardPoint(-gift.getRewardPoint());
                    log.setRemainingRewardPoint(customer.getRewardPoint());
                    new CustomerService(view).recordAdjustment(customer, log);
                    view.onOrderRefreshed(result(view.getOrder()));
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The delivery part of the stored order: its customer (a caller typed for it is stored with it), fee, arrival and note. */
    private void saveDelivery(Order order) {
        // A customer with id 0 is saved first, so that the customer id written below is the one
        // the customer holds after that save.
        if (order.getCustomer() != null && order.getCustomer().getId() == 0) {
            new CustomerService(context).save(order.getCustomer());
            order.setCustomerId(order.getCustomer().getId());
        }
        ContentValues v = new ContentValues();
        v.put("customer_id", order.getCustomerId());
        v.put("delivery_fee", order.getDeliveryFee());
        v.put("delivery_arrive_date", order.getDeliveryArriveDate());
        v.put("delivery_arrive_time", order.getDeliveryArriveTime());
        v.put("receipt_note", order.getReceiptNote());
        // Updates by the order's id, so it needs saveOrder to have run first for a new order.
        db.update("orders", v, "id = ?", new String[] {String.valueOf(order.getId())});
    }

    /** Stores the order's changes (e.g. its arrival time) and answers with it. */
    public void saveOrder(Order order) {
        // The screen is answered with the same order object, which now carries any id and numbers
        // the save gave it.
        submitOrder(order);
        view.onOrderChanged(result(order));
    }
}
