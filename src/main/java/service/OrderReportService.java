/*
 * Reads report data for orders of one status whose end_time falls in a range, optionally limited
 * to one order type. getOrders builds each Order from its orders row, adds the company's three tax
 * names, and fills in its payments through getPayments with one extra query per order. getItems
 * reads an order's lines separately when a report needs them. Everything runs on a readable
 * handle, and nothing here writes.
 */
package service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders that ended in a period (orders, status 1 paid, 2 voided) with their payments
 * (order_payment), as the reports read them.
 */
public class OrderReportService {

    private final SQLiteDatabase db;

    public OrderReportService(Context context) {
        db = PosDatabase.getInstance(context).getReadableDatabase();
    }

    /** Orders of a status that ended in [start, end]; type -1 is every order type. */
    public List<Order> getOrders(int status, String start, String end, int type) {
        // Times compare as text. A 16-character end without seconds sorts before any stored
        // end_time that extends it with seconds, so rows in that last minute would be missed.
        // Appending ":59" brings them in, and a longer end is used unchanged.
        String to = end.length() == 16 ? end + ":59" : end;
        // type -1 leaves out the order_type clause and its argument, so the where string and args
        // always carry the same number of values: three, or four with a type.
        String where = "status = ? AND end_time >= ? AND end_time <= ?" + (type == -1 ? "" : " AND order_type = ?");
        String[] args = type == -1 ? new String[] {String.valueOf(status), start, to}
                : new String[] {String.valueOf(status), start, to, String.valueOf(type)};
        List<Order> list = new ArrayList<>();
        // Tax names come from the current company, not from the order row, so every order gets the
        // same three names.
        Company company = POSApp.getInstance().getCompany();
        // Columns are found by name with getColumnIndexOrThrow, so a missing column throws instead
        // of being read wrongly. Sorting by end_time and then id gives a stable order.
        try (Cursor c = db.query("orders", null, where, args, null, null, "end_time, id")) {
            while (c.moveToNext()) {
                Order o = new Order();
                o.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                o.setInvoiceNum(c.getString(c.getColumnIndexOrThrow("invoice_num")));
                o.setOrderNum(c.getString(c.getColumnIndexOrThrow("order_num")));
                o.setOrderType(c.getInt(c.getColumnIndexOrThrow("order_type")));
                // The status is taken from the argument, which the WHERE clause already guarantees
                // matches the row.
                o.setStatus(status);
                o.setAmount(c.getDouble(c.getColumnIndexOrThrow("amount")));
                o.setSubTotal(c.getDouble(c.getColumnIndexOrThrow("sub_total")));
                o.setTax1Amt(c.getDouble(c.getColumnIndexOrThrow("tax1_amt")));
                o.setTax2Amt(c.getDouble(c.getColumnIndexOrThrow("tax2_amt")));
                o.setTax3Amt(c.getDouble(c.getColumnIndexOrThrow("tax3_amt")));
                o.setTax1TotalAmt(c.getDouble(c.getColumnIndexOrThrow("tax1_total_amt")));
                o.setTax2TotalAmt(c.getDouble(c.getColumnIndexOrThrow("tax2_total_amt")));
                o.setTax3TotalAmt(c.getDouble(c.getColumnIndexOrThrow("tax3_total_amt")));
                o.setTax1Name(company.getTax1Name());
                o.setTax2Name(company.getTax2Name());
                o.setTax3Name(company.getTax3Name());
                o.setOrderTime(c.getString(c.getColumnIndexOrThrow("order_time")));
                o.setEndTime(c.getString(c.getColumnIndexOrThrow("end_time")));
                o.setTableName(c.getString(c.getColumnIndexOrThrow("table_name")));
                o.setWaiterName(c.getString(c.getColumnIndexOrThrow("waiter_name")));
                o.setCancelPerson(c.getString(c.getColumnIndexOrThrow("cancel_person")));
                o.setCancelReason(c.getString(c.getColumnIndexOrThrow("cancel_reason")));
                // Each order runs one more query for its payments while this cursor is still open.
                o.setOrderPayments(getPayments(o.getId()));
                list.add(o);
            }
        }
        return list;
    }

    /** The lines of an order, in the order taken. */
    public List<OrderItem> getItems(long orderId) {
        List<OrderItem> list = new ArrayList<>();
        // Sorting by id gives the lines in the order they were stored. Each line's status is
        // passed through unchanged.
        try (Cursor c = db.rawQuery("SELECT item_name, qty, price, discount_amt, status, remark FROM order_item"
                + " WHERE order_id = ? ORDER BY id", new String[] {String.valueOf(orderId)})) {
            while (c.moveToNext()) {
                OrderItem item = new OrderItem();
                item.setItemName(c.getString(0));
                item.setQty(c.getDouble(1));
                item.setPrice(c.getDouble(2));
                item.setDiscountAmt(c.getDouble(3));
                item.setStatus(c.getInt(4));
                item.setRemark(c.getString(5));
                list.add(item);
            }
        }
        return list;
    }

    public List<OrderPayment> getPayments(long orderId) {
        List<OrderPayment> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT payment_name, amount, paid_amt, change_amt, gratuity_amt, gratuity_name FROM order_payment"
                + " WHERE order_id = ? ORDER BY id", new String[] {String.valueOf(orderId)})) {
            while (c.moveToNext()) {
                OrderPayment p = new OrderPayment();
                p.setPaymentMethodName(c.getString(0));
                p.setAmount(c.getDouble(1));
                p.setPaidAmt(c.getDouble(2));
                p.setChangeAmt(c.getDouble(3));
                p.setGratuityAmount(c.getDouble(4));
                p.setGratuityName(c.getString(5));
                list.add(p);
            }
        }
        return list;
    }
}
