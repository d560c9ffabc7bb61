/*
 * Renders one gift card transaction as a receipt bitmap: the card number, the amount under a label
 * chosen by transaction type, the balance, an optional print server and note, and the transaction
 * time. create builds an instance from the card, the log entry and the printer settings, and
 * returns the bitmap from the inherited build(). The draw hooks share the canvas and the vertical
 * cursor y, and each one advances y before it draws. The constructor decodes the logo once and
 * reads the header and footer text from the settings.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.Scanner;

import dates.DateFormatter;
import files.FileUtils;

public class GiftCardLogReceipt extends ReceiptBase {

    private final GiftCard card;
    private final GiftCardLog log;
    private final String printServer;
    private final String header;
    private final String footer;
    /**
     * Stays null when no logo name is set, when the file is missing, or when decoding fails;
     * drawHeader then skips the logo.
     */
    private Bitmap logo;

    private GiftCardLogReceipt(Context context, POSPrinterSetting setting, GiftCard card, GiftCardLog log, String printServer) {
        super(context, setting);
        this.printServer = printServer;
        this.log = log;
        this.card = card;
        this.header = setting.getHeader();
        this.footer = setting.getFooter();
        if (!TextUtils.isEmpty(setting.getLogoName())) {
            final String filePath = context.getFilesDir() + "/" + setting.getLogoName();
            if (FileUtils.exists(filePath)) {
                logo = BitmapFactory.decodeFile(filePath);
            }
        }
    }


    /**
     * @return image in bitmap.
     */
    public static Bitmap create(Context context, POSPrinterSetting setting, GiftCard card, GiftCardLog log, String printServer) {
        final GiftCardLogReceipt giftCardLogReceipt = new GiftCardLogReceipt(context, setting, card, log, printServer);
        return giftCardLogReceipt.build();
    }


    @Override
    protected void drawBody() {

        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

        // The card must not be null. An empty card number omits this row instead of printing a
        // bare label.
        if (!card.getCardNumber().isEmpty()) {
            final String cardNo = resources.getString(R.string.lbCardNumber) + ": " + card.getCardNumber();
            y = y + lineHeight;
            canvas.drawText(cardNo, left, y, textPaint);
            // Every row here ends by setting textPaint back to textSize, so the next row is drawn
            // at that size.
            textPaint.setTextSize(textSize);
        }

        // Transaction type 1 takes the top-up label and type 5 the withdraw label. Any other type
        // leaves the label empty, so the row starts with ": " followed by the amount.
        String typeLabel = log.getTransactionType() == 1 ? resources.getString(R.string.lbTopUp) : log.getTransactionType() == 5 ? resources.getString(R.string.lbWithdraw) : "";

        String amount = typeLabel + ": "+ moneyFormatter.format(log.getAmount());
        y = y + lineHeight;
        canvas.drawText(amount, left, y, textPaint);
        textPaint.setTextSize(textSize);

        // The balance comes from the log entry as stored; it is not worked out here from the
        // amount.
        String balance = resources.getString(R.string.lbBalance)+ ": " + moneyFormatter.format(log.getBalance());
        y = y + lineHeight;
        canvas.drawText(balance,  left, y, textPaint);
        textPaint.setTextSize(textSize);

        // printServer must not be null. An empty name omits the row, and the rows after it move up
        // one lineHeight.
        if (!printServer.isEmpty()) {
            final String printBy = resources.getString(R.string.lbPrintServerM) + " " + printServer;
            y = y + lineHeight;
            canvas.drawText(printBy, left, y, textPaint);
            textPaint.setTextSize(textSize);
        }

        // TextUtils.isEmpty covers both a null and an empty note, so the note row is printed only
        // when there is text.
        if (!TextUtils.isEmpty(log.getNote())) {
            String note = resources.getString(R.string.lbNoteM) + " " + log.getNote();
            y = y + lineHeight;
            canvas.drawText(note, left, y, textPaint);
            textPaint.setTextSize(textSize);
        }

        // The time row is always printed, last in the body, using the receipt's date and time
        // formats.
        final String time = resources.getString(R.string.lbPrintOrderTimeM) + " " + DateFormatter.format(log.getTransactionTime(), dateFormat, timeFormat);
        y = y + lineHeight;
        canvas.drawText(time, left, y, textPaint);
        textPaint.setTextSize(textSize);

    }


    @Override
    protected void drawTitle() {

        y = y + lineHeight;
        // The separator is drawn halfway up the row just reserved, offset by 2, the same as the
        // body's separator.
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

        final String title = resources.getString(R.string.lbGiftCardLogRecord);
        y = y + lineHeight;
        canvas.drawText(title, centerX, y, titlePaint);
        textPaint.setTextSize(textSize);
        // titleSpace separates the title from whatever is drawn next.
        y = y + titleSpace;
    }


    @Override
    protected void drawHeader() {

        y = y + headerSpace;

        if (logo != null) {
            y = y + lineHeight;
            // scale the logo image to fit the printer paper
            final Matrix matrix = new Matrix();
            // Fits the logo to contentWidth and keeps its aspect ratio; for example, 576 / 192
            // gives a scale of 3.0.
            float logoScale = (float) contentWidth / logo.getWidth();
            matrix.postScale(logoScale, logoScale);
            matrix.postTranslate(left, y);
            canvas.drawBitmap(logo, matrix, textPaint);
            // A logo 80 pixels high at scale 3.0 moves y down by 240, with the result cut to an
            // int.
            y = (int) (y + logo.getHeight() * logoScale);
            y = y + lineHeight;
        }

        if (header != null) {
            titlePaint.setTextSize(textSize);
            final Scanner scanner = new Scanner(header);
            // Splits the header on line breaks and centres each line in its own lineHeight row; an
            // empty header draws nothing.
            while (scanner.hasNextLine()) {
                y = y + lineHeight;
                canvas.drawText(scanner.nextLine(), centerX, y, titlePaint);
            }
            scanner.close();
        }
    }

}
