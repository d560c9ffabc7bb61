/*
 * Backs the payment screen with direct reads and writes on the app's database, and answers through
 * the Screen callbacks rather than return values. A full payment runs in a fixed order: gift card
 * and prepaid balances are charged first. Then finishPayment marks the order paid and writes the
 * header, lines and payments in one transaction. It then prints and opens the drawer when the
 * printer is enabled, and closes the screen. Partial payments, refunds, pay later and the update
 * methods reuse store and storePayments without that transaction. Gift card sales and top-ups each
 * write the card, a log row and a cash-in row.
 */
package presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.CashCloseOut;
import com.dormevo.pos.bean.CashInOut;
import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Discount;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AmountCalculator;
import controller.PaymentController;
import datetime.DateUtil;
import service.PrinterService;
import w1.AsyncJob;
import z1.CashDrawerOpener;

/**
 * Presenter of the payment screen on the app's database: the order's payments, customers,
 * discounts, gift cards and the close out; pays, stores and prints the order. A paid order is
 * stored with status 1 and its end time, its payments in order_payment, as the reports read them.
 */
public class OpOrderPaymentPresenter implements PaymentController {

    /** The payment screen the presenter answers (the Op payment screen and PaymentActivity). */
    public interface Screen {
        void setCashCloseOut(CashCloseOut cashCloseOut);
        void setCustomers(List<Customer> customers);
        Order getOrder();
        /**
         * Receives the map built by result, with the order as its data.
         */
        void onOrderPaymentsLoaded(Map<String, Object> result);
        void onOrderReloaded(Map<String, Object> result);
        void onOrderRefreshedWithViews(Map<String, Object> result);
        void onCustomerUpdated(Order order);
        void resetOrder(Order order);
        void navigateByGoActivity(Order order);
        void showCustomerList(List<Customer> customers);
        void showGiftCardList(List<GiftCard> giftCards);
        void saveGiftCardLog(GiftCard giftCard, GiftCardLog giftCardLog);
        User getLoginUser();
        String getString(int resId);
        void startActivity(Intent intent);
        void setResult(int resultCode);
        void finish();
    }

    private final Screen view;
    private final Context context;
    private final SQLiteDatabase db;
    /**
     * Lets load defer the payment lookup to a later turn of the main thread's message loop.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The type bound lets the one argument serve both as the context for database, service and
     * printer calls and as the screen for callbacks.
     */
    public <A extends Context & Screen> OpOrderPaymentPresenter(A view) {
        this.view = view;
        this.context = view;
        db = POSApp.getInstance().getDatabase().getWritableDatabase();
    }

    /**
     * Wraps data in the shape the screen callbacks read: serviceStatus "1" and the data under
     * serviceData.
     */
    private static Map<String, Object> result(Object data) {
        Map<String, Object> map = new HashMap<>();
        map.put("serviceStatus", "1");
        map.put("serviceData", data);
        return map;
    }

    /** The open close out, the customers and the stored payments of the order (answered later). */
    public void load(int printerId) {
        // An open close out has no end date (null or empty), and the newest by id is taken. If
        // none is open, the screen still gets a CashCloseOut, with its id left at the bean's
        // default.
        try (Cursor c = db.rawQuery("SELECT id FROM cash_close_out WHERE endDate IS NULL OR endDate = ''"
                + " ORDER BY id DESC LIMIT 1", null)) {
            CashCloseOut closeOut = new CashCloseOut();
            if (c.moveToFirst()) {
                closeOut.setId(c.getLong(0));
            }
            view.setCashCloseOut(closeOut);
        }
        view.setCustomers(loadCustomers());
        // The order is read when the posted task runs, not during load itself.
        main.post(() -> {
            Order order = view.getOrder();
            // Stored payments are reloaded only for a saved (id above 0), unpaid (status not 1)
            // order. A new or paid order keeps the payments it already carries.
            if (order.getId() > 0 && order.getStatus() != 1) {
                order.setOrderPayments(loadPayments(order.getId()));
            }
            view.onOrderPaymentsLoaded(result(order));
        });
    }

