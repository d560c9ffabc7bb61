/*
 * Renders an inventory return as a receipt bitmap: a title and the return date at the top, then
 * each returned item with its name, the stock quantity before the return, the returned quantity
 * and what remains, and a closing rule. The static render builds an instance and returns the
 * bitmap from the inherited build(). The three draw hooks share the inherited canvas, paints and y
 * cursor, and each moves y down before drawing, so every line lands below the last.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;

import dates.DateFormatter;
import util.NumberFormatter;

import com.dormevo.pos.bean.InventoryOperationItem;
import com.dormevo.pos.bean.InventoryReturn;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.List;

public class InventoryReturnReceipt extends ReceiptBase {

    private final InventoryReturn inventoryReturn;
    private final List<InventoryOperationItem> items;

    private InventoryReturnReceipt(Context context, POSPrinterSetting setting, InventoryReturn inventoryReturn,
                                   List<InventoryOperationItem> items) {
        super(context, setting);
        this.inventoryReturn = inventoryReturn;
        this.items = items;
    }

    public static Bitmap render(Context context, POSPrinterSetting setting, InventoryReturn inventoryReturn,
                                List<InventoryOperationItem> items) {
        return new InventoryReturnReceipt(context, setting, inventoryReturn, items).build();
    }

    @Override
    protected void drawBody() {
        for (InventoryOperationItem item : items) {
            // Each item opens with a separator half a line above the new cursor, shifted 2 down:
            // with lineHeight 30 and y at 100, y becomes 130 and the rule sits at 117.
            y = y + lineHeight;
            canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            canvas.drawText(item.getItemName(), left, y, textPaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            String beforeReturn = NumberFormatter.format(item.getAnalysis().getQty(), 2);
            canvas.drawText(context.getString(R.string.beforeReturnM) + " " + beforeReturn, left, y, textPaint);
            y = y + lineHeight;

            String returnQuantity = NumberFormatter.format(item.getQuantity(), 2);
            canvas.drawText(context.getString(R.string.returnQuantityM) + " " + returnQuantity, left, y, textPaint);
            y = y + lineHeight;

            // The remaining quantity is derived, not read: an analysis qty of 10 and a return
            // quantity of 3 print 10 before, 3 returned and 7 after.
            String afterReturn = NumberFormatter.format(item.getAnalysis().getQty() - item.getQuantity(), 2);
            canvas.drawText(context.getString(R.string.afterReturnM) + " " + afterReturn, left, y, textPaint);
        }
    }

    @Override
    protected void drawFooter() {
        y = y + lineHeight;
        // The closing rule uses the same offset as the item separators, and footerSpace then
        // leaves blank paper below it.
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        y = y + footerSpace;
    }

    @Override
    protected void drawHeader() {
        y = y + headerSpace;
        y = y + lineHeight;
        titlePaint.setTextSize(textSize);
        canvas.drawText(context.getString(R.string.returnBill), centerX, y, titlePaint);

        y = y + lineHeight;
        textPaint.setTextSize(textSize);

        // The printed time is the return's own date, formatted with the inherited date and time
        // formats.
        String printOrderTime = context.getString(R.string.lbPrintOrderTimeM) +
                " " + DateFormatter.format(inventoryReturn.getReturnDate(), dateFormat, timeFormat);
        canvas.drawText(printOrderTime, left, y, textPaint);
    }

}
