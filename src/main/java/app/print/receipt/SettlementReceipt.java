/*
 * Draws a settlement slip as a bitmap: create builds one and returns what build gives, and each
 * overridden draw step moves the shared vertical position y down the canvas inherited from
 * ReceiptBase. The header only leaves blank space, the title is the settlement label, and the body
 * prints four lines taken from the PaymentSettlement.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PaymentSettlement;

import dates.DateFormatter;

/** The slip of a card terminal batch close: batch, transactions, tips, total, staff and time. */
public class SettlementReceipt extends ReceiptBase {

    private final PaymentSettlement settlement;

    /**
     * Private, so create is the only way to get a slip.
     */
    private SettlementReceipt(Context context, POSPrinterSetting settings, PaymentSettlement settlement) {
        super(context, settings);
        this.settlement = settlement;
    }

    public static Bitmap create(Context context, POSPrinterSetting settings, PaymentSettlement settlement) {
        return new SettlementReceipt(context, settings, settlement).build();
    }

    @Override
    protected void drawHeader() {
        y = y + headerSpace;
    }

    @Override
    protected void drawTitle() {
        // y moves down a line first because Canvas.drawText places the text's baseline at y.
        y = y + lineHeight;
        canvas.drawText(resources.getString(R.string.menuSettlement), centerX, y, titlePaint);
        y = y + titleSpace;
    }

    @Override
    protected void drawBody() {
        String[] lines = {
                "#" + settlement.getBatchNum() + "  " + settlement.getNumTrans(),
                moneyFormatter.format(settlement.getTipAmt()) + "  " + moneyFormatter.format(settlement.getTotalAmt()),
                settlement.getStaffName(),
                DateFormatter.format(settlement.getSettlementTime(), dateFormat, timeFormat)};
        // Each of the four lines advances y by lineHeight before drawing, so they stack at the
        // left margin below the title space.
        for (String line : lines) {
            y = y + lineHeight;
            canvas.drawText(line, left, y, textPaint);
        }
    }
}
