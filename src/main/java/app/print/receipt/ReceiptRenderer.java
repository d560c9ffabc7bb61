/*
 * Renders a sale receipt onto a bitmap canvas. The constructor gathers the order, its payments,
 * the printer setting's header and footer text and optional logo and bottom images, builds display
 * rows for the items, and sizes the amount, price and quantity columns from the heading labels and
 * then from the item rows. The three draw overrides each paint one part of the receipt and advance
 * the inherited vertical cursor y, so whatever is drawn next lands below what was drawn before.
 * createReceiptBitmap is the entry point: it constructs a renderer and returns the result of the
 * inherited build step, while createBarcodeBitmap turns the invoice number into a CODE 128 image
 * with ZXing.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.StaticLayout;
import android.text.TextUtils;

import com.dormevo.pos.bean.Customer;
import com.dormevo.pos.bean.MemberType;
import com.dormevo.pos.bean.Order;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderItemDisplay;
import com.dormevo.pos.bean.OrderModifierDisplay;
import com.dormevo.pos.bean.OrderPayment;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.settings.AmountCalculator;
import app.settings.OrderItemUtil;
import app.settings.OrderTotals;
import dates.DateFormatter;
import common.ErrorLogger;
import util.NumberFormatter;
import files.FileUtils;
import n1.NumberUtils2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Receipt layout built on ReceiptBase, which supplies the members used here but not declared here:
 * canvas, the paints, margins, page and content widths, text and line sizes, the formatters and
 * the y cursor that every draw method reads and moves down.
 */
public class ReceiptRenderer extends ReceiptBase {

    private final Customer customer;
    private final List<MemberType> memberTypes;
    /**
     * Package-visible, like order, itemDisplays, titleRow, itemPriceIncludeTax, lineOffset,
     * amountWidth and qtyWidth, so other classes in this package can read them after construction.
     */
    final List<OrderPayment> payments;
    private final String header;
    private final String footer;
    final Order order;
    private final List<OrderItem> items;
    final List<OrderItemDisplay> itemDisplays;
    final OrderItemDisplay titleRow;
    final boolean itemPriceIncludeTax;
    private final boolean reprint;
    /**
     * Distance above the current baseline at which divider lines are drawn, so a line sits between
     * two text rows; with lineHeight 30 it is 30 / 2 + 2 = 17 pixels.
     */
    final int lineOffset;
    /**
     * Column widths in pixels for the right-hand columns, set in the constructor by two measuring
     * passes and used by drawBody to place the price and quantity columns left of the amount
     * column.
     */
    int amountWidth;
    private int priceWidth;
    int qtyWidth;
    /**
     * Logo and bottom image stay null when no file name is configured or the file is absent, and
     * the draw methods then skip them; decodeFile also yields null for a file it cannot decode.
     */
    private Bitmap logoBitmap;
    private Bitmap bottomBitmap;
    /**
     * Filled in drawFooter from the invoice number when the barcode setting is on; it stays null
     * if encoding is skipped or fails.
     */
    private Bitmap barcodeBitmap = null;
    /**
     * Comma-joined last four digits of every card payment, for example "1234, 5678" for two card
     * payments; it stays null when the order has no card payment.
     */
    private String cardLast4s;

    /**
     * Collects everything the draw methods need, so drawing itself only reads these fields and the
     * order. The item list is replaced by a combined list when the combine-receipt-item setting is
     * on, and the column widths are computed last because they depend on the display rows.
     */
    ReceiptRenderer(Context context, Order order, List<OrderItem> items, POSPrinterSetting setting, boolean reprint) {
        super(context, setting);

        this.order = order;
        this.customer = order.getCustomer();
        this.payments = order.getOrderPayments();
        this.reprint = reprint;
        // Marks this output as a receipt for the shared rendering in ReceiptBase.
        this.printType = ReceiptBase.PrintType.RECEIPT;
        this.memberTypes = dataService.getMemberTypes();
        this.lineOffset = lineHeight / 2 + 2;
        // Combining happens before toDisplayItems and before the count and quantity totals in
        // drawBody read items, so the rows and the totals use the same list.
        if (posSettings.isCombineReceiptItem()) {
            this.items = OrderItemUtil.combineItems(items);
        } else {
            this.items = items;
        }
        this.header = setting.getHeader();
        this.footer = setting.getFooter();
        this.itemPriceIncludeTax = company.isItemPriceIncludeTax();

        if (!TextUtils.isEmpty(setting.getLogoName())) {
            // Images are looked up by name in the app's private files directory; a configured name
            // with no matching file leaves the image out.
            String path = context.getFilesDir() + "/" + setting.getLogoName();
            if (FileUtils.exists(path)) {
                logoBitmap = BitmapFactory.decodeFile(path);
            }
        }
        if (!TextUtils.isEmpty(setting.getBottomImageName())) {
            String path = context.getFilesDir() + "/" + setting.getBottomImageName();
            if (FileUtils.exists(path)) {
                bottomBitmap = BitmapFactory.decodeFile(path);
            }
        }

        this.itemDisplays = toDisplayItems(this.items);

        List<OrderPayment> list = OrderItemUtil.getCardPayments(this.payments);
        for (int i = 0; i < list.size(); i++) {
            OrderPayment payment = list.get(i);
            // The first card starts the string so the joined result has no leading separator.
            if (i == 0) {
                cardLast4s = payment.getAcntLast4();
            } else {
                cardLast4s = cardLast4s + ", " + payment.getAcntLast4();
            }

        }

        // calculate each width automatically.

        // add beginning labels.
        titleRow = new OrderItemDisplay();
        // titleRow serves twice: it is measured here to seed the column widths and drawBody draws
        // its labels as the column headings.
        titleRow.setName(this.context.getString(R.string.lbItem));
        titleRow.setAmount(this.context.getString(R.string.lbReceiptPrintItemAmount));
        titleRow.setNum(this.context.getString(R.string.lbQty));
        titleRow.setPrice(this.context.getString(R.string.lbReceiptPrintItemPrice));

        List<OrderItemDisplay> titleRows = new ArrayList<>();
        titleRows.add(titleRow);

        // Starting values for the first measuring pass; they are replaced by its result straight
        // after.
        amountWidth = 60;
        priceWidth = 5;
        qtyWidth = 10;

        //First calculate width of headers.
        int[] headerWidths = measureColumnWidths(titleRows, rightPaint, textSize, 60, 5, 10);
        // The measured array is read as index 0 amount width, 1 price width and 2 quantity width,
        // the same order as the three seed arguments.
        amountWidth = headerWidths[0];
        priceWidth = headerWidths[1];
        qtyWidth = headerWidths[2];

        //Then calculate width of all items.
        int[] itemWidths = measureColumnWidths(itemDisplays, rightPaint, textSize, amountWidth, priceWidth, qtyWidth);
        // The second pass over every item row starts from the heading widths, so the final widths
        // account for both the heading labels and the item values.
        amountWidth = itemWidths[0];
        priceWidth = itemWidths[1];
        qtyWidth = itemWidths[2];
    }

