package util;

import android.content.Context;

import com.dormevo.pos.bean.Order;

import app.settings.SettingsStore;

/**
 * The customer display: the order's total and payments are shown there when one is enabled. The
 * display is a device this build has none of, so nothing is sent when it is off.
 */
public class ReceiptPrinter {

    public static void refresh(Context context, SettingsStore settings, Order order) {
        if (!settings.isCustomerDisplayEnabled()) {
            return;
        }
        android.util.Log.i("CustomerDisplay", settings.getCustomerDisplayIp() + " " + order.getAmount());
    }
}
