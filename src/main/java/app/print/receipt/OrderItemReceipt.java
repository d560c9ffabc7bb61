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
        return new OrderItemReceipt(context, order, item, setting, itemIndex, itemCount).create();
    }

    private String tableLabel(int orderType) {
        if (orderType == 0) {
            return context.getString(R.string.lbDineIn);
        } else {
            return order.getTableName();
        }
    }

    @Override
    public void drawBody() {
        paint.setTextSize(textSize);
        amountPaint.setTextSize(textSize);

        String tableName = String.format(context.getString(R.string.order_number), order.getOrderNum());
        paint.setTextSize(textSize * 1.7f);

        Rect r = new Rect();
        paint.getTextBounds(tableName, 0, tableName.length(), r);
        y = y + r.height();
        canvas.drawText(tableName, x, y, paint);
        float tableX = x + paint.measureText(tableName + "_");
        String type = tableLabel(order.getOrderType());
        paint.setTextSize(textSize * 1.2f);
        canvas.drawText(type, tableX, y, paint);
        amountPaint.setTextSize(textSize * 1.2f);
        canvas.drawText(itemCount + "-" + itemIndex, width - rightMargin, y, amountPaint);

        canvas.save();
        y = (int) (y + lineHeight * 1.5f);

        paint.setTextSize(textSize * 1.2f);
        namePaint.setTextSize(textSize * 1.2f);
        canvas.drawText(item.getItemName(), x, y, paint);

        if (!TextUtils.isEmpty(item.getRemark())) {
            canvas.save();
            StaticLayout layout = new StaticLayout("***" + item.getRemark(), namePaint, tableWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.translate(x, y);
            layout.draw(canvas);
            canvas.restore();
            y = (int) (y + lineHeight * 1.2f * layout.getLineCount());
        }

        String mdfname = "";
        for (OrderModifier om : item.getOrderModifiers()) {
            mdfname = mdfname + ", " + om.getModifierName();
        }
        if (!TextUtils.isEmpty(mdfname)) {
            mdfname = TextUtil.stripPrefix(mdfname);
            canvas.save();
            StaticLayout layout = new StaticLayout("--> " + mdfname, namePaint, tableWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.translate(x, y);
            layout.draw(canvas);
            canvas.restore();
            y = (int) (y + lineHeight * 1.2f * layout.getLineCount());
        }

        y = (int) (y + lineHeight * 1.2f);
        paint.setTextSize(textSize);
        amountPaint.setTextSize(textSize);
        canvas.drawText(order.getOrderTime(), x, y, paint);

        if (setting.isDisplayKitchenAmount()) {
            amountPaint.setTextSize(textSize * 1.2f);
            String value = moneyFormat.format(order.getAmount());
            canvas.drawText(value, rightX, y, amountPaint);
        }

        if (!TextUtils.isEmpty(order.getCustomerName()) && setting.isDisplayCustomerName()) {
            y = y + lineHeight;
            canvas.drawText(order.getCustomerName(), x, y, paint);

            if (customer != null && setting.isDisplayCustomerDetail()) {
                if (!TextUtils.isEmpty(customer.getTel())) {
                    amountPaint.setTextSize(textSize);
                    canvas.drawText(customer.getTel(), rightX, y, amountPaint);
                }
            }
        }
        if (customer != null && setting.isDisplayCustomerDetail()) {
            titlePaint.setTextSize(textSize - 4);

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
                canvas.drawText(add, x, y, paint);
            }

        }
    }

    @Override
    protected void drawFooter() {
        if (!TextUtils.isEmpty(setting.getFooter())) {
            y = y + lineHeight;
            paint.setTextSize(textSize);
            amountPaint.setTextSize(textSize);
            canvas.drawText(setting.getFooter(), x, y, paint);

        }

        y = y + footerSpace;
    }

    @Override
    protected void drawHeader() {
        y = startY;
    }
}