    /**
     * Returns null for a null value or a value CODE 128 rejects (logged), and lets WriterException
     * reach the caller. Pixels are black where the matrix bit is set and white elsewhere, so the
     * image needs no alpha.
     */
    static Bitmap createBarcodeBitmap(String barcodeValue, int width, int height) throws WriterException {
        if (barcodeValue == null) {
            return null;
        }

        // First, check whether it needs Unicode ability for the encoding.
        String encoding = findCharsetHint(barcodeValue);
        // A character-set hint is only passed when findCharsetHint finds a character above U+00FF;
        // otherwise hints is null and the encoder uses its default.
        Map<EncodeHintType, Object> hints;
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        } else {
            hints = null;
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix;
        try {
            // The requested width and height are passed to the encoder, which scales the bars to
            // that box.
            matrix = writer.encode(barcodeValue, BarcodeFormat.CODE_128, width, height, hints);
        } catch (IllegalArgumentException e) {
            // The value cannot be encoded as CODE 128 at this size.
            ErrorLogger.log(e);
            return null;
        }

        // The matrix size is read back rather than reusing width and height, because the encoder
        // can return a wider matrix than requested when the code needs more room.
        int width1 = matrix.getWidth();
        int height1 = matrix.getHeight();
        // Pixels are stored row by row: with a width of 420, row 2 starts at index 2 * 420 = 840.
        int[] pixels = new int[width1 * height1];
        for (int y = 0; y < height1; y++) {
            int offset = y * width1;
            for (int x = 0; x < width1; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // RGB_565 uses two bytes per pixel with no alpha channel, enough for pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
        return bitmap;
    }

    /**
     * Each call builds a fresh renderer, so images, widths and the y cursor never carry over
     * between receipts.
     */
    public static Bitmap createReceiptBitmap(Context context, Order order, List<OrderItem> items, POSPrinterSetting setting, boolean reprint) {
        return new ReceiptRenderer(context, order, items, setting, reprint).build();
    }

    /**
     * Returns a charset hint for encoding this String as a byte array.
     * UTF-8 is returned when the text has a character above U+00FF.
     *
     * @param text string to encode
     * @return charset name or null if default (no hint needed)
     */
    private static String findCharsetHint(CharSequence text) {
        // Stops at the first character above U+00FF: "INV-001" yields null, while a value
        // containing a CJK character yields UTF-8.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Draws the item table, the count and quantity totals, the subtotal and adjustment lines, the
     * grand total, then either gratuity or payment, change, due and gift-card lines, and finally
     * the included-tax lines or VAT summary. Each row moves y down by lineHeight or a fraction of
     * it.
     */
    @Override
    protected void drawBody() {
        // Sizes are set explicitly because drawHeader leaves the title paint at other sizes and
        // these paints may have been changed earlier.
        rightPaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
        y += lineHeight + lineHeight / 2;
        // define x location
        int nameX = left;
        // With quantity shown before the item, the quantity takes the left edge and the name
        // column starts qtyWidth + gap to its right.
        if (setting.isDisplayItemQty() && setting.isDisplayQtyBeforeItem()) {
            nameX = nameX + qtyWidth + gap;
        }

        // draw head name
        canvas.drawText(titleRow.getName(), nameX, y, textPaint);
        canvas.drawText(titleRow.getAmount(), rightX, y, rightPaint);

        //Items
        int priceX;
        int qtyX;
        int itemsPrintWidth;
        // Right-aligned columns are placed by their right edges. With pageWidth 576, rightMargin
        // 8, amountWidth 100, gap 10 and priceWidth 70, the price edge is 576 - 8 - 100 - 10 = 458
        // and the quantity edge 458 - 70 - 10 = 378, leaving contentWidth - 190 for names before
        // the quantity column is taken out.
        if (setting.isDisplaySinglePrice()) {
            priceX = pageWidth - rightMargin - amountWidth - gap;
            canvas.drawText(titleRow.getPrice(), priceX, y, rightPaint);
            qtyX = pageWidth - rightMargin - amountWidth - gap - priceWidth - gap;
            itemsPrintWidth = contentWidth - amountWidth - gap - priceWidth - gap;
        } else {
            // Without the price column, the quantity column moves right to sit directly left of
            // the amount column.
            itemsPrintWidth = contentWidth - amountWidth - gap;
            qtyX = pageWidth - rightMargin - amountWidth - gap;
            priceX = 0;
        }
        // the remaining width is for the item name
        if (setting.isDisplayItemQty()) {
            // The quantity column always takes width from the name area, whether it is drawn
            // before the item or right-aligned before the amounts.
            itemsPrintWidth = itemsPrintWidth - qtyWidth - gap;
            if (setting.isDisplayQtyBeforeItem()) {
                canvas.drawText(titleRow.getNum(), left, y, textPaint);
            } else {
                canvas.drawText(titleRow.getNum(), qtyX, y, rightPaint);
            }
        }

        y = y + lineHeight;
        // draw divide line
        canvas.drawLine(left, y - lineOffset, rightX, y - lineOffset, linePaint);

        // for print each item
        for (OrderItemDisplay item : itemDisplays) {
            measurePaint.setTextSize(textSize);
            // Width is measured on one line at the current text size, to decide whether the name
            // wraps and the numbers need their own row.
            boolean nameTooWide = measurePaint.measureText(item.getName()) > itemsPrintWidth;
            canvas.save();
            //draw item name
            StaticLayout nameLayout = createLayout(item.getName());
            // The layout draws from its top-left origin, so the canvas is translated to the name
            // column and the current y, then restored so later drawText calls use page
            // coordinates.
            canvas.translate(nameX, y);
            nameLayout.draw(canvas);
            canvas.restore();

            // A wrapped, non-void name pushes the amount, price and quantity onto a row of their
            // own below the name. With textSize 24, lineHeight 32 and two name lines, y grows by
            // 24 * 3 + 8 = 80, instead of 48 when the name fits.
            if (nameTooWide && !item.isVoid()) {
                y = y + textSize * (nameLayout.getLineCount() + 1) + (lineHeight / 4);
            } else {
                y = y + textSize * nameLayout.getLineCount();
            }
            // Amount, price and quantity share the baseline reached after the name, so they line
            // up with the name's last line when it fits.
            canvas.drawText(item.getAmount(), rightX, y, rightPaint);
            canvas.drawText(item.getPrice(), priceX, y, rightPaint);
            if (setting.isDisplayItemQty()) {
                if (setting.isDisplayQtyBeforeItem()) {
                    canvas.drawText(item.getNum(), left, y, textPaint);
                } else {
                    canvas.drawText(item.getNum(), qtyX, y, rightPaint);
                }
            }
            // Remarks are indented 16 pixels under the name and advance y by lineGap per wrapped
            // line, which is tighter than the lineHeight used for modifiers.
            if (!TextUtils.isEmpty(item.getRemark())) {
                canvas.save();
                StaticLayout remarkLayout = createLayout(item.getRemark());
                canvas.translate(nameX + 16, y);
                remarkLayout.draw(canvas);
                canvas.restore();
                y = y + lineGap * remarkLayout.getLineCount();
            }
            // for print modifier names and prices
            for (OrderModifierDisplay orderModifierDisplay : item.getModifierList()) {
                //draw modifiers
                StaticLayout modifierLayout = createLayout(orderModifierDisplay.getName());
                canvas.save();
                canvas.translate(nameX + 16, y);
                modifierLayout.draw(canvas);
                canvas.restore();
                // Each modifier's amount is drawn on the baseline reached after its name, so a
                // wrapped modifier name puts its amount beside the last line.
                y = y + lineHeight * modifierLayout.getLineCount();
                canvas.drawText(orderModifierDisplay.getAmount(), rightX, y, rightPaint);
            }
            String discountName = item.getDiscount();
            if (!TextUtils.isEmpty(discountName)) {
                // Only the item discount's name is printed, indented like modifiers; the
                // discounted value is part of the item's amount.
                StaticLayout discountLayout = createLayout(discountName);
                canvas.save();
                canvas.translate(nameX + 16, y);
                discountLayout.draw(canvas);
                canvas.restore();
                y = y + lineHeight * discountLayout.getLineCount();
            }
            // A third of the text size separates consecutive items.
            y += textSize / 3;
        }
        y = y + lineHeight;
        // draw line for footer
        canvas.drawLine(left, y - lineOffset, rightX, y - lineOffset, linePaint);
        // for print total count
        textPaint.setTextSize(textSize);
        // The count and quantity totals are drawn at the left edge on their own cursor, qtyTempY,
        // while the subtotal lines run down the right side from y. The two are reconciled before
        // the grand total.
        int qtyTempY = y;
        int tempLen = (int) textPaint.measureText(context.getString(R.string.lbPrinterItemNum));
        int qtyLen = (int) textPaint.measureText(context.getString(R.string.lbPrinterItemQty));
        // When both totals are shown, the wider label sets the value position so both numbers
        // start in the same column; when only one is shown, its own label width is used.
        int iqLen = 0;
        if (setting.isDisplayItemQty() && setting.isDisplayTotalQty()) {
            iqLen = Math.max(tempLen, qtyLen);
        }
        if (setting.isDisplayItemQty()) {
            qtyTempY = qtyTempY + lineHeight;
            canvas.drawText(context.getString(R.string.lbPrinterItemNum), left, qtyTempY,
                    textPaint);
            iqLen = Math.max(tempLen, iqLen);
            // The item count is formatted with no decimals and the quantity sum with two, and each
            // value is drawn half a gap after the label column.
            canvas.drawText(NumberFormatter.format(OrderItemUtil.countItems(items), 0), left + iqLen + gap / 2, qtyTempY,
                    textPaint);
        }

        if (setting.isDisplayTotalQty()) {
            qtyTempY = qtyTempY + lineHeight;
            canvas.drawText(context.getString(R.string.lbPrinterItemQty), left, qtyTempY,
                    textPaint);
            iqLen = Math.max(qtyLen, iqLen);
            canvas.drawText(NumberFormatter.format(OrderItemUtil.sumQty(items), 2), left + iqLen + gap / 2, qtyTempY,
                    textPaint);
        }

        //for print all appended names and values of the order
        y += lineHeight;
        String valStr;
        // Summary labels are right-aligned to end the width of two digits left of the amount
        // column's left edge, keeping a gap between label and value; colon becomes that x
        // position.
        int colon = (int) rightPaint.measureText("00");
        String subTotalTitle = context.getString(R.string.lbSubTotalM);
        colon = pageWidth - rightMargin - amountWidth - colon;
        canvas.drawText(subTotalTitle, colon, y, rightPaint);
        valStr = moneyFormatter.format(order.getSubTotal());
        canvas.drawText(valStr, rightX, y, rightPaint);

        // print discount
        double discount = order.getDiscountAmt();
        // Discount, service fee and delivery lines appear only when their value is non-zero. The
        // discount is printed as the formatted negative of the stored amount.
        if (discount != 0) {
            y += lineHeight;
            String discountReason = order.getDiscountReason();
            // When the order has no discount reason, the generic discount label is used; the
            // semicolon resource is a format string that wraps the label.
            if (TextUtils.isEmpty(order.getDiscountReason())) {
                discountReason = context.getString(R.string.lbDiscount);
            }
            canvas.drawText(
                    String.format(
                            context.getString(R.string.semicolon),
                            discountReason
                    ),
                    colon,
                    y, rightPaint);
            valStr = moneyFormatter.format(-discount);
            canvas.drawText(valStr, rightX, y, rightPaint);
        }
        // print service fee
        double orderServiceCharge = order.getServiceAmt();
        if (orderServiceCharge != 0) {
            y += lineHeight;
            canvas.drawText(String.format(context.getString(R.string.semicolon), order.getServiceFeeName()), colon, y, rightPaint);
            valStr = moneyFormatter.format(orderServiceCharge);
            canvas.drawText(valStr, rightX, y, rightPaint);
        }

        double delivery = order.getDeliveryFee();
        if (delivery != 0) {
            y += lineHeight;
            subTotalTitle = context.getString(R.string.lbDeliveryFeeM);
            canvas.drawText(subTotalTitle, colon, y, rightPaint);
            valStr = moneyFormatter.format(delivery);
            canvas.drawText(valStr, rightX, y, rightPaint);
        }
        // print tax title if needed
        if (!itemPriceIncludeTax) {
            // for print tax1
            double tax1 = order.getTax1Amt();
            // Tax lines appear here among the totals only when item prices exclude tax; when
            // prices include tax the same amounts go to the included-tax section printed after the
            // grand total.
            if (tax1 != 0) {
                y += lineHeight;
                canvas.drawText(String.format(context.getString(R.string.semicolon), order.getTax1Name()), colon, y, rightPaint);
                valStr = moneyFormatter.format(tax1);
                canvas.drawText(valStr, rightX, y, rightPaint);
            }
            //for print tax2
            double tax2 = order.getTax2Amt();
            if (tax2 != 0) {
                y += lineHeight;
                canvas.drawText(String.format(context.getString(R.string.semicolon), order.getTax2Name()), colon, y, rightPaint);
                valStr = moneyFormatter.format(tax2);
                canvas.drawText(valStr, rightX, y, rightPaint);
            }
            //for print tax3
            double tax3 = order.getTax3Amt();
            if (tax3 != 0) {
                y += lineHeight;
                canvas.drawText(String.format(context.getString(R.string.semicolon), order.getTax3Name()), colon, y, rightPaint);
                valStr = moneyFormatter.format(tax3);
                canvas.drawText(valStr, rightX, y, rightPaint);
            }
        }

        //for print rounding
        if (order.getRounding() != 0) {
            // Rounding and minimum charge each add a line only when non-zero.
            y = y + lineHeight;
            canvas.drawText(context.getString(R.string.lbRoundingM), colon, y, rightPaint);
            valStr = moneyFormatter.format(order.getRounding());
            canvas.drawText(valStr, rightX, y, rightPaint);
        }

        if (order.getMinimumCharge() != 0) {
            y = y + lineHeight;
            canvas.drawText(context.getString(R.string.lbMinimumChargeM), colon, y, rightPaint);
            valStr = moneyFormatter.format(order.getMinimumCharge());
            canvas.drawText(valStr, rightX, y, rightPaint);
        }
        // y jumps to the count column's cursor if that column ran lower, so the grand total starts
        // below both the left and right blocks.
        if (y < qtyTempY) {
            y = qtyTempY;
        }
        y += lineHeight;
        //for print total amount
        rightPaint.setTextSize(textSize + 10);
        // The grand total is drawn 10 units larger than the body text; these paints keep that size
        // until the sizes are set back further down.
        textPaint.setTextSize(textSize + 10);
        valStr = moneyFormatter.format(order.getAmount());
        // The line over the total spans the width of the total label plus three zeros plus the
        // value, measured at the larger size and extended left from the right margin.
        tempLen = (int) rightPaint.measureText(
                context.getString(R.string.lbTotalM) + "000" + valStr);
        canvas.drawLine(pageWidth - rightMargin - tempLen, y - lineHeight / 2, rightX, y - lineHeight / 2,
                linePaint);
        y += lineHeight;
        subTotalTitle = context.getString(R.string.lbTotalM);
        // totalColon puts the total label's right edge the width of the value plus three zeros
        // left of the right margin. The later payment, change, due and gift-card labels reuse it
        // to line up with the total.
        int totalColon = (int) rightPaint.measureText(valStr + "000");
        totalColon = pageWidth - rightMargin - totalColon;
        canvas.drawText(subTotalTitle, totalColon, y, rightPaint);
        canvas.drawText(valStr, rightX, y, rightPaint);

        // When the order is flagged as a printed receipt, only gratuity details follow the total;
        // otherwise every payment is listed with its gratuity and change, then any amount still
        // due and a gift-card balance.
        if (order.isPrintReceipt()) {
            if (order.getGratuityAmount() != 0) {
                y = y + lineHeight;
                String gName = order.getGratuityName();
                if (TextUtils.isEmpty(gName)) {
                    gName = context.getString(R.string.lbGratuity);
                }
                canvas.drawText(String.format(context.getString(R.string.semicolon), gName),
                        totalColon,
                        y,
                        rightPaint);
                valStr = moneyFormatter.format(order.getGratuityAmount());
                canvas.drawText(valStr,
                        rightX,
                        y,
                        rightPaint);
                String note = order.getGratuityNote();

                if (!TextUtils.isEmpty(note)) {
                    y = y + lineHeight;
                    canvas.drawText(note,
                            totalColon,
                            y,
                            rightPaint);
                }
            }
        } else {
            // Payment rows are spaced a quarter line further apart than summary rows, and each
            // payment's gratuity and note follow directly under its own amount.
            for (OrderPayment op : payments) {
                y += lineHeight + lineHeight / 4;
                canvas.drawText(String.format(context.getString(R.string.semicolon),
                        op.getPaymentMethodName()), totalColon, y, rightPaint);
                valStr = moneyFormatter.format(op.getPaidAmt());
                canvas.drawText(valStr, rightX, y, rightPaint);
                if (op.getGratuityAmount() != 0) {
                    y = y + lineHeight;
                    String gName = op.getGratuityName();
                    if (TextUtils.isEmpty(gName)) {
                        gName = context.getString(R.string.lbGratuity);
                    }
                    canvas.drawText(String.format(context.getString(R.string.semicolon), gName),
                            colon, y, rightPaint);
                    valStr = moneyFormatter.format(op.getGratuityAmount());
                    canvas.drawText(valStr, rightX, y, rightPaint);
                    String note = op.getGratuityNote();
                    if (!TextUtils.isEmpty(note)) {
                        y = y + lineHeight;
                        canvas.drawText(note, colon, y, rightPaint);
                    }
                }
                // A change line is added only for payments that record non-zero change.
                if (op.getChangeAmt() != 0) {
                    y += lineHeight + lineHeight / 4;
                    canvas.drawText(context.getString(R.string.lbChangeM), totalColon, y,
                            rightPaint);
                    valStr = moneyFormatter.format(op.getChangeAmt());
                    canvas.drawText(valStr, rightX, y, rightPaint);
                }
            }

            // status 2 is a voided order
            if (order.getStatus() != 2) {
                // Due is the order amount minus the paid amounts summed over all payments: an
                // amount of 50.00 with 30.00 paid prints 20.00, while exact payment or overpayment
                // prints no due line. Voided orders never show one.
                double paidAmount = OrderTotals.sumPaid(payments);
                double amountDue = AmountCalculator.subtract(order.getAmount(), paidAmount);
                if (amountDue > 0) {
                    rightPaint.setTextSize(textSize + 6);
                    y += lineHeight + lineHeight / 4;
                    canvas.drawText(context.getString(R.string.lbAmountDue), totalColon, y,
                            rightPaint);
                    valStr = moneyFormatter.format(amountDue);
                    canvas.drawText(valStr, rightX, y, rightPaint);
                }
            }

            // Sets both paints back to body size after the larger total and due text.
            rightPaint.setTextSize(textSize);
            textPaint.setTextSize(textSize);
            if (!order.getGiftCardLogs().isEmpty()) {
                y += lineHeight + lineHeight / 4;
                canvas.drawText(
                        String.format(
                                context.getString(R.string.semicolon),
                                context.getString(R.string.lbGiftCardBalancePayment)
                        ),
                        totalColon, y,
                        rightPaint);
                // Only the first gift-card log's balance is printed, however many logs the order
                // has.
                valStr = moneyFormatter.format(order.getGiftCardLogs().get(0).getBalance());
                canvas.drawText(valStr, rightX, y, rightPaint);
            }
        }
        // for print tax price
        rightPaint.setTextSize(textSize);
        // Sizes are set again because the printed-receipt branch leaves the paints at the larger
        // total size.
        textPaint.setTextSize(textSize);
        // Without VAT summary, included taxes are listed one per line with a label built from the
        // tax-include message and the tax name; with VAT summary they form a four-column table.
        if (!posSettings.isVatSummary()) {
            //for print tax listed
            if (itemPriceIncludeTax) {
                // for print tax1
                double tax1 = order.getTax1Amt();
                if (tax1 != 0) {
                    // The first included-tax line is preceded by a blank line to separate it from
                    // the payment block.
                    y += lineHeight + lineHeight;
                    subTotalTitle = String.format(context.getString(R.string.msgReceiptTaxInclude), order.getTax1Name());
                    canvas.drawText(String.format(context.getString(R.string.semicolon), subTotalTitle), left, y, textPaint);
                    valStr = moneyFormatter.format(tax1);
                    canvas.drawText(valStr, rightX, y, rightPaint);
                }
                //for print tax2
                double tax2 = order.getTax2Amt();
                if (tax2 != 0) {
                    y += lineHeight;
                    subTotalTitle = String.format(context.getString(R.string.msgReceiptTaxInclude), order.getTax2Name());
                    canvas.drawText(String.format(context.getString(R.string.semicolon), subTotalTitle), left, y, textPaint);
                    valStr = moneyFormatter.format(tax2);
                    canvas.drawText(valStr, rightX, y, rightPaint);
                }
                //for print tax3
                double tax3 = order.getTax3Amt();
                if (tax3 != 0) {
                    y += lineHeight;
                    subTotalTitle = String.format(context.getString(R.string.msgReceiptTaxInclude), order.getTax3Name());
                    canvas.drawText(String.format(context.getString(R.string.semicolon), subTotalTitle), left, y, textPaint);
                    valStr = moneyFormatter.format(tax3);
                    canvas.drawText(valStr, rightX, y, rightPaint);
                }
            }
        } else {
            //for print tax listed
            if (itemPriceIncludeTax) {
                // The table is drawn only when at least one of the three taxes is non-zero, and a
                // row is added per non-zero tax.
                double tax1 = order.getTax1Amt();
                double tax2 = order.getTax2Amt();
                double tax3 = order.getTax3Amt();
                if (tax1 != 0 || tax2 != 0 || tax3 != 0) {
                    y += lineHeight + lineHeight;
                    // get the width firstly
                    String lbNet = context.getString(R.string.lbNet);
                    String lbExcl = context.getString(R.string.lbExcl);
                    String lbTotal = context.getString(R.string.lbTotal);
                    // Each column's width is the larger of its heading and the formatted sum of
                    // that column over all three taxes.
                    int column2Width = (int) rightPaint.measureText(lbNet);
                    int column1Width = (int) rightPaint.measureText(lbExcl);
                    int column0Width = (int) rightPaint.measureText(lbTotal);

                    double total = AmountCalculator.sum(new double[]{order.getTax1TotalAmt(),
                            order.getTax2TotalAmt(), order.getTax3TotalAmt()});
                    String totalTmp = moneyFormatter.format(total);
                    int sum = (int) rightPaint.measureText(totalTmp);
                    column0Width = sum > column0Width ? sum : column0Width;

                    total = AmountCalculator.sum(new double[]{
                            AmountCalculator.subtract(order.getTax1TotalAmt(), order.getTax1Amt()),
                            AmountCalculator.subtract(order.getTax2TotalAmt(), order.getTax2Amt()),
                            AmountCalculator.subtract(order.getTax3TotalAmt(), order.getTax3Amt())});
                    totalTmp = moneyFormatter.format(total);
                    sum = (int) rightPaint.measureText(totalTmp);
                    column1Width = sum > column1Width ? sum : column1Width;

                    total = AmountCalculator.sum(new double[]{order.getTax1Amt(), order.getTax2Amt(), order.getTax3Amt()});
                    totalTmp = moneyFormatter.format(total);
                    sum = (int) rightPaint.measureText(totalTmp);
                    column2Width = sum > column2Width ? sum : column2Width;
                    // Print first line
                    int column0X, column1X, column2X, column3X;
                    // Columns are right-aligned from the right margin inward. With column0X 568,
                    // gap 10, total width 80, excl width 70 and net width 50, the x positions are
                    // 568, 478, 398 and 338.
                    column0X = pageWidth - rightMargin;
                    column1X = column0X - column0Width - gap;
                    column2X = column1X - column1Width - gap;
                    column3X = column2X - column2Width - gap;
                    // row 1
                    canvas.drawText(context.getString(R.string.lbTotal), column0X, y, rightPaint);
                    canvas.drawText(context.getString(R.string.lbExcl), column1X, y, rightPaint);
                    canvas.drawText(context.getString(R.string.lbNet), column2X, y, rightPaint);
                    canvas.drawText(context.getString(R.string.lbVat), column3X, y, rightPaint);
                    // Each row shows the tax's total amount, that total minus the tax, the tax
                    // itself and the tax name, matching the heading order lbTotal, lbExcl, lbNet
                    // and lbVat.
                    if (tax1 != 0) {
                        y = y + lineHeight;
                        valStr = moneyFormatter.format(order.getTax1TotalAmt());
                        canvas.drawText(valStr, column0X, y, rightPaint);
                        valStr = moneyFormatter.format(AmountCalculator.subtract(order.getTax1TotalAmt(), order.getTax1Amt()));
                        canvas.drawText(valStr, column1X, y, rightPaint);
                        valStr = moneyFormatter.format(order.getTax1Amt());
                        canvas.drawText(valStr, column2X, y, rightPaint);
                        canvas.drawText(order.getTax1Name(), column3X, y, rightPaint);
                    }
                    if (tax2 != 0) {
                        y = y + lineHeight;
                        valStr = moneyFormatter.format(order.getTax2TotalAmt());
                        canvas.drawText(valStr, column0X, y, rightPaint);
                        valStr = moneyFormatter.format(AmountCalculator.subtract(order.getTax2TotalAmt(), order.getTax2Amt()));
                        canvas.drawText(valStr, column1X, y, rightPaint);
                        valStr = moneyFormatter.format(order.getTax2Amt());
                        canvas.drawText(valStr, column2X, y, rightPaint);
                        canvas.drawText(order.getTax2Name(), column3X, y, rightPaint);
                    }
                    if (tax3 != 0) {
                        y = y + lineHeight;
                        valStr = moneyFormatter.format(order.getTax3TotalAmt());
                        canvas.drawText(valStr, column0X, y, rightPaint);
                        valStr = moneyFormatter.format(AmountCalculator.subtract(order.getTax3TotalAmt(), order.getTax3Amt()));
                        canvas.drawText(valStr, column1X, y, rightPaint);
                        valStr = moneyFormatter.format(order.getTax3Amt());
                        canvas.drawText(valStr, column2X, y, rightPaint);
                        canvas.drawText(order.getTax3Name(), column3X, y, rightPaint);
                    }
                }
            }
        }

        // The closing divider sits half a line below the last row of the body.
        canvas.drawLine(left, y + lineHeight / 2, rightX, y + lineHeight / 2,
                linePaint);
    }

    @Override
    protected void drawFooter() {
        // Draws an optional status line, the footer text, a tip guide, the invoice barcode,
        // advertising lines and the bottom image, then adds footerSpace so the page ends with
        // blank space.
        y += lineHeight;
        // Status text is chosen by precedence: void (status 2) with its cancel reason, then any
        // refund reason, then transferred (status 3) with its cancel reason, then combined (status
        // 7) with the order remark.
        String statusStr = "";
        // status 2: void, 3: transferred, 7: combined
        if (order.getStatus() == 2) {
            statusStr = context.getString(R.string.lbVoid) + ": " + order.getCancelReason();
        } else if (!TextUtils.isEmpty(order.getRefundReason())) {
            statusStr = order.getRefundReason();
        } else if (order.getStatus() == 3) {
            statusStr = context.getString(R.string.lbTransferOrder) + ": " + order.getCancelReason();
        } else if (order.getStatus() == 7) {
            statusStr = context.getString(R.string.lbCombined) + ": " + order.getRemark();
        }
        // On a reprint the reprint label is appended after " - ", or stands alone when no status
        // text was chosen.
        if (reprint) {
            if (TextUtils.isEmpty(statusStr)) {
                statusStr = context.getString(R.string.lbPrintReprint);
            } else {
                statusStr = statusStr + " - " + context.getString(R.string.lbPrintReprint);
            }
        }
        if (!TextUtils.isEmpty(statusStr)) {
            titlePaint.setTextSize(textSize);
            y = y + lineHeight;
            // The status line is drawn upper-cased and centered with the title paint.
            canvas.drawText(statusStr.toUpperCase(), centerX, y, titlePaint);
        }
        // print footer
        if (footer != null) {
            titlePaint.setTextSize(textSize);
            // The footer setting may hold several lines; each becomes its own centered row one
            // lineHeight lower.
            Scanner scanner = new Scanner(footer);
            while (scanner.hasNextLine()) {
                y = y + lineHeight;
                canvas.drawText(scanner.nextLine(), centerX, y, titlePaint);
            }
            scanner.close();
        }
        //for print Tip Guide
        if (company.isGratuityEnable() && setting.isEnableTipGuide()) {
            // The tip guide needs gratuity enabled for the company and the tip-guide option in the
            // printer setting, and is preceded by a blank line.
            titlePaint.setTextSize(textSize);
            y = y + lineHeight + lineHeight;
            canvas.drawText(context.getString(R.string.printTipGuide), centerX, y, titlePaint);
            double percent1 = company.getGratuityPercentage1();
            double percent2 = company.getGratuityPercentage2();
            double percent3 = company.getGratuityPercentage3();
            // The three suggestions are built as "percent%=amount" pairs joined by two spaces,
            // each amount being percentOf the order total for that percentage.
            statusStr = moneyFormatter.format(AmountCalculator.percentOf(order.getAmount(), percent1));
            statusStr = NumberFormatter.format(percent1, 2) + "%=" + statusStr + "  ";
            statusStr = statusStr + NumberFormatter.format(percent2, 2) + "%=" + moneyFormatter.format(AmountCalculator.percentOf(order.getAmount(), percent2)) + "  ";
            statusStr = statusStr + NumberFormatter.format(percent3, 2) + "%=" + moneyFormatter.format(AmountCalculator.percentOf(order.getAmount(), percent3));
            y = y + lineHeight;
            canvas.drawText(statusStr, centerX, y, titlePaint);
        }
        // barcode
        if (setting.isDisplayBarCode() && !TextUtils.isEmpty(order.getInvoiceNum())) {
            // The barcode is asked for at three quarters of the content width and an eighth of the
            // page width in height: with contentWidth 560 and pageWidth 576 that is 420 by 72
            // pixels.
            try {
                barcodeBitmap = createBarcodeBitmap(order.getInvoiceNum(), contentWidth * 3 / 4, pageWidth / 8);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        if (barcodeBitmap != null) {
            y = y + lineHeight;
            // The barcode is drawn from its top edge, an eighth of the page width in from the
            // left, and y then moves past its full height plus one line.
            canvas.drawBitmap(barcodeBitmap, left + pageWidth / 8, y, textPaint);
            y = y + barcodeBitmap.getHeight() + lineHeight;
        }
        // for wno
        if (posSettings.isReceiptAdvertise()) {
            // The advertising lines use text 6 units smaller, spaced 6 pixels tighter than a
            // normal line.
            y = y + (lineHeight - 6) + (lineHeight - 6);
            titlePaint.setTextSize(textSize - 6);
            canvas.drawText(context.getString(R.string.textPoweredByWNO), centerX, y, titlePaint);
            y = y + lineHeight - 6;
            canvas.drawText(context.getString(R.string.wnoUrl), centerX, y, titlePaint);
        }
        // bottom image
        if (bottomBitmap != null) {
            y += lineHeight;
            // The bottom image is scaled to fill the content width while keeping its aspect ratio.
            // A 280-pixel-wide, 100-pixel-high image on 560 pixels of content scales by 2.0 and
            // moves y down 200 pixels plus a line.
            float scalePic = (float) contentWidth / bottomBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scalePic, scalePic);
            matrix.postTranslate(left, y);
            titlePaint.setColorFilter(imageFilter);
            canvas.drawBitmap(bottomBitmap, matrix, titlePaint);
            y = (int) (y + bottomBitmap.getHeight() * scalePic) + lineHeight;
        }
        // footerSpace is added last so the blank space follows the final drawn element.
        y += footerSpace;
    }

    /**
     * Draws the top of the receipt: a large order number for order type 1, the logo, the header
     * text, customer or customer-name details with a delivery time, then left-aligned lines for
     * table and guests, invoice number, order number, server, order time, tax number and receipt
     * note, each only when its setting or data allows.
     */
    @Override
    protected void drawHeader() {
        y += headerSpace;
        // large order number for order type 1
        if (setting.isDisplayOrderNumber() && !TextUtils.isEmpty(order.getOrderNum())
                && order.getOrderType() == 1) {
            // The large order number is drawn at double text size and needs two lines of room; the
            // size is set back at once for the lines that follow.
            y = (int) (y + lineHeight * 2f);
            titlePaint.setTextSize(textSize * 2f);
            canvas.drawText(order.getOrderNum(), centerX, y, titlePaint);
            titlePaint.setTextSize(textSize);
        }
        // draw logo
        if (logoBitmap != null) {
            y += lineHeight;
            // The logo is scaled to the content width keeping its aspect ratio, drawn through
            // imageFilter, and the filter is set back to normalFilter so later text is unaffected.
            float scalePic = (float) contentWidth / logoBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scalePic, scalePic);
            matrix.postTranslate(left, y);
            titlePaint.setColorFilter(imageFilter);
            canvas.drawBitmap(logoBitmap, matrix, titlePaint);
            titlePaint.setColorFilter(normalFilter);
            y = (int) (y + logoBitmap.getHeight() * scalePic);
        }

        // Header text is drawn 2 units larger than body text, one centered row per line of the
        // setting's header.
        titlePaint.setTextSize(textSize + 2);
        if (header != null) {
            Scanner scanner = new Scanner(header);
            while (scanner.hasNextLine()) {
                y = y + lineHeight;
                canvas.drawText(scanner.nextLine(), centerX, y, titlePaint);
            }
            scanner.close();
        }
        // The divider after the header is drawn even when there is no logo or header text.
        y = y + lineHeight;
        // draw divide line
        canvas.drawLine(left, y - lineOffset, rightX, y - lineOffset, linePaint);

        // for print customer info.
        if (customer != null && setting.isDisplayCustomer()) {
            // The full customer block is drawn only when the order has a Customer object and the
            // setting shows customers; otherwise the order's plain customer name is used if
            // present.
            titlePaint.setTextSize(textSize);
            if (!TextUtils.isEmpty(customer.getName())) {
                y = y + lineHeight;
                canvas.drawText(customer.getName(), centerX, y, titlePaint);
            }
            if (!TextUtils.isEmpty(customer.getAddress1())) {
                y += lineHeight;
                canvas.drawText(customer.getAddress1(), centerX, y, titlePaint);
            }
            // The address line joins address 2, address 3 and zip code with ", ", for example
            // "Suite 4, Floor 2, 12345". Address 3 is dropped when address 2 is empty, and the zip
            // code stands alone when both are empty.
            String addressStr = null;
            // for address info.
            if (!TextUtils.isEmpty(customer.getAddress2())) {
                addressStr = customer.getAddress2();
                if (!TextUtils.isEmpty(customer.getAddress3())) {
                    addressStr += ", " + customer.getAddress3();
                }
            }
            if (!TextUtils.isEmpty(customer.getZipCode())) {
                addressStr = TextUtils.isEmpty(addressStr)
                        ? customer.getZipCode() : addressStr + ", " + customer.getZipCode();
            }

            if (!TextUtils.isEmpty(addressStr)) {
                y = y + lineHeight;
                canvas.drawText(addressStr, centerX, y, titlePaint);
            }
            if (!TextUtils.isEmpty(customer.getTel())) {
                y = y + lineHeight;
                canvas.drawText(customer.getTel(), centerX, y, titlePaint);
            }
            // reward point
            int memberType = customer.getMemberTypeId();
            if (memberType != 0) {
                // Reward points are shown only when the customer's member type is found in the
                // preloaded list and is marked as a reward type; id 0 skips the lookup.
                MemberType mt = OrderItemUtil.findMemberType(memberTypes, memberType);
                if (mt != null && mt.getIsReward()) {
                    y += lineHeight;
                    canvas.drawText(
                            context.getString(R.string.giftReward) + ":  " + NumberUtils2.formatNumber(customer.getRewardPoint()),
                            centerX, y, titlePaint);
                }
            }

            // order types 2 and 7 carry a delivery time
            if (order.getOrderType() == 2 || order.getOrderType() == 7) {
                // For order types 2 and 7, an empty arrive time prints the "now" label; otherwise
                // the weekday is followed by the date and time, formatted from the arrive date
                // string directly followed by the arrive time string.
                y += lineHeight;
                String tmp = "";
                if (TextUtils.isEmpty(order.getDeliveryArriveTime())) {
                    tmp = context.getString(R.string.lbNow);
                } else {
                    tmp = DateFormatter.formatWeekday(order.getDeliveryArriveDate());
                    tmp = tmp + " " + DateFormatter.format(order.getDeliveryArriveDate() + "" + order.getDeliveryArriveTime(), dateFormat, timeFormat);
                }
                canvas.drawText(tmp, centerX, y, titlePaint);
            }
            // draw divide line
            y += lineHeight;
            canvas.drawLine(left, y - lineOffset, rightX, y - lineOffset, linePaint);

        } else if (!TextUtils.isEmpty(order.getCustomerName()) && setting.isDisplayCustomer()) {
            // This fallback shows only the order's customer name and, when present, the arrive
            // date and time, with no address or reward lines.
            titlePaint.setTextSize(textSize);
            y = y + lineHeight;
            canvas.drawText(order.getCustomerName(), centerX, y,
                    titlePaint);
            if (!TextUtils.isEmpty(order.getDeliveryArriveTime())) {
                y += lineHeight;
                String tmp = DateFormatter.format(order.getDeliveryArriveDate() + "" + order.getDeliveryArriveTime(), dateFormat, timeFormat);
                canvas.drawText(tmp, centerX, y, titlePaint);
            }
            // draw divide line
            y += lineHeight;
            canvas.drawLine(left, y - lineOffset, rightX, y - lineOffset, linePaint);
        }

        String tempStr;
        // for order type
        int orderType = order.getOrderType();
        // table name and guest count, skipped for status 4
        if (order.getStatus() != 4) {
            // Orders with status 4 skip the table and guest line. For dine-in order type 0 with
            // guests shown, table "T5" and 3 guests give "T5, 3 " plus the guest label, and with
            // the table name hidden the line starts at the count.
            if (setting.isDisplayTableName()) {
                tempStr = order.getTableName();
            } else {
                tempStr = "";
            }
            if (orderType == 0 && setting.isDisplayGuestNumber()) {
                if (!TextUtils.isEmpty(tempStr)) {
                    tempStr = tempStr + ", ";
                }
                tempStr = tempStr + order.getPersonNum() + " " + context.getString(R.string.lbPersonNum);
            }
            if (!TextUtils.isEmpty(tempStr)) {
                y = y + lineHeight;
                canvas.drawText(tempStr, left, y,
                        textPaint);
                textPaint.setTextSize(textSize);
            }
        }

        // for print invoice number
        if (setting.isDisplayInvoiceNumber() && !TextUtils.isEmpty(order.getInvoiceNum())) {
            // The invoice number is printed only when the setting allows it and the order has one.
            y += lineHeight;
            tempStr = context.getString(R.string.lbInvoiceNumM) + " " + order.getInvoiceNum();
            canvas.drawText(tempStr, left, y, textPaint);
        }

        // for print order number
        if (setting.isDisplayOrderNumber() && order.getOrderType() != 1) {
            // Order type 1 already shows its order number in large text at the top, so the labeled
            // line is printed only for other types.
            y = y + lineHeight;
            tempStr = context.getString(R.string.lbOrderNumM) + " " + order.getOrderNum();
            canvas.drawText(tempStr, left, y, textPaint);
        }

        // for print server
        if (setting.isDisplayStaffName()) {
            y += lineHeight;
            tempStr = context.getString(R.string.lbPrintServerM) + " " + order.getWaiterName();
            canvas.drawText(tempStr, left, y, textPaint);
        }

        // for order time
        if (setting.isDisplayOrderTime()) {
            y += lineHeight;
            tempStr = context.getString(R.string.lbPrintOrderTimeM) + " "
                    + DateFormatter.format(order.getEndTime(), dateFormat, timeFormat);
            canvas.drawText(tempStr, left, y, textPaint);
        }

        // tax number
        if (company.isTaxEnable() && setting.isDisplayTaxNumber()) {
            // The tax number needs tax enabled for the company, the printer setting turned on and
            // a non-empty number.
            if (!TextUtils.isEmpty(company.getTaxNumber())) {
                y += lineHeight;
                canvas.drawText(company.getTaxNumber(), left, y, textPaint);
            }
        }
        if (!TextUtils.isEmpty(order.getReceiptNote())) {
            // A receipt note is printed whenever the order has one, with no setting to hide it.
            y += lineHeight;
            tempStr = context.getString(R.string.lbNoteM) + " " + order.getReceiptNote();
            canvas.drawText(tempStr, left, y, textPaint);
        }
    }

}
