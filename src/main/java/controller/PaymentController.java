/*
 * Declares what the pay keypad can ask of the presenter behind it. Some calls are side actions,
 * such as the cash drawer, gift cards and choosing a customer. The rest are pay paths, which each
 * take the order and the payment entered; one also takes the order it replaces.
 */
package controller;

import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;

/** What the pay keypad asks of its screen's presenter. */
public interface PaymentController {

    void openDrawer(POSPrinterSetting printerSetting);

    void openGiftCardPay();

    void selectCustomer();

    void payAsNew(Order order, Order originalOrder, OrderPayment payment);

    void payRefund(Order order, OrderPayment payment);

    void payTable(Order order, OrderPayment payment);

    void payDirect(Order order, OrderPayment payment);

    void payDirectPartial(Order order, OrderPayment payment);
}
