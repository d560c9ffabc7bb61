/*
 * Renders an inventory count as a receipt bitmap. The header holds a centred bill heading and the
 * check date, the title is a separator, and the body has one block per item showing the recorded
 * stock, the counted stock and the difference between them. create takes the check and its items
 * and returns the bitmap from the inherited build(). Each hook advances the shared cursor y before
 * it draws a row.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;

import com.dormevo.pos.bean.InventoryCheck;
import com.dormevo.pos.bean.InventoryOperationItem;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import dates.DateFormatter;
import util.NumberFormatter;

public class InventoryCheckReceipt extends ReceiptBase {

    private final InventoryCheck check;
    private final List<InventoryOperationItem> items;

    private InventoryCheckReceipt(Context context, POSPrinterSetting settings,
                                  InventoryCheck check, List<InventoryOperationItem> items) {
        super(context, settings);
        this.check = check;
        this.items = items;
    }


    public static Bitmap create(Context context, POSPrinterSetting settings,
                                InventoryCheck check, List<InventoryOperationItem> items) {
        final InventoryCheckReceipt receipt = new InventoryCheckReceipt(context, settings, check, items);
        return receipt.build();
    }

    @Override
    protected void drawBody() {

        // Each item takes five lineHeights: one separator and four text rows. An empty list draws
        // nothing in the body.
        for (InventoryOperationItem item : items) {
            y = y + lineHeight;
            canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            canvas.drawText(item.getItemName(), left, y, textPaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            // getAnalysis() gives the recorded stock before the count and must not be null for any
            // item.
            String quantity = NumberFormatter.format(item.getAnalysis().getQty(), 2);
            canvas.drawText(resources.getString(R.string.beforeCheckM) + " " + quantity, left, y, textPaint);

            y = y + lineHeight;
            quantity = NumberFormatter.format(item.getCheckNum(), 2);
            canvas.drawText(resources.getString(R.string.afterCheckM) + " " + quantity, left, y, textPaint);

            y = y + lineHeight;
            // The difference is the counted quantity minus the recorded one, so a shortfall is
            // negative: recorded 12 and counted 10 give -2, while counted 15 gives 3.
            quantity = NumberFormatter.format(item.getCheckNum() - item.getAnalysis().getQty(), 2);
            canvas.drawText(resources.getString(R.string.differQuantityM) + " " + quantity, left, y, textPaint);
        }
    }

    @Override
    protected void drawTitle() {
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        // The title adds only a separator and titleSpace; the heading text is drawn in drawHeader.
        y = y + titleSpace;
    }


    @Override
    protected void drawHeader() {
        y = y + headerSpace;

        y = y + lineHeight;
        titlePaint.setTextSize(textSize);
        canvas.drawText(resources.getString(R.string.checkBill), centerX, y, titlePaint);

        y = y + lineHeight;
        textPaint.setTextSize(textSize);
        // The check date is printed under the print-time label, using the receipt's date and time
        // formats.
        String time = DateFormatter.format(check.getCheckDate(), dateFormat, timeFormat);
        canvas.drawText(resources.getString(R.string.lbPrintOrderTimeM) + " " + time, left, y, textPaint);
    }
}
