package util;

import android.app.Activity;

import com.dormevo.pos.bean.Order;

import app.settings.SettingsStore;

/**
 * Shows an order on the customer display. The customer display is a device that nothing in the
 * build sets up yet (its address and switch have no settings screen, and it is off by default), so
 * nothing is shown.
 */
public class ReceiptPrinter {

    public static void printOrder(Activity activity, SettingsStore settings, Order order) {
    }
}
