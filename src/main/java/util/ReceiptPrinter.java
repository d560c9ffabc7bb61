package util;

import android.content.Context;

import com.dormevo.pos.bean.Order;

import app.settings.SettingsStore;

/**
 * The customer display, a network device at the settings' address: it shows the order's total and
 * payments when it is enabled. This build holds no display protocol, so nothing is sent.
 */
public class ReceiptPrinter {

    public static void refresh(Context context, SettingsStore settings, Order order) {
    }
}
