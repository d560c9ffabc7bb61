/*
 * Renders an inventory adjustment as a receipt bitmap. The header holds a centred bill heading and
 * the adjust date, the title is only a separator, and the body has one block per item showing
 * stock before, the adjustment and stock after. create takes the adjustment and its item list and
 * returns the bitmap from the inherited build(). Every hook moves the shared cursor y down before
 * each row it draws.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;

import com.dormevo.pos.bean.InventoryAdjust;
import com.dormevo.pos.bean.InventoryOperationItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import dates.DateFormatter;
import util.NumberFormatter;

public class InventoryAdjustReceipt extends ReceiptBase {

    private final InventoryAdjust adjust;
    private final List<InventoryOperationItem> items;

    private InventoryAdjustReceipt(Context context, POSPrinterSetting settings,
                                   InventoryAdjust adjust, List<InventoryOperationItem> items) {
        super(context, settings);
        this.adjust = adjust;
        this.items = items;
    }

    public static Bitmap create(Context context, POSPrinterSetting settings,
                                InventoryAdjust adjust, List<InventoryOperationItem> items) {
        final InventoryAdjustReceipt receipt = new InventoryAdjustReceipt(context, settings, adjust, items);
        return receipt.build();
    }

    @Override
    protected void drawBody() {

        // Each item uses five lineHeights: one separator row and four text rows. An empty list
        // leaves the body blank.
        for (InventoryOperationItem item : items) {
            y = y + lineHeight;
            canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            canvas.drawText(item.getItemName(), left, y, textPaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            // getAnalysis() is used for the before row and again for the after row, so it must not
            // be null for any item.
            String quantity = NumberFormatter.format(item.getAnalysis().getQty(), 2);
            canvas.drawText(resources.getString(R.string.beforeAdjustM) + " " + quantity, left, y, textPaint);

            y = y + lineHeight;
            quantity = NumberFormatter.format(item.getQuantity(), 2);
            canvas.drawText(resources.getString(R.string.adjustQuantityM) + " " + quantity, left, y, textPaint);

            y = y + lineHeight;
            // The after value is computed here rather than stored: a stock of 10 with an
            // adjustment of -3 gives 7, which is passed to NumberFormatter with 2.
            quantity = NumberFormatter.format(item.getAnalysis().getQty() + item.getQuantity(), 2);
            canvas.drawText(resources.getString(R.string.afterAdjustM) + " " + quantity, left, y, textPaint);
        }
    }

    @Override
    protected void drawTitle() {
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        // The title is only a separator plus titleSpace; the bill heading is drawn in drawHeader
        // instead.
        y = y + titleSpace;
    }

    @Override
    protected void drawHeader() {
        y = y + headerSpace;

        y = y + lineHeight;
        titlePaint.setTextSize(textSize);
        canvas.drawText(resources.getString(R.string.adjustBill), centerX, y, titlePaint);

        y = y + lineHeight;
        textPaint.setTextSize(textSize);
        // The adjust date is printed under the print-time label, using the receipt's date and time
        // formats.
        String time = DateFormatter.format(adjust.getAdjustDate(), dateFormat, timeFormat);
        canvas.drawText(resources.getString(R.string.lbPrintOrderTimeM) + " " + time, left, y, textPaint);
    }
}
