package util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** This device's address and network name, shown beside the LAN printer settings. */
public class NetworkUtils {

    /**
     * Returned when no address can be found, and matched by isUnknownAddress.
     */
    private static final String UNKNOWN = "0.0.0.0";

    /** The Wi-Fi address, or 0.0.0.0 when Wi-Fi has none. */
    public static String getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The address arrives packed in an int with the first octet in the low byte, so it is read
        // from the low byte up.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        // Example: 0x0101A8C0 gives 192.168.1.1. The last octet uses >>> so that a high byte of
        // 128 or more comes out positive. With no WifiManager, the 0 gives 0.0.0.0.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    public static boolean isUnknownAddress(String address) {
        return address == null || address.isEmpty() || UNKNOWN.equals(address);
    }

    /** The first IPv4 address of a network interface that is up (Ethernet), or 0.0.0.0. */
    public static String getDefaultAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over, and the first IPv4 address in enumeration
                    // order wins.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    /** The Wi-Fi network's name. */
    public static String getNetworkName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Every double quote is removed, since the SSID can come wrapped in quotes.
        return info.getSSID().replace("\"", "");
    }
}
