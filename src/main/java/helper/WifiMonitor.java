/*
 * Reads the device's Wi-Fi state through the system WifiManager, which is fetched once from the
 * application context and reused by both checks.
 */
package helper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The Wi-Fi connection of the device and its signal strength in percent. */
public class WifiMonitor {

    private final WifiManager wifiManager;

    public WifiMonitor(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isConnected() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Connected means Wi-Fi is on and the connection info names a network. A network id of -1
        // means no network is associated.
        return wifiManager.isWifiEnabled() && info != null && info.getNetworkId() != -1;
    }

    /** Signal strength 0-100 as plain digits. */
    public String getSignalLevel() {
        // Asking calculateSignalLevel for 101 levels maps the RSSI onto 0 to 100, so the level
        // number is already the percent.
        return String.valueOf(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 101));
    }
}
