/*
 * True only for an active network that is connected and is Wi-Fi or Ethernet; mobile data, other
 * types or no active network, where getActiveNetworkInfo gives null, return false.
 */
package tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether this device is on a local network (Wi-Fi or Ethernet) to reach LAN printers. */
public class LanUtils {

    public static boolean isLanReady(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
}