    private List<OrderPayment> loadPayments(long orderId) {
        List<OrderPayment> payments = new ArrayList<>();
        // Payments come back in the order they were inserted (by id), each tagged with the order
        // id passed in.
        try (Cursor c = db.rawQuery("SELECT payment_name, amount, paid_amt, change_amt, gift_card_id, gratuity_amt, gratuity_name FROM order_payment"
                + " WHERE order_id = ? ORDER BY id", new String[] {String.valueOf(orderId)})) {
            while (c.moveToNext()) {
                OrderPayment payment = new OrderPayment();
                payment.setPaymentMethodName(c.getString(0));
                payment.setAmount(c.getDouble(1));
                payment.setPaidAmt(c.getDouble(2));
                payment.setChangeAmt(c.getDouble(3));
                // A card id of 0 means no card to the charge and undo code below.
                payment.setGiftCardId(c.getLong(4));
                payment.setGratuityAmount(c.getDouble(5));
                payment.setGratuityName(c.getString(6));
                payment.setOrderId(orderId);
                payments.add(payment);
            }
        }
        return payments;
    }

    private List<Customer> loadCustomers() {
        return new service.CustomerService(context).getCustomers();
    }

    /** The discounts of the discount table, as the order screens read them. */
    public List<Discount> getDiscounts() {
        return new data.MenuData(context).getDiscounts();
    }

    /** Stores the order's header (status, end time, customer, notes, delivery fee, totals and the names of its discount and surcharge) and its lines' prices; a new order is first stored as the order screens store it, with its lines. */
    private void store(Order order) {
        // A new order (id 0) is first written with its lines by MenuData.submitOrder. The update
        // below matches by the order's id, so it only reaches a row once the order has one.
        if (order.getId() == 0) {
            new data.MenuData(context).submitOrder(order);
        }
        ContentValues v = new ContentValues();
        v.put("order_type", order.getOrderType());
        v.put("status", order.getStatus());
        v.put("table_id", order.getTableId());
        v.put("table_name", order.getTableName());
        v.put("waiter_name", order.getWaiterName());
        v.put("person_num", order.getPersonNum());
        v.put("customer_name", order.getCustomerName());
        // customer_id is written only when a customer is set, so an order without a customer keeps
        // whatever id is already stored.
        if (order.getCustomer() != null) {
            v.put("customer_id", order.getCustomer().getId());
        }
        v.put("end_time", order.getEndTime());
        v.put("remark", order.getRemark());
        v.put("receipt_note", order.getReceiptNote());
        v.put("delivery_fee", order.getDeliveryFee());
        v.put("sub_total", order.getSubTotal());
        v.put("discount_amt", order.getDiscountAmt());
        v.put("service_amt", order.getServiceAmt());
        v.put("discount_reason", order.getDiscountReason());
        v.put("service_fee_name", order.getServiceFeeName());
        v.put("amount", order.getAmount());
        v.put("gratuity_amt", order.getGratuityAmount());
        v.put("minimum_charge", order.getMinimumCharge());
        v.put("tax1_amt", order.getTax1Amt());
        v.put("tax2_amt", order.getTax2Amt());
        v.put("tax3_amt", order.getTax3Amt());
        db.update("orders", v, "id = ?", new String[] {String.valueOf(order.getId())});
        // Only each line's price and remark are updated, matched by line id; the other line
        // columns stay as stored.
        for (OrderItem item : order.getOrderItems()) {
            ContentValues line = new ContentValues();
            line.put("price", item.getPrice());
            line.put("remark", item.getRemark());
            db.update("order_item", line, "id = ?", new String[] {String.valueOf(item.getId())});
        }
    }

    private void storePayments(Order order) {
        new data.MenuData(context).storePayments(order);
    }

