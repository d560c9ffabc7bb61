/*
 * Each method lays out one kind of slip as a receipt image, or takes a given bitmap, encodes it
 * for the printer setting with EscPos and sends the bytes through a new PrinterService. Any
 * IOException from encoding or sending passes to the caller unhandled.
 */
package app.print.receipt;

import android.content.Context;

import com.dormevo.pos.bean.Expense;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.PaymentSettlement;

import java.io.IOException;

import printer.EscPos;
import service.PrinterService;

/** Prints slips on a printer (expenses, batch closes, card reader receipts, gift card transactions); waits for the sending. */
public class PrintHelper {

    private final Context context;

    public PrintHelper(Context context) {
        this.context = context;
    }

    /** Prints an expense slip, as many copies as the printer is set to print. */
    public void printExpense(POSPrinterSetting setting, Expense expense, String account) throws IOException {
        byte[] bytes = EscPos.encode(setting, ExpenseReceipt.create(context, setting, expense, account));
        PrinterService service = new PrinterService(context);
        // The slip is encoded once and the same bytes are sent each time. A print count of 0 or
        // less still prints one copy, and a failed send stops the remaining copies.
        for (int i = 0; i < Math.max(1, setting.getPrintNum()); i++) {
            service.send(setting, bytes);
        }
    }

    /** Prints the slip of a terminal batch close. */
    public void print(POSPrinterSetting setting, PaymentSettlement settlement) throws IOException {
        new PrinterService(context).send(setting, EscPos.encode(setting, SettlementReceipt.create(context, setting, settlement)));
    }

    /** Prints an image (a card reader's receipt). */
    public void printBitmap(POSPrinterSetting setting, android.graphics.Bitmap bitmap) throws IOException {
        new PrinterService(context).send(setting, EscPos.encode(setting, bitmap));
    }

    /** Prints a gift card transaction's slip. */
    public void printGiftCard(POSPrinterSetting setting, com.dormevo.pos.bean.GiftCard card,
            com.dormevo.pos.bean.GiftCardLog log, String account) throws IOException {
        new PrinterService(context).send(setting, EscPos.encode(setting, GiftCardLogReceipt.create(context, setting, card, log, account)));
    }
}
