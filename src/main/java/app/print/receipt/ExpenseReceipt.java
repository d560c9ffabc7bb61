/*
 * Renders an expense record as a receipt bitmap for a POS printer. The static create method is the
 * only way in: it builds an instance from the expense, the print server name and the printer
 * settings, then returns the bitmap from the inherited build(). The three overridden hooks draw
 * onto the shared canvas, and each moves the shared vertical cursor y down before it draws, so
 * later rows land below earlier ones. The constructor decodes the optional logo once, so
 * drawHeader can draw it without reading the file again.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dormevo.pos.bean.Expense;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.ixvovex.server.R;

import java.util.Scanner;

import dates.DateFormatter;
import files.FileUtils;

public class ExpenseReceipt extends ReceiptBase {

    private final Expense expense;
    private final String printServer;
    private final String header;
    /**
     * Stays null when the settings name no logo, when the file is absent from the app's files
     * directory, or when decoding fails; drawHeader then skips the logo block.
     */
    private Bitmap logo;


    private ExpenseReceipt(Context context, POSPrinterSetting settings, Expense expense, String printServer) {
        super(context, settings);
        this.printServer = printServer;
        this.expense = expense;
        this.header = settings.getHeader();
        if (!TextUtils.isEmpty(settings.getLogoName())) {
            final String filePath = context.getFilesDir() + "/" + settings.getLogoName();
            if (FileUtils.exists(filePath)) {
                logo = BitmapFactory.decodeFile(filePath);
            }
        }
    }

    /**
     * Each call builds a new receipt instance, so each bitmap is drawn by its own object.
     */
    public static Bitmap create(Context context, POSPrinterSetting settings, Expense expense, String printServer) {
        final ExpenseReceipt expenseReceipt = new ExpenseReceipt(context, settings, expense, printServer);
        return expenseReceipt.build();
    }

    @Override
    protected void drawBody() {

        y = y + lineHeight;
        // The separator sits inside the row just reserved: with lineHeight 30 and y moving from
        // 100 to 130, the line is drawn at 130 - 15 + 2 = 117.
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

        final String amount = resources.getString(R.string.lbAmountM) + " " + moneyFormatter.format(expense.getAmount());
        y = y + lineHeight;
        canvas.drawText(amount, left, y, textPaint);

        final String category = resources.getString(R.string.lbExpenseCategoryM) + " " + expense.getCategoryName();
        y = y + lineHeight;
        canvas.drawText(category, left, y, textPaint);

        final String item = resources.getString(R.string.lbExpenseItemM) + " " + expense.getItemName();
        y = y + lineHeight;
        canvas.drawText(item, left, y, textPaint);

        // printServer must not be null here. An empty name drops this row, and the time row moves
        // up by one lineHeight.
        if (!printServer.isEmpty()) {
            final String printBy = resources.getString(R.string.lbPrintServerM) + " " + printServer;
            y = y + lineHeight;
            canvas.drawText(printBy, left, y, textPaint);
        }

        final String time = resources.getString(R.string.lbPrintOrderTimeM) + " " + DateFormatter.format(expense.getTime(), dateFormat, timeFormat);
        y = y + lineHeight;
        canvas.drawText(time, left, y, textPaint);

    }


    @Override
    protected void drawTitle() {
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        final String title = resources.getString(R.string.lbExpenseRecord);
        y = y + lineHeight;
        canvas.drawText(title, centerX, y, titlePaint);

        y = y + titleSpace;
    }

    @Override
    protected void drawHeader() {
        y = y + headerSpace;
        if (logo != null) {
            y = y + lineHeight;
            // scale the logo image to fit the printer paper
            final Matrix matrix = new Matrix();
            // Maps the logo's full width onto the content width and keeps its aspect ratio: a logo
            // 288 pixels wide on 576 pixels of content gives a scale of 2.0.
            float logoScale = (float) contentWidth / logo.getWidth();
            matrix.postScale(logoScale, logoScale);
            matrix.postTranslate(left, y);
            canvas.drawBitmap(logo, matrix, textPaint);
            // Moves y past the scaled logo height, truncated to int; a logo 100 pixels high at
            // scale 2.0 moves y down by 200.
            y = (int) (y + logo.getHeight() * logoScale);
            y = y + lineHeight;
        }
        if (header != null) {
            titlePaint.setTextSize(textSize);
            // Each line of the header text becomes its own centred row, one lineHeight below the
            // last; an empty header yields no rows.
            final Scanner scanner = new Scanner(header);
            while (scanner.hasNextLine()) {
                y = y + lineHeight;
                canvas.drawText(scanner.nextLine(), centerX, y, titlePaint);
            }
            scanner.close();
        }
    }

}
