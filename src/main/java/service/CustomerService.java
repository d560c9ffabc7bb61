/*
 * Reads and writes customers, reward point changes and customer orders in the local database.
 * Customer lists attach a member type matched from MemberTypeService's list. Order lists attach
 * lines and payments fetched one order at a time through OrderReportService, so each listed order
 * costs extra queries. The customer-app methods share one private query built from a where
 * fragment, and confirmOrders and deleteOrder change those orders by id.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberRewardLog;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;

import app.settings.OrderItemUtil;

import java.util.ArrayList;
import java.util.List;

/** The customers (customer), their reward point log, their orders and the zip code table. */
public class CustomerService {

    private final Context context;
    private final SQLiteDatabase db;

    public CustomerService(Context context) {
        this.context = context;
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    /** All customers by name, each with its member type. */
    public List<Customer> getCustomers() {
        // Member types are read once per call and matched to each customer in memory, not queried
        // per row.
        List<MemberType> types = new MemberTypeService(context).getMemberTypes();
        List<Customer> list = new ArrayList<>();
        // Sorted by name, with id ordering customers of the same name.
        try (Cursor c = db.query("customer", null, null, null, null, null, "name, id")) {
            while (c.moveToNext()) {
                Customer customer = new Customer();
                customer.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                customer.setName(c.getString(c.getColumnIndexOrThrow("name")));
                customer.setTel(c.getString(c.getColumnIndexOrThrow("tel")));
                customer.setAddress1(c.getString(c.getColumnIndexOrThrow("address1")));
                customer.setAddress2(c.getString(c.getColumnIndexOrThrow("address2")));
                customer.setAddress3(c.getString(c.getColumnIndexOrThrow("address3")));
                customer.setZipCode(c.getString(c.getColumnIndexOrThrow("zip_code")));
                customer.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
                customer.setDeliveryFee(c.getDouble(c.getColumnIndexOrThrow("delivery_fee")));
                customer.setPrepaidAmount(c.getDouble(c.getColumnIndexOrThrow("prepaid_amount")));
                customer.setRewardPoint(c.getDouble(c.getColumnIndexOrThrow("reward_point")));
                customer.setMemberTypeId(c.getInt(c.getColumnIndexOrThrow("member_type_id")));
                customer.setMemberType(OrderItemUtil.findMemberType(types, customer.getMemberTypeId()));
                list.add(customer);
            }
        }
        return list;
    }

    /** Adds the customer (id 0) or updates it. */
    public void save(Customer customer) {
        // prepaid_amount is not among the saved columns, so an update keeps its stored value.
        ContentValues values = new ContentValues();
        values.put("name", customer.getName());
        values.put("tel", customer.getTel());
        values.put("address1", customer.getAddress1());
        values.put("address2", customer.getAddress2());
        values.put("address3", customer.getAddress3());
        values.put("zip_code", customer.getZipCode());
        values.put("email", customer.getEmail());
        values.put("delivery_fee", customer.getDeliveryFee());
        values.put("member_type_id", customer.getMemberTypeId());
        values.put("reward_point", customer.getRewardPoint());
        // Id 0 means new; the inserted row id is written back to the customer.
        if (customer.getId() == 0) {
            customer.setId(db.insert("customer", null, values));
        } else {
            db.update("customer", values, "id = ?", new String[] {String.valueOf(customer.getId())});
        }
    }

    /**
     * Only the customer row is removed; orders and reward logs that carry its id are left as they
     * are.
     */
    public void delete(long id) {
        db.delete("customer", "id = ?", new String[] {String.valueOf(id)});
    }

    /** Stores the customer's new reward points together with the log of the change. */
    public void recordAdjustment(Customer customer, MemberRewardLog log) {
        // One transaction, so the new points and their log row commit or roll back together.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The caller sets the new total on the customer beforehand; only reward_point is
            // written here.
            values.put("reward_point", customer.getRewardPoint());
            db.update("customer", values, "id = ?", new String[] {String.valueOf(customer.getId())});
            values = new ContentValues();
            values.put("customer_id", log.getCustomerId());
            values.put("customer_name", log.getCustomerName());
            values.put("customer_phone", log.getCustomerPhone());
            values.put("member_type_name", log.getMemberTypeName());
            values.put("operation", log.getOperation());
            values.put("operator", log.getOperator());
            values.put("operation_time", log.getOperationTime());
            values.put("notes", log.getNotes());
            values.put("reward_point", log.getRewardPoint());
            values.put("remaining_reward_point", log.getRemainingRewardPoint());
            db.insert("member_reward_log", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The customer's orders, newest first, with their lines. */
    public List<Order> getOrders(long customerId) {
        // Lines are fetched per order, one query for each.
        OrderReportService orders = new OrderReportService(context);
        List<Order> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, invoice_num, order_time, amount, status, waiter_name FROM orders"
                + " WHERE customer_id = ? ORDER BY order_time DESC, id DESC", new String[] {String.valueOf(customerId)})) {
            while (c.moveToNext()) {
                Order o = new Order();
                o.setId(c.getLong(0));
                o.setInvoiceNum(c.getString(1));
                o.setOrderTime(c.getString(2));
                o.setAmount(c.getDouble(3));
                o.setStatus(c.getInt(4));
                o.setWaiterName(c.getString(5));
                o.getOrderItems().addAll(orders.getItems(o.getId()));
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The orders received from the customer app (order types 4 table, 5 pickup, 6 delivery) with
     * their lines and payments: the incoming ones (customer order status 0) or the past ones.
     */
    public List<Order> getAppOrders(boolean incoming) {
        // The flag picks fixed text: incoming gives customer_order_status = 0, otherwise any
        // non-zero status, and a NULL status matches neither.
        return getOrders("order_type IN (4, 5, 6) AND pre_order = 0 AND customer_order_status" + (incoming ? " = 0" : " <> 0"));
    }

    /** The pre-orders received from the customer app, to be sent into the open orders. */
    public List<Order> getPreOrders() {
        // Pre-orders are chosen by the flag alone, whatever their type or status.
        return getOrders("pre_order = 1");
    }

    private List<Order> getOrders(String where) {
        OrderReportService orders = new OrderReportService(context);
        // Tax names come from the company settings at read time, not from the order row.
        Company company = POSApp.getInstance().getCompany();
        List<Order> list = new ArrayList<>();
        // where is pasted into the SQL, so it must be a complete condition; both callers pass
        // fixed text.
        try (Cursor c = db.rawQuery("SELECT * FROM orders WHERE " + where + " ORDER BY order_time DESC, id DESC", null)) {
            while (c.moveToNext()) {
                Order o = new Order();
                o.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                o.setInvoiceNum(c.getString(c.getColumnIndexOrThrow("invoice_num")));
                o.setOrderNum(c.getString(c.getColumnIndexOrThrow("order_num")));
                o.setOrderType(c.getInt(c.getColumnIndexOrThrow("order_type")));
                o.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                o.setCustomerOrderStatus(c.getInt(c.getColumnIndexOrThrow("customer_order_status")));
                o.setAmount(c.getDouble(c.getColumnIndexOrThrow("amount")));
                o.setSubTotal(c.getDouble(c.getColumnIndexOrThrow("sub_total")));
                o.setDiscountAmt(c.getDouble(c.getColumnIndexOrThrow("discount_amt")));
                o.setTax1Amt(c.getDouble(c.getColumnIndexOrThrow("tax1_amt")));
                o.setTax2Amt(c.getDouble(c.getColumnIndexOrThrow("tax2_amt")));
                o.setTax3Amt(c.getDouble(c.getColumnIndexOrThrow("tax3_amt")));
                o.setTax1Name(company.getTax1Name());
                o.setTax2Name(company.getTax2Name());
                o.setTax3Name(company.getTax3Name());
                o.setOrderTime(c.getString(c.getColumnIndexOrThrow("order_time")));
                o.setTableName(c.getString(c.getColumnIndexOrThrow("table_name")));
                o.setWaiterName(c.getString(c.getColumnIndexOrThrow("waiter_name")));
                o.setPersonNum(c.getInt(c.getColumnIndexOrThrow("person_num")));
                o.setCustomerName(c.getString(c.getColumnIndexOrThrow("customer_name")));
                o.setReceiptNote(c.getString(c.getColumnIndexOrThrow("receipt_note")));
                o.setDeliveryArriveTime(c.getString(c.getColumnIndexOrThrow("delivery_arrive_time")));
                o.setRefundTime(c.getString(c.getColumnIndexOrThrow("refund_time")));
                o.getOrderItems().addAll(orders.getItems(o.getId()));
                // Payments replace the order's list, while lines are appended to the list the
                // order already has.
                o.setOrderPayments(orders.getPayments(o.getId()));
                list.add(o);
            }
        }
        return list;
    }

    /** Accepts (customer order status 1) or refuses (2) customer-app orders. */
    public void confirmOrders(List<Order> orders, boolean accept) {
        for (Order order : orders) {
            // Both the order object and its row are set, so the caller's list matches the database
            // without reloading; each row is updated by its own statement, with no transaction
            // around them.
            order.setCustomerOrderStatus(accept ? 1 : 2);
            db.execSQL("UPDATE orders SET customer_order_status = ? WHERE id = ?", new Object[] {accept ? 1 : 2, order.getId()});
        }
    }

    /** Deletes an order with its lines and payments. */
    public void deleteOrder(Order order) {
        // The three deletes run as separate statements, each matched by the order's id.
        String[] id = {String.valueOf(order.getId())};
        db.delete("order_item", "order_id = ?", id);
        db.delete("order_payment", "order_id = ?", id);
        db.delete("orders", "id = ?", id);
    }
}
