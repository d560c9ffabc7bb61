/*
 * Shows a dialog for one order and one gift card: it works out what the order still owes, prefills
 * the amount with the smaller of that and the card balance, and on Pay builds a payment and a
 * matching card log. Both go to the payment listener, while the Top Up button hands the card to
 * the top-up listener instead, so both listeners are set before show is called. The dialog stores
 * nothing itself.
 */
package dialog;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;

import app.settings.AmountCalculator;
import common.PriceFormatter;
import app.settings.OrderTotals;
import util.NumberParser;

/**
 * Pays from a gift card's balance: at most the balance and the amount due; or tops the card up.
 */
public class GiftCardPaymentDialog {

    /**
     * Receives the log holding the card's balance after the charge, together with the payment to
     * add to the order.
     */
    public interface OnPaymentListener {
        void onConfirmed(GiftCardLog giftCardLog, OrderPayment payment);
    }

    public interface OnTopUpListener {
        void onTopUp(GiftCard giftCard);
    }

    private final Context context;
    private final Order order;
    private final GiftCard card;
    private OnPaymentListener paymentListener;
    private OnTopUpListener topUpListener;

    public GiftCardPaymentDialog(Context context, Order order, GiftCard card) {
        this.context = context;
        this.order = order;
        this.card = card;
    }

    public void setPaymentListener(OnPaymentListener listener) {
        this.paymentListener = listener;
    }

    public void setTopUpListener(OnTopUpListener listener) {
        this.topUpListener = listener;
    }

    public void show() {
        // The amount still owed is the order's amount less the sum of its recorded payments; it is
        // negative when the order is overpaid.
        double due = AmountCalculator.subtract(order.getAmount(), OrderTotals.sumPaid(order.getOrderPayments()));
        Company company = POSApp.getInstance().getCompany();
        // The prefill is clamped at zero, so an overpaid order shows 0; e.g. due 30 and balance 20
        // prefill 20.
        EditText input = AmountInput.create(context, String.valueOf(Math.max(0, Math.min(due, card.getBalance()))), true);
        new AlertDialog.Builder(context).setTitle(card.getCardNumber())
                .setMessage(context.getString(R.string.lbBalanceM) + " " + new PriceFormatter(company.getCurrencySign(),
                        company.getCurrencyPosition(), company.getDecimalPlace()).format(card.getBalance())).setView(input)
                .setPositiveButton(R.string.lbPay, (d, w) -> {
                    // The typed amount is capped again by the due and the balance, so typing 50
                    // with due 30 and balance 20 charges 20; a smaller entry is kept as typed.
                    double amount = Math.min(NumberParser.parseDouble(input.getText().toString()),
                            Math.min(due, card.getBalance()));
                    OrderPayment payment = new OrderPayment();
                    payment.setPaymentMethodName(context.getString(R.string.lbGiftCard));
                    payment.setPaymentMethodType(4);
                    payment.setGiftCardId(card.getId());
                    payment.setAmount(amount);
                    // Amount and paid amount are both set to the capped charge.
                    payment.setPaidAmt(amount);
                    GiftCardLog log = new GiftCardLog();
                    log.setTransactionType(5);
                    log.setAmount(amount);
                    // The log's balance is what the card keeps after this charge, e.g. 20 less 20
                    // leaves 0; the card object itself is not changed here.
                    log.setBalance(AmountCalculator.subtract(card.getBalance(), amount));
                    // Payment and log go to the listener together, and applying them to the order
                    // and the card is left to it.
                    paymentListener.onConfirmed(log, payment);
                })
                .setNeutralButton(R.string.menuTopUp, (d, w) -> topUpListener.onTopUp(card))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
