/*
 * Runs the receipt job only when the app-wide printer setting is enabled.
 */
package util;

import android.content.Context;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Order;

import app.settings.SettingsStore;
import printjob.ReceiptJob;

/**
 * The order's receipt on the receipt printer (printOrder), and the customer display (refresh), a
 * network device at the settings' address: it shows the order's total and payments when it is
 * enabled. This build holds no display protocol, so nothing is sent to it.
 */
public class ReceiptPrinter {

    /** Prints the order's receipt when the receipt printer is enabled, as the payment does. */
    public static void printOrder(Context context, SettingsStore settings, Order order) {
        if (POSApp.getInstance().getPrinterSetting().isEnable()) {
            // run() is called directly, so the receipt work happens on the caller's thread and the
            // method returns only when it is done.
            new ReceiptJob(context, order, order.getOrderItems(), 1, false).run();
        }
    }

    public static void refresh(Context context, SettingsStore settings, Order order) {
    }
}
