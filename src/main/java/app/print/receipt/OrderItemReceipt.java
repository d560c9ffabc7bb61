/*
 * Renders a label for one item of an order. The first line holds the order number, a dine-in or
 * table label and an item counter. Below come the item name, its remark and modifiers, the order
 * time with an optional amount, and the customer's name, phone and address. The header hook only
 * places y at the top margin, the body draws everything else, and the footer adds the setting's
 * footer line and the bottom space. render builds one instance per item, with the index and count
 * supplied by the caller.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;

import app.util.TextUtil;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

public class OrderItemReceipt extends ReceiptBase {


    private final Order order;
    private final Customer customer;

    /**
     * Together with itemCount, forms the counter printed at the top right.
     */
    private final int itemIndex;
    private final int itemCount;
    private final OrderItem item;

    private OrderItemReceipt(Context context, Order order, OrderItem item, POSPrinterSetting setting,
                             int itemIndex, int itemCount) {
        super(context, setting);

        this.order = order;
        this.itemIndex = itemIndex;
        this.itemCount = itemCount;
        this.item = item;
        customer = order.getCustomer();

    }

    public static Bitmap render(Context context, Order order, OrderItem item, POSPrinterSetting setting,
                                int itemIndex, int itemCount) {
        return new OrderItemReceipt(context, order, item, setting, itemIndex, itemCount).build();
    }

    /**
     * Order type 0 shows the dine-in label; any other type shows the table name.
     */
    private String tableLabel(int orderType) {
        if (orderType == 0) {
            return context.getString(R.string.lbDineIn);
        } else {
            return order.getTableName();
        }
    }

    @Override
    public void drawBody() {
        textPaint.setTextSize(textSize);
        rightPaint.setTextSize(textSize);

        // The order number is drawn at 1.7 times the base size. y advances by its measured bounds
        // height rather than lineHeight, so the large text fits below the top margin.
        String orderNumber = String.format(context.getString(R.string.order_number), order.getOrderNum());
        textPaint.setTextSize(textSize * 1.7f);

        Rect r = new Rect();
        textPaint.getTextBounds(orderNumber, 0, orderNumber.length(), r);
        y = y + r.height();
        canvas.drawText(orderNumber, left, y, textPaint);
        // The label starts after the order number plus the width of one underscore, which serves
        // as a gap.
        float tableX = left + textPaint.measureText(orderNumber + "_");
        String type = tableLabel(order.getOrderType());
        textPaint.setTextSize(textSize * 1.2f);
        canvas.drawText(type, tableX, y, textPaint);
        rightPaint.setTextSize(textSize * 1.2f);
        // Right-aligned counter of count, then index: the second of three items prints 3-2.
        canvas.drawText(itemCount + "-" + itemIndex, pageWidth - rightMargin, y, rightPaint);

        canvas.save();
        // The name is placed 1.5 lines lower; with lineHeight 30 that adds 45.
        y = (int) (y + lineHeight * 1.5f);

        textPaint.setTextSize(textSize * 1.2f);
        namePaint.setTextSize(textSize * 1.2f);
        canvas.drawText(item.getItemName(), left, y, textPaint);

        // The remark layout is drawn with its top at the name's baseline, so it falls under the
        // name, and y advances 1.2 lines per wrapped line.
        if (!TextUtils.isEmpty(item.getRemark())) {
            canvas.save();
            StaticLayout layout = new StaticLayout("***" + item.getRemark(), namePaint, contentWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.translate(left, y);
            layout.draw(canvas);
            canvas.restore();
            y = (int) (y + lineHeight * 1.2f * layout.getLineCount());
        }

        // Each name is appended with a comma and space before it, so modifiers A and B give ", A,
        // B". That string goes through TextUtil.stripPrefix before it is drawn as one wrapped
        // layout.
        String modifierNames = "";
        for (OrderModifier om : item.getOrderModifiers()) {
            modifierNames = modifierNames + ", " + om.getModifierName();
        }
        if (!TextUtils.isEmpty(modifierNames)) {
            modifierNames = TextUtil.stripPrefix(modifierNames);
            canvas.save();
            StaticLayout layout = new StaticLayout("--> " + modifierNames, namePaint, contentWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.translate(left, y);
            layout.draw(canvas);
            canvas.restore();
            y = (int) (y + lineHeight * 1.2f * layout.getLineCount());
        }

        y = (int) (y + lineHeight * 1.2f);
        textPaint.setTextSize(textSize);
        rightPaint.setTextSize(textSize);
        canvas.drawText(order.getOrderTime(), left, y, textPaint);

        if (setting.isDisplayKitchenAmount()) {
            rightPaint.setTextSize(textSize * 1.2f);
            // The amount shown is the whole order's amount, right-aligned on the order-time line.
            String value = moneyFormatter.format(order.getAmount());
            canvas.drawText(value, rightX, y, rightPaint);
        }

        // The phone number shares the customer name's line, right-aligned, and appears only when
        // the name is shown.
        if (!TextUtils.isEmpty(order.getCustomerName()) && setting.isDisplayCustomerName()) {
            y = y + lineHeight;
            canvas.drawText(order.getCustomerName(), left, y, textPaint);

            if (customer != null && setting.isDisplayCustomerDetail()) {
                if (!TextUtils.isEmpty(customer.getTel())) {
                    rightPaint.setTextSize(textSize);
                    canvas.drawText(customer.getTel(), rightX, y, rightPaint);
                }
            }
        }
        if (customer != null && setting.isDisplayCustomerDetail()) {
            textPaint.setTextSize(textSize - 4);

            // Address parts are joined without separators and the zip code follows a space, all on
            // one line that is not wrapped.
            String add = "";
            if (!TextUtils.isEmpty(customer.getAddress1())) {
                add = add + customer.getAddress1();
            }
            if (!TextUtils.isEmpty(customer.getAddress2())) {
                add = add + customer.getAddress2();
            }
            if (!TextUtils.isEmpty(customer.getAddress3())) {
                add = add + customer.getAddress3();
            }
            if (!TextUtils.isEmpty(customer.getZipCode())) {
                add = add + " " + customer.getZipCode();
            }

            if (!TextUtils.isEmpty(add)) {
                y = y + lineHeight;
                canvas.drawText(add, left, y, textPaint);
            }

        }
    }

    @Override
    protected void drawFooter() {
        // The footer is a single unwrapped line at base size, followed by footerSpace.
        if (!TextUtils.isEmpty(setting.getFooter())) {
            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            rightPaint.setTextSize(textSize);
            canvas.drawText(setting.getFooter(), left, y, textPaint);

        }

        y = y + footerSpace;
    }

    @Override
    protected void drawHeader() {
        y = headerSpace;
    }
}