    /** The order is paid: stored with status 1 and its end time, printed, the drawer opened, then left. */
    private void finishPayment(Order order) {
        // Status and end time are set on the object before store, so they go into the header
        // write.
        order.setStatus(1);
        order.setEndTime(DateUtil.now());
        // Header, lines and payments commit together or not at all. The balance charges made
        // before this method runs are outside this transaction.
        db.beginTransaction();
        try {
            store(order);
            storePayments(order);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Printing and the drawer come only after the commit, and only when the printer setting is
        // enabled. The drawer also needs the order's open-drawer flag.
        POSPrinterSetting printer = POSApp.getInstance().getPrinterSetting();
        if (printer.isEnable()) {
            PrinterService printers = new PrinterService(context);
            printers.print(printer, PrinterService.render(context, printer, order, order.getOrderItems()));
            if (order.isOpenDrawer()) {
                openDrawer(printer);
            }
        }
        // The order screen it was paid from is told, and closes: the order takes no more payment.
        view.setResult(Activity.RESULT_FIRST_USER);
        view.navigateByGoActivity(order);
        view.finish();
    }

    @Override
    public void openDrawer(POSPrinterSetting printerSetting) {
        // The drawer job runs on AsyncTask's thread pool, so the calling thread does not wait on
        // the printer.
        new AsyncJob(new CashDrawerOpener(context, printerSetting), context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void openGiftCardPay() {
        view.showGiftCardList(loadGiftCards());
    }

    @Override
    public void selectCustomer() {
        view.showCustomerList(loadCustomers());
    }

    /** A gift card payment takes its amount off the card's balance and is logged. */
    private void chargeGiftCard(OrderPayment payment) {
        // Only a type 4 payment with a card id is charged; every other payment passes through
        // unchanged.
        if (payment.getPaymentMethodType() == 4 && payment.getGiftCardId() != 0) {
            chargeGiftCard(payment.getGiftCardId(), payment.getAmount(), null);
        }
    }

    /** The amount is taken off the card's balance (a negative one is put back) and logged as a payment with the note. */
    private void chargeGiftCard(long cardId, double amount, String note) {
        // The subtraction runs in SQL on the stored balance, and the amount is taken as given. For
        // example, a balance of 20 and an amount of 5 leave 15; an undo passes -5, so 20 becomes
        // 25.
        db.execSQL("UPDATE gift_card SET balance = balance - ? WHERE id = ?", new Object[] {amount, cardId});
        GiftCard card = new GiftCard();
        card.setId(cardId);
        GiftCardLog log = new GiftCardLog();
        // Both charges and undos are logged as type 5; the sign of the amount tells them apart.
        log.setTransactionType(5);
        log.setAmount(amount);
        log.setNote(note);
        // The balance is read after the update, so the log records the new balance. A card with no
        // row logs 0.
        try (Cursor c = db.rawQuery("SELECT balance FROM gift_card WHERE id = ?",
                new String[] {String.valueOf(card.getId())})) {
            log.setBalance(c.moveToFirst() ? c.getDouble(0) : 0);
        }
        saveLog(card, log);
    }

    /** A prepaid payment takes its amount off the customer's prepaid balance. */
    private void chargePrepaid(Order order, OrderPayment payment) {
        // Only a type 5 payment on an order with a customer is charged. Unlike the gift card
        // check, a null payment is allowed here.
        if (payment == null || payment.getPaymentMethodType() != 5 || order.getCustomer() == null) {
            return;
        }
        db.execSQL("UPDATE customer SET prepaid_amount = prepaid_amount - ? WHERE id = ?",
                new Object[] {payment.getAmount(), order.getCustomer().getId()});
        // The in-memory customer is changed by the same amount as the row. For example, 50 prepaid
        // and a 30 payment leave 20 in both.
        order.getCustomer().setPrepaidAmount(order.getCustomer().getPrepaidAmount() - payment.getAmount());
    }

    @Override
    public void payAsNew(Order order, Order originalOrder, OrderPayment payment) {
        // payAsNew and payTable charge every payment already on the order, while payDirect charges
        // only the one it adds.
        for (OrderPayment p : order.getOrderPayments()) {
            chargeGiftCard(p);
        }
        // Only the passed payment is tested for prepaid, not the order's whole list.
        chargePrepaid(order, payment);
        finishPayment(order);
    }

    @Override
    public void payRefund(Order order, OrderPayment payment) {
        // A refund sets only the end time, and the status stays as the screen left it. There is no
        // transaction, print or drawer.
        order.setEndTime(DateUtil.now());
        store(order);
        storePayments(order);
        view.navigateByGoActivity(order);
        view.finish();
    }

    @Override
    public void payTable(Order order, OrderPayment payment) {
        for (OrderPayment p : order.getOrderPayments()) {
            chargeGiftCard(p);
        }
        chargePrepaid(order, payment);
        finishPayment(order);
    }

    @Override
    public void payDirect(Order order, OrderPayment payment) {
        // The payment joins the order's list first, so storePayments writes it with the others.
        order.getOrderPayments().add(payment);
        chargeGiftCard(payment);
        chargePrepaid(order, payment);
        finishPayment(order);
    }

    /** A part of the order is paid: the payment is stored and the order stays open. */
    @Override
    public void payDirectPartial(Order order, OrderPayment payment) {
        order.getOrderPayments().add(payment);
        chargeGiftCard(payment);
        chargePrepaid(order, payment);
        // The order is stored with its current status, so it stays open for more payments, and the
        // screen is reset to it rather than closed.
        store(order);
        storePayments(order);
        view.resetOrder(order);
    }

    /** Stores the customer of a saved order. */
    public void updateCustomer(Order order) {
        // The name comes from the chosen customer; when none is chosen, the name already on the
        // order is kept.
        order.setCustomerName(order.getCustomer() == null ? order.getCustomerName() : order.getCustomer().getName());
        store(order);
        view.onCustomerUpdated(order);
    }

    /** Stores the changed totals of a saved order (surcharge, delivery fee, discount, minimum charge). */
    public void updateOrder(Order order) {
        store(order);
        view.onOrderReloaded(result(order));
    }

    /**
     * Taxes are fields on the order, so storing the order covers them.
     */
    public void updateTax(Order order) {
        updateOrder(order);
    }

    /**
     * Same store as updateOrder, but the answer goes through onOrderRefreshedWithViews.
     */
    public void updateReceiptNote(Order order) {
        store(order);
        view.onOrderRefreshedWithViews(result(order));
    }

    /** The payment is taken off the order; a gift card's amount goes back onto the card. */
    public void undoPayment(Order order, OrderPayment payment) {
        // The payment is removed from the list by equals, then the remaining payments are stored.
        order.getOrderPayments().remove(payment);
        storePayments(order);
        // Any payment with a card id, whatever its type, goes back onto the card as a negative
        // charge logged with the undo note.
        if (payment.getGiftCardId() != 0) {
            chargeGiftCard(payment.getGiftCardId(), -payment.getAmount(), view.getString(R.string.lbUndoPayment));
        }
        view.onOrderPaymentsLoaded(result(order));
    }

    /** The order is charged to its customer: stored with status 5 (settled later) and left. */
    public void payLater(Order order) {
        // Status 5 is the one PayLaterPresenter lists. A customer must be set, because its name is
        // read without a null check.
        order.setStatus(5);
        order.setCustomerName(order.getCustomer().getName());
        order.setEndTime(DateUtil.now());
        store(order);
        storePayments(order);
        view.navigateByGoActivity(order);
        view.finish();
    }

    /** Sends the receipt by e-mail through the e-mail app: the items, total and payments. */
    public void emailReceipt(String subject, Order order) {
        StringBuilder body = new StringBuilder();
        for (OrderItem item : order.getOrderItems()) {
            // Each line shows the name, the quantity and the rounded line total of price times
            // quantity.
            body.append(item.getItemName()).append(" x").append(item.getQty()).append("  ")
                    .append(AmountCalculator.round(item.getPrice() * item.getQty())).append('\n');
        }
        // The total and the payment amounts are appended unrounded, as the doubles print.
        body.append(view.getString(R.string.lbTotalM)).append(' ').append(order.getAmount()).append('\n');
        for (OrderPayment payment : order.getOrderPayments()) {
            body.append(payment.getPaymentMethodName()).append(' ').append(payment.getAmount()).append('\n');
        }
        // ACTION_SEND with text/plain offers the text to any app that accepts shared text; the
        // chooser uses the subject as its title.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body.toString());
        view.startActivity(Intent.createChooser(intent, subject));
    }

    private List<GiftCard> loadGiftCards() {
        List<GiftCard> cards = new ArrayList<>();
        // Every card is loaded in id order, with only its id, number and balance set.
        try (Cursor c = db.rawQuery("SELECT id, card_number, balance FROM gift_card ORDER BY id", null)) {
            while (c.moveToNext()) {
                GiftCard card = new GiftCard();
                card.setId(c.getLong(0));
                card.setCardNumber(c.getString(1));
                card.setBalance(c.getDouble(2));
                cards.add(card);
            }
        }
        return cards;
    }

    private void saveLog(GiftCard card, GiftCardLog log) {
        ContentValues v = new ContentValues();
        v.put("gift_card_id", card.getId());
        v.put("transaction_type", log.getTransactionType());
        v.put("amount", log.getAmount());
        v.put("balance", log.getBalance());
        v.put("note", log.getNote());
        // The log's time is set here, so any time the caller set is replaced.
        log.setTransactionTime(DateUtil.now());
        v.put("transaction_time", log.getTransactionTime());
        db.insert("gift_card_log", null, v);
    }

    /**
     * Records the card money as cash in (type 1) for the close out named by the caller's
     * CashInOut, under the logged-in user's account.
     */
    private void saveCashIn(CashInOut cashInOut, double amount) {
        ContentValues v = new ContentValues();
        v.put("closeOutId", cashInOut.getCloseOutId());
        v.put("type", 1);
        v.put("amount", amount);
        v.put("reason", view.getString(R.string.lbGiftCard));
        v.put("time", DateUtil.now());
        v.put("account", view.getLoginUser().getAccount());
        db.insert("cash_in_out", null, v);
    }

    /** A new card is sold: stored with its balance, the sale logged and taken in as cash. */
    public void saveGiftCard(GiftCard giftCard, GiftCardLog giftCardLog, CashInOut cashInOut) {
        ContentValues v = new ContentValues();
        v.put("card_number", giftCard.getCardNumber());
        v.put("balance", giftCard.getBalance());
        // The new row id becomes the card's id before the log, which stores that id.
        giftCard.setId(db.insert("gift_card", null, v));
        saveLog(giftCard, giftCardLog);
        // The cash taken in is the log's amount, not the card's balance.
        saveCashIn(cashInOut, giftCardLog.getAmount());
        view.saveGiftCardLog(giftCard, giftCardLog);
    }

    /** The card is topped up by cash: its new balance stored and the top-up logged. */
    public void topUpGiftCard(GiftCard giftCard, GiftCardLog giftCardLog, CashInOut cashInOut) {
        // The new balance is taken from the log that the caller fills, and it replaces the old one
        // rather than adding to it. For example, 20 topped up by 10 needs a log balance of 30.
        giftCard.setBalance(giftCardLog.getBalance());
        ContentValues v = new ContentValues();
        v.put("balance", giftCard.getBalance());
        db.update("gift_card", v, "id = ?", new String[] {String.valueOf(giftCard.getId())});
        saveLog(giftCard, giftCardLog);
        saveCashIn(cashInOut, giftCardLog.getAmount());
        view.saveGiftCardLog(giftCard, giftCardLog);
    }
}
