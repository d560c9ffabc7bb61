/*
 * Builds a gift card transaction slip from the card, its log entry and the account text, encodes
 * it for the printer and sends it. Under AsyncJob all of this stays off the main thread, receipt
 * construction included. A send failure is reported by a toast from showResult on the main thread.
 */
package z1;

import android.content.Context;
import android.widget.Toast;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;
import com.dormevo.pos.bean.POSPrinterSetting;

import app.print.receipt.GiftCardLogReceipt;
import printer.EscPos;
import service.PrinterService;
import w1.AsyncCallback;

/** Prints a gift card transaction's slip on the receipt printer. */
public class GiftCardLogPrinter implements AsyncCallback {

    private final Context context;
    private final POSPrinterSetting setting;
    private final GiftCard card;
    private final GiftCardLog log;
    private final String account;
    /**
     * Set only by the background part and read after it by showResult. It stays false on success.
     */
    private boolean failed;

    public GiftCardLogPrinter(Context context, POSPrinterSetting setting, GiftCard card, GiftCardLog log, String account) {
        this.context = context;
        this.setting = setting;
        this.card = card;
        this.log = log;
        this.account = account;
    }

    @Override
    public void runInBackground() {
        try {
            // The slip is built, encoded with the same setting it is sent to, and sent in one
            // chain, so an IOException anywhere in it marks failure.
            new PrinterService(context).send(setting,
                    EscPos.encode(setting, GiftCardLogReceipt.create(context, setting, card, log, account)));
        } catch (java.io.IOException e) {
            failed = true;
        }
    }

    @Override
    public void showResult() {
        if (failed) {
            Toast.makeText(context, R.string.msgPrintFailed, Toast.LENGTH_LONG).show();
        }
    }
}
