/*
 * Renders an inventory purchase as a receipt bitmap. The header holds a centred bill heading and
 * the purchase date, the title is a separator, and the body has one block per item with the stock
 * before, the purchased quantity and the stock after. create takes the purchase and its items and
 * returns the bitmap from the inherited build(). Each hook moves the shared cursor y down before
 * every row it draws.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;

import com.dormevo.pos.bean.InventoryOperationItem;
import com.dormevo.pos.bean.InventoryPurchase;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.List;

import dates.DateFormatter;
import util.NumberFormatter;

public class InventoryPurchaseReceipt extends ReceiptBase {

    private final InventoryPurchase purchase;
    private final List<InventoryOperationItem> items;

    private InventoryPurchaseReceipt(Context context, POSPrinterSetting settings,
                                     InventoryPurchase purchase, List<InventoryOperationItem> items) {
        super(context, settings);
        this.purchase = purchase;
        this.items = items;
    }

    public static Bitmap create(Context context, POSPrinterSetting settings,
                                InventoryPurchase purchase, List<InventoryOperationItem> items) {
        final InventoryPurchaseReceipt receipt = new InventoryPurchaseReceipt(context, settings, purchase, items);
        return receipt.build();
    }

    @Override
    protected void drawBody() {

        // Each item uses five lineHeights: a separator and four text rows. An empty list leaves
        // the body empty.
        for (InventoryOperationItem item : items) {

            y = y + lineHeight;
            canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            canvas.drawText(item.getItemName(), left, y, textPaint);

            y = y + lineHeight;
            textPaint.setTextSize(textSize);
            // The stock before is read once and reused for the after row, so the two rows rest on
            // the same value; getAnalysis() must not be null.
            double originQty = item.getAnalysis().getQty();
            String quantity = NumberFormatter.format(originQty, 2);
            canvas.drawText(resources.getString(R.string.beforePurchase) + " " + quantity, left, y, textPaint);

            y = y + lineHeight;
            quantity = NumberFormatter.format(item.getQuantity(), 2);
            canvas.drawText(resources.getString(R.string.purchaseQuantityM) + " " + quantity, left, y, textPaint);

            y = y + lineHeight;
            // The stock after is the sum of the two values: 5 in stock plus 20 purchased gives 25.
            quantity = NumberFormatter.format(originQty + item.getQuantity(), 2);
            canvas.drawText(resources.getString(R.string.afterPurchaseM) + " " + quantity, left, y, textPaint);
        }
    }

    @Override
    protected void drawTitle() {
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        // The title adds only a separator and titleSpace.
        y = y + titleSpace;
    }


    @Override
    protected void drawHeader() {
        y = y + headerSpace;

        y = y + lineHeight;
        titlePaint.setTextSize(textSize);
        canvas.drawText(resources.getString(R.string.purchaseBill), centerX, y, titlePaint);

        y = y + lineHeight;
        textPaint.setTextSize(textSize);
        // The purchase date is printed under the print-time label, using the receipt's date and
        // time formats.
        String time = DateFormatter.format(purchase.getPurchaseDate(), dateFormat, timeFormat);
        canvas.drawText(resources.getString(R.string.lbPrintOrderTimeM) + " " + time, left, y, textPaint);
    }
}
