/*
 * Renders a summary of a list of orders as one receipt bitmap. All content is drawn in drawBody;
 * drawHeader and drawTitle only add their fixed spacing to the shared cursor y. The body draws the
 * company name, the banner, the date range and the title. Then, for each order, it draws the
 * customer address wrapped on the left with that order's payments right-aligned. It finishes with
 * totals per payment method and an overall total from sumPayments, then the print date and the
 * staff name. create builds an instance from these values and returns the bitmap from the
 * inherited build().
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dates.DateFormatter;

public class OrderSummaryReceipt extends ReceiptBase {
    private final String staffName;
    private final String fromDate;
    private final String toDate;
    /**
     * Held already wrapped, so a banner of "Sales" prints as "*** Sales ***".
     */
    private final String banner;
    private final String title;
    private final List<Order> orders;
    private final String printDate;

    private OrderSummaryReceipt(Context context, POSPrinterSetting settings, String title, List<Order> orderList, String banner, String startTime, String endTime, String printDate, String staffName) {
        super(context, settings);
        this.orders = orderList;
        this.staffName = staffName;
        this.title = title;
        this.fromDate = startTime;
        this.toDate = endTime;
        this.printDate = printDate;
        this.banner = "*** " + banner + " ***";
    }

    /**
     * <pre>
     *     Joins the customer's non-empty address lines with `,`
     * </pre>
     */
    private String formatAddress(Customer customer) {
        // Returns an empty string when there is no customer (a walk-in order) or all three lines
        // are empty; a leading comma appears when address1 is empty but a later line is not.
        StringBuilder addressesInfo = new StringBuilder();
        if (customer == null) {
            return addressesInfo.toString();
        }
        if (!TextUtils.isEmpty(customer.getAddress1())) {
            addressesInfo.append(customer.getAddress1());
        }
        if (!TextUtils.isEmpty(customer.getAddress2())) {
            addressesInfo.append(",");
            addressesInfo.append(customer.getAddress2());
        }
        if (!TextUtils.isEmpty(customer.getAddress3())) {
            addressesInfo.append(",");
            addressesInfo.append(customer.getAddress3());
        }
        return addressesInfo.toString();
    }

    public static Bitmap create(Context context, POSPrinterSetting settings, String title, List<Order> orders, String banner, String startTime, String endTime, String printDate, String staffName) {
        final OrderSummaryReceipt orderSummaryReceipt = new OrderSummaryReceipt(context, settings, title, orders, banner, startTime, endTime, printDate, staffName);
        return orderSummaryReceipt.build();
    }


    /**
     * Sums payment amounts by payment method name, keeping the order in which each name first
     * appears, then adds one more entry under the localized total label. The total adds
     * order.getAmount() rather than the payment amounts. Example: orders paid Cash 10 + Card 5
     * (amount 15) and Cash 20 (amount 20) give Cash 30, Card 5, Total 35.
     */
    private LinkedHashMap<String, Double> sumPayments(List<Order> orders) {
        LinkedHashMap<String, Double> map = new LinkedHashMap<>();
        double total = 0.0;
        for (Order order : orders) {
            for (OrderPayment payment : order.getOrderPayments()) {
                if (map.containsKey(payment.getPaymentMethodName())) {
                    Double value = map.get(payment.getPaymentMethodName()) + payment.getAmount();
                    map.put(payment.getPaymentMethodName(), value);
                } else {
                    map.put(payment.getPaymentMethodName(), payment.getAmount());
                }
            }
            total += order.getAmount();
        }
        //add total
        map.put(context.getString(R.string.lbTotal), total);
        return map;
    }

    @Override
    protected void drawTitle() {
        y = y + titleSpace;
    }

    @Override
    protected void drawHeader() {
        y = y + headerSpace;
    }

    @Override
    protected void drawBody() {

        // The company name row is skipped when the name is empty, and the banner moves up by one
        // lineHeight.
        if (!TextUtils.isEmpty(company.getName())) {
            y = y + lineHeight;
            canvas.drawText(company.getName(), centerX, y, titlePaint);
        }

        // Two lineHeights leave an empty row above the banner.
        y = y + lineHeight + lineHeight;
        canvas.drawText(banner, centerX, y, titlePaint);

        // From here on titlePaint draws at textSize, so the date range, title, print date and
        // staff rows share one size.
        titlePaint.setTextSize(textSize);
        // Each date row is printed only when its value is non-empty, so an open-ended range shows
        // just one bound.
        if (!TextUtils.isEmpty(fromDate)) {
            y = y + lineHeight;
            canvas.drawText(resources.getString(R.string.rpFrom) + " " + DateFormatter.format(fromDate, dateFormat, timeFormat), centerX, y, titlePaint);
        }
        if (!TextUtils.isEmpty(toDate)) {
            y = y + lineHeight;
            canvas.drawText(resources.getString(R.string.rpTo) + " " + DateFormatter.format(toDate, dateFormat, timeFormat), centerX, y, titlePaint);
        }

        y = y + lineHeight;
        // The separators in this summary sit 6 below the middle of their row, not 2.
        canvas.drawLine(left, y - lineHeight / 2 + 6, rightX, y - lineHeight / 2 + 6, linePaint);
        y = y + lineHeight;
        canvas.drawText(title, centerX, y, titlePaint);
        y = y + lineHeight;

        for (Order order : orders) {
            canvas.save();
            final String addressInfo = formatAddress(order.getCustomer());
            // Measures the whole address as one unwrapped line. This width is used only to decide
            // whether the first payment fits beside the address.
            int addressWidth = (int) namePaint.measureText(addressInfo);
            // Wraps the address to contentWidth minus both margins, using namePaint and a line
            // spacing multiplier of 1.0.
            StaticLayout addressLayout = new StaticLayout(addressInfo,
                    namePaint, (contentWidth - left * 2),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            // StaticLayout draws at the canvas origin, so the canvas is moved to (left, y) for the
            // address and restored straight after; the payment text is then drawn in unshifted
            // coordinates.
            canvas.translate(left, y);
            addressLayout.draw(canvas);

            canvas.restore();
            final List<OrderPayment> listPayments = order.getOrderPayments();
            for (int i = 0; i < listPayments.size(); i++) {
                final OrderPayment orderPayment = listPayments.get(i);

                final String amount = moneyFormatter.format(orderPayment.getAmount());
                final String paymentName = String.format(resources.getString(R.string.semicolon), orderPayment.getPaymentMethodName());

                final String paymentText = paymentName + amount;
                final int amountLength = (int) rightPaint.measureText(paymentText);

                if (i == 0) {
                    // the first payment goes below the address when it does not fit beside it
                    int sizeWidth = contentWidth - left * 2;
                    // With contentWidth 576 and left 10, sizeWidth is 556. An address 400 wide
                    // leaves 156 minus PAYMENT_GAP; a wider payment text moves y down by lineCount
                    // + 1 textSizes plus a quarter textSize, and a narrower one moves y down by
                    // lineCount textSizes only.
                    if (sizeWidth - addressWidth - PAYMENT_GAP < amountLength) {
                        y = y + textSize * (addressLayout.getLineCount() + 1) + textSize / 4;
                    } else {
                        y = y + textSize * addressLayout.getLineCount();
                    }
                } else {
                    // Every payment after the first takes a full lineHeight below the one before
                    // it.
                    y = y + lineHeight;
                }
                canvas.drawText(paymentText, rightX, y, rightPaint);
                // An eighth of a lineHeight is added after each payment, and a quarter after each
                // order, to space the blocks apart.
                y = y + lineHeight / 8;
            }
            y = y + lineHeight / 4;
        }

        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 6, rightX, y - lineHeight / 2 + 6, linePaint);

        // One row per payment method in order of first appearance, with the total row last; each
        // label is on the left and its amount right-aligned.
        for (Map.Entry<String, Double> entry : sumPayments(orders).entrySet()) {
            y = y + lineHeight;
            canvas.drawText(entry.getKey(), left, y, textPaint);

            final String amount = moneyFormatter.format(entry.getValue());
            canvas.drawText(amount, rightX, y, rightPaint);
        }

        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 6, rightX, y - lineHeight / 2 + 6, linePaint);

        y = y + lineHeight;

        titlePaint.setTextSize(textSize);
        // The print date row is always printed; the staff row below it appears only when a staff
        // name is given.
        final String timeStr = DateFormatter.format(printDate, dateFormat, timeFormat);
        canvas.drawText(resources.getString(R.string.lbDateM) + " " + timeStr, centerX, y, titlePaint);

        if (!TextUtils.isEmpty(staffName)) {
            y = y + lineHeight;
            canvas.drawText(resources.getString(R.string.lbStaffM) + " " + staffName, centerX, y, titlePaint);
        }
    }
}
