/*
 * Sends a printer's stored drawer command to that printer as bytes, then reports any failure with
 * a toast. failed is written in runInBackground and read in showResult, which AsyncJob calls in
 * that order.
 */
package z1;

import android.content.Context;
import android.widget.Toast;

import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.io.IOException;

import printer.EscPos;
import service.PrinterService;
import w1.AsyncCallback;

/** Opens the cash drawer attached to a printer: sends the printer its drawer command. */
public class CashDrawerOpener implements AsyncCallback {

    private final Context context;
    private final POSPrinterSetting setting;
    private boolean failed;

    public CashDrawerOpener(Context context, POSPrinterSetting setting) {
        this.context = context;
        this.setting = setting;
    }

    @Override
    public void runInBackground() {
        try {
            // EscPos.hex turns the setting's command text into bytes. Only an IOException marks
            // failure; other exceptions leave the background part.
            new PrinterService(context).send(setting, EscPos.hex(setting.getCommDrawer()));
        } catch (IOException e) {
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
