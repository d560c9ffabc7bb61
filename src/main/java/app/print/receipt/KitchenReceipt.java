/*
 * Renders a kitchen ticket bitmap for an order's items. The header has reprint and status banners,
 * the printer name, table, guests, order number, customer, server, print time and an optional
 * total. The body lists each item with its quantity, names, amount, remark, modifiers and status.
 * The footer adds the kitchen remark, void or refund text, an optional barcode, and either a split
 * counter or the footer text. The constructor prepares the item list, combined and sorted per the
 * POS settings, and the barcode image; the draw hooks then share the inherited canvas, paints and
 * y cursor.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import app.settings.OrderItemUtil;
import app.settings.OrderTotals;
import app.settings.AmountCalculator;
import dates.DateFormatter;
import datetime.DateUtil;
import util.NumberFormatter;
import res.ResourceNameHelper;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.google.zxing.WriterException;

import common.ErrorLogger;

import java.util.List;

public class KitchenReceipt extends ReceiptBase {

    private final Order order;
    private final Customer customer;
    private final boolean reprint;
    /**
     * Not final because the constructor may replace the caller's list with a combined or sorted
     * one; drawHeader and drawBody read this list, not the one passed in.
     */
    private List<OrderItem> items;
    /**
     * Copied from the setting; drawHeader extends it with the add count before it is drawn.
     */
    private String printerName;
    private final String kitchenBarcode;
    private final String account;

    /**
     * Printed in the split counter when the setting prints separately; render passes 1 and
     * renderWithFooter passes 0.
     */
    private final int splitIndex;
    private final String footer;

    /**
     * Stays null when there is no barcode text or encoding throws, and drawFooter then skips the
     * whole barcode block.
     */
    private Bitmap barcodeImage;

    private KitchenReceipt(Context context, Order order, List<OrderItem> orderItems, POSPrinterSetting setting,
                           boolean reprint, String kitchenBarcode, int splitIndex, String footer) {
        super(context, setting);

        this.order = order;
        this.reprint = reprint;
        this.splitIndex = splitIndex;
        this.footer = footer;
        customer = order.getCustomer();
        printerName = setting.getPrinterName();

        // The server printed is the order's waiter; an order without one was taken by the user.
        account = order.getWaiterName() != null ? order.getWaiterName() : POSApp.getInstance().getCurrentUser().getAccount();

        this.kitchenBarcode = kitchenBarcode;
        if (!TextUtils.isEmpty(kitchenBarcode)) {
            try {
                // The barcode is three quarters of the content width wide and an eighth of the
                // page width high: with contentWidth 560 and pageWidth 576 that is 420 by 72.
                barcodeImage = ReceiptRenderer.createBarcodeBitmap(kitchenBarcode, contentWidth * 3 / 4, pageWidth / 8);
            } catch (WriterException e) {
                ErrorLogger.log(e);
            }
        }
        // With one item or none there is nothing to merge or order, so the list is used as given.
        // Otherwise items may first be combined. They are then ordered by course, grouped only
        // when grouping is on and the order type is 0 and otherwise by sequence, or by kitchen
        // when courses are off.
        if (orderItems.size() > 1) {

            if (posSettings.isCombineKitchenItem()) {
                items = OrderItemUtil.combineItems(orderItems);
            } else {
                items = orderItems;
            }
            if (posSettings.isCourse()) {
                if (posSettings.isGroupByCourse() && order.getOrderType() == 0) {
                    items = OrderItemUtil.groupByCourse(items);
                } else {
                    items = OrderItemUtil.sortBySequence(items);
                }
            } else {
                items = OrderItemUtil.sortByKitchen(items);
            }
        } else {
            items = orderItems;
        }
    }

    public static Bitmap render(Context context, Order order, List<OrderItem> items, POSPrinterSetting setting) {
        // Uses the order's own kitchen barcode, no reprint banner, split index 1 and the printer
        // setting's footer.
        return renderIndexed(context, order, items, setting, false, order.getKitchenBarcode(), 1);
    }

    public static Bitmap renderIndexed(Context context, Order order, List<OrderItem> items, POSPrinterSetting setting,
                                       boolean reprint, String kitchenBarcode, int splitIndex) {
        return new KitchenReceipt(context, order, items, setting, reprint, kitchenBarcode, splitIndex, setting.getFooter()).build();
    }

    public static Bitmap renderWithFooter(Context context, Order order, List<OrderItem> items, POSPrinterSetting setting,
                                          boolean reprint, String kitchenBarcode, String footer) {
        return new KitchenReceipt(context, order, items, setting, reprint, kitchenBarcode, 0, footer).build();
    }

    @Override
    public void drawBody() {
        // A rule opens the body, and item names and prices use a font 4 larger than the base size;
        // branches that shrink a paint set it back to this size afterwards.
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        textPaint.setTextSize(textSize + 4);
        namePaint.setTextSize(textSize + 4);


        // Starting from the empty string means the first course heading gets no extra blank line
        // above it; later course changes add one to separate the groups.
        String prevCourse = "";
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = items.get(i);
            String englishName = null;
            if (setting.isDisplayBothNames()) {
                englishName = item.getItemName();
            }
            // The kitchen name is preferred. When it is empty, the plain item name is used instead
            // and the second name is dropped, since it would repeat the first.
            String itemName = item.getKitchenItemName();
            if (TextUtils.isEmpty(itemName)) {
                itemName = item.getItemName();
                englishName = null;
            }

            // Reached only when both the kitchen name and the item name are empty; such items draw
            // nothing.
            if (TextUtils.isEmpty(itemName) && TextUtils.isEmpty(englishName)) {
                    continue;
            }
            if (posSettings.isCourse() && posSettings.isPrintCourseName()) {
                // A heading is drawn only when the course name changes between consecutive items,
                // so a sorted or grouped list gets one heading per run.
                if (item.getCourseName() != null && !item.getCourseName().equals(prevCourse)) {
                    if (!TextUtils.isEmpty(prevCourse)) {
                        y = y + lineHeight;
                    }
                    prevCourse = item.getCourseName();
                    y = y + lineHeight;
                    canvas.drawText("---" + prevCourse + "---", left, y, textPaint);

                }
            }
            if (!TextUtils.isEmpty(itemName)) {
                canvas.save();
                y += lineHeight * 0.5;
                // The quantity prefixes the name, and this layout wraps at pageWidth rather than
                // contentWidth. y first moves half a line so the layout's top edge sits below the
                // previous text, and afterwards it advances lineGap per wrapped line.
                StaticLayout layout = new StaticLayout(NumberFormatter.format(item.getQty(), 2)+" "+itemName, namePaint, pageWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.translate(left, y);
                layout.draw(canvas);
                canvas.restore();
                y = y + lineGap * layout.getLineCount();
            }

            if (!TextUtils.isEmpty(englishName)) {
                canvas.save();
                StaticLayout layout = new StaticLayout(englishName, namePaint, contentWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                canvas.translate(left, y);
                layout.draw(canvas);
                canvas.restore();
                y = y + lineGap * layout.getLineCount();
            }

            if (setting.isDisplayKitchenAmount()) {
                // The amount is price times quantity less the item discount: price 4.5, qty 2 and
                // discount 1 print 8. It is right-aligned at the current y and does not move the
                // cursor.
                double price = item.getPrice() * item.getQty();
                double discountAmt = item.getDiscountAmt();
                if (discountAmt != 0) {
                    price = AmountCalculator.subtract(price, discountAmt);
                }
                String value = moneyFormatter.format(price);
                canvas.drawText(value, rightX, y, rightPaint);
            }

            if (!TextUtils.isEmpty(item.getRemark())) {
                // Remarks are drawn at base size with a *** prefix, and the name paint then goes
                // back to the larger size for the next item.
                namePaint.setTextSize(textSize);
                canvas.save();
                StaticLayout layout = new StaticLayout("***" + item.getRemark(), namePaint, contentWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                canvas.translate(left, y);
                layout.draw(canvas);
                canvas.restore();
                y = y + lineGap * layout.getLineCount();
                namePaint.setTextSize(textSize + 4);

            }
            List<OrderModifier> modifierList = item.getOrderModifiers();
            if (modifierList != null) {
                // Each modifier gets its own indented line at base size; a null list skips this
                // block.
                textPaint.setTextSize(textSize);

                for (OrderModifier om : modifierList) {
                    y = y + lineGap;
                    canvas.drawText("--> " + om.getModifierName(), left + 16, y, textPaint);
                }
                textPaint.setTextSize(textSize + 4);
            }

            String itemStatus = null;
            // Status codes map to labels: 1 is void, with the cancel reason when one is present, 2
            // is hold, 7 is unhold and 6 is fire. Any other status prints no line.
            if (item.getStatus() == 1) {
                if (TextUtils.isEmpty(item.getCancelReason())) {
                    itemStatus = context.getString(R.string.lbVoid);
                } else {
                    itemStatus = context.getString(R.string.lbVoid) + ": " + item.getCancelReason();
                }
            } else if (item.getStatus() == 2) {
                itemStatus = context.getString(R.string.lbHold);
            } else if (item.getStatus() == 7) {
                itemStatus = context.getString(R.string.lbUnhold);
            } else if (item.getStatus() == 6) {
                itemStatus = context.getString(R.string.lbFire);
            }
            if (!TextUtils.isEmpty(itemStatus)) {
                y = y + lineGap;
                canvas.drawText(itemStatus, left, y, textPaint);
            }
        }
    }

    @Override
    protected void drawFooter() {
        // The kitchen remark is set off by a rule and centered in the title paint, at whatever
        // size the header left it.
        if (!TextUtils.isEmpty(order.getKitchenRemark())) {

            y = y + lineHeight;
            canvas.drawLine(left, y - lineHeight / 2, rightX, y - lineHeight / 2, linePaint);
            y = y + lineHeight;
            canvas.drawText(order.getKitchenRemark(), centerX, y, titlePaint);
        }

        // Order status 2 prints the void label with the cancel reason, and status 4 prints the
        // refund reason; both use the title paint at 4 above the base size.
        if (order.getStatus() == 2) {
            y = y + lineHeight;
            String str = context.getString(R.string.lbVoid) + ": " + order.getCancelReason();
            titlePaint.setTextSize(textSize + 4);
            canvas.drawText(str, centerX, y, titlePaint);
        }
        if (order.getStatus() == 4) {
            y = y + lineHeight;
            String str = order.getRefundReason();
            titlePaint.setTextSize(textSize + 4);
            canvas.drawText(str, centerX, y, titlePaint);
        }

        if (barcodeImage != null) {
            y = y + lineHeight;
            // Centers the bitmap horizontally: a 420-wide barcode on a 576 page starts at x 78.
            // The barcode text is then printed beneath it.
            canvas.drawBitmap(barcodeImage, (pageWidth - barcodeImage.getWidth()) / 2, y, textPaint);
            y = y + barcodeImage.getHeight();

            y = y + lineHeight;
            canvas.drawText(kitchenBarcode, centerX, y, titlePaint);
            y = y + lineHeight;
        }
        // Separate printing shows the order's total item count and this ticket's split index, so 5
        // items and index 2 give 5-2. The count comes from the whole order, not from this
        // receipt's list. The footer text can appear only when separate printing is off.
        if (setting.isPrintSeparate()) {
            y = y + lineHeight;
            String orderSize = order.getOrderItems().size() + "-" + splitIndex;
            canvas.drawText(orderSize, centerX, y, titlePaint);
        } else if (posSettings.isKitchenPrintFooter() && !TextUtils.isEmpty(footer)) {
            y = y + lineHeight;
            canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
            canvas.save();
            StaticLayout layout = createLayout(footer);
            canvas.translate(left, y);
            layout.draw(canvas);
            canvas.restore();
            y = y + lineGap * layout.getLineCount();
        }

        y = y + footerSpace;
    }

    @Override
    protected void drawHeader() {
        // The header resets y to headerSpace instead of adding to it, so it starts at the top
        // margin; the title paint starts at 1.2 times the base size.
        titlePaint.setTextSize(textSize * 1.2f);
        y = headerSpace;
        if (reprint) {
            y = y + lineHeight;
            canvas.drawText(context.getString(R.string.lbReprint), centerX, y, titlePaint);
        }

        // An order count above zero adds a blank line and appends the add label and the count to
        // the printer name shown below.
        if (order.getOrderCount() > 0) {
            y = y + lineHeight;
            printerName = printerName + " (" + context.getString(R.string.lbKitchenReceiptAdd) + " " + order.getOrderCount() + ")";
        }

        // A single-item ticket also announces that item's status as a banner: void, fire, unhold
        // or hold.
        if (items.size() == 1) {
            OrderItem item = items.get(0);
            if (item.getStatus() == 1) {
                y = y + lineHeight;
                canvas.drawText(context.getString(R.string.lbVoid), centerX, y, titlePaint);
            } else if (item.getStatus() == 6) {
                y = y + lineHeight;
                canvas.drawText(context.getString(R.string.lbFire), centerX, y, titlePaint);
            } else if (item.getStatus() == 7) {
                y = y + lineHeight;
                canvas.drawText(context.getString(R.string.lbUnhold), centerX, y, titlePaint);
            } else if (item.getStatus() == 2) {
                y = y + lineHeight;
                canvas.drawText(context.getString(R.string.lbHold), centerX, y, titlePaint);
            }
        }

        y = y + lineHeight;
        canvas.drawText("*** " + printerName + " ***", centerX, y, titlePaint);

        // print table and guest
        titlePaint.setTextSize(textSize * 1.5f);
        // Table, guest count and order number are drawn at 1.5 times the base size. Each advances
        // 1.5 lines, truncated to an int, so with lineHeight 30 each step is 45.
        if (setting.isDisplayTableName()) {
            y = (int) (y + lineHeight * 1.5);
            canvas.drawText(order.getTableName(), centerX, y, titlePaint);
        }

        // The guest count appears only for order type 0.
        if (order.getOrderType() == 0 && setting.isDisplayGuestNumber()) {
            y = (int) (y + lineHeight * 1.5);
            canvas.drawText(order.getPersonNum() + " " + context.getString(R.string.lbPersonNum), centerX, y, titlePaint);
        }

        if (setting.isDisplayOrderNumber() && !TextUtils.isEmpty(order.getOrderNum())) {
            y = (int) (y + lineHeight * 1.5);
            canvas.drawText(order.getOrderNum(), centerX, y, titlePaint);

        }
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2, rightX, y - lineHeight / 2, linePaint);

        if (!TextUtils.isEmpty(order.getCustomerName()) && setting.isDisplayCustomerName()) {
            y = y + lineHeight;
            canvas.drawText(order.getCustomerName(), centerX, y, titlePaint);
        }
        // The customer's phone and address lines are printed centered at 4 below the base size,
        // each only when it is non-empty.
        if (customer != null && setting.isDisplayCustomerDetail()) {
            titlePaint.setTextSize(textSize - 4);

            if (!TextUtils.isEmpty(customer.getTel())) {
                y = y + lineHeight;
                canvas.drawText(customer.getTel(), centerX, y, titlePaint);
            }
            if (!TextUtils.isEmpty(customer.getAddress1())) {
                y = y + lineHeight;
                canvas.drawText(customer.getAddress1(), centerX, y, titlePaint);
            }
            if (!TextUtils.isEmpty(customer.getAddress2())) {
                y = y + lineHeight;
                canvas.drawText(customer.getAddress2(), centerX, y, titlePaint);
            }
            if (!TextUtils.isEmpty(customer.getAddress3())) {
                y = y + lineHeight;
                canvas.drawText(customer.getAddress3(), centerX, y, titlePaint);
            }
            if (!TextUtils.isEmpty(customer.getZipCode())) {
                y = y + lineHeight;
                canvas.drawText(customer.getZipCode(), centerX, y, titlePaint);
            }
        }
        textPaint.setTextSize(textSize);
        // A rule closes the customer block when either customer display is on and the order has a
        // customer name.
        if ((setting.isDisplayCustomerDetail() || setting.isDisplayCustomerName())
                && !TextUtils.isEmpty(order.getCustomerName())) {
            y = y + lineHeight;
            canvas.drawLine(left, y, rightX, y, linePaint);
        }
        textPaint.setTextSize(textSize - 4);

        if (setting.isDisplayStaffName()) {
            y = y + lineHeight;
            String server = context.getString(R.string.lbPrintServerM) + " " + account;
            canvas.drawText(server, left, y, textPaint);
        }
        // The time printed is the moment of printing from DateUtil.now(), with the date format
        // first mapped through ResourceNameHelper.
        if (setting.isDisplayOrderTime()) {
            y = y + lineHeight;
            String newDateFormat = ResourceNameHelper.getName(resources, dateFormat);
            String printOrderTime = context.getString(R.string.lbPrintOrderTimeM) +
                    " " + DateFormatter.format(DateUtil.now(), newDateFormat, timeFormat);
            canvas.drawText(printOrderTime, left, y, textPaint);

            // Order types 2 and 7 also print an arrival time. It is the now label when no arrival
            // time is set; otherwise it is the weekday, then the arrival date joined with the
            // time.
            if(order.getOrderType()==2 || order.getOrderType()==7){
                y = y + lineHeight;
                String arriveTimeStr;
                if(TextUtils.isEmpty(order.getDeliveryArriveTime())){
                    arriveTimeStr = context.getString(R.string.lbNow);
                } else {
                      arriveTimeStr = DateFormatter.formatWeekday(order.getDeliveryArriveDate()) + " "
                        + DateFormatter.format(order.getDeliveryArriveDate() + "" + order.getDeliveryArriveTime(), dateFormat,timeFormat);
                }
                canvas.drawText(arriveTimeStr, left, y, textPaint);
            }

        }
        // The total is computed by OrderTotals over this receipt's items on order.clone(), so it
        // reflects only the items on this ticket rather than the stored order amount.
        if (setting.isDisplayKitchenAmount()) {
            y = y + lineHeight;
            Order newOrder = order.clone();
            OrderTotals.calculate(newOrder, items);
            String value = moneyFormatter.format(newOrder.getAmount());
            canvas.drawText(context.getString(R.string.lbPrintTotalM) +
                    " " + value, left, y, textPaint);
        }
    }
}
