/*
 * Static helpers that read the hardware address of the wlan0 interface, the WiFi signal bar level,
 * and whether the active network uses WiFi transport. Failures and missing data come back as an
 * empty string, -1 or false rather than as exceptions, except where a system service call throws.
 */
package com.syvenor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public abstract class NetworkUtils {
    public static String getWifiMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named wlan0, in any letter case, is examined; without one the
                // result is an empty string.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = networkInterface.getHardwareAddress();
                // An interface that reports no hardware address ends the search with an empty
                // string.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder sb = new StringBuilder();
                for (byte result : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon; bytes 0A 1B give
                    // "0A:1B:" before the last colon is cut and the text lower-cased to "0a:1b".
                    sb.append(String.format("%02X:", result));
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString().toLowerCase();
            }
        } catch (Exception e) {
            // Any exception while listing interfaces is turned into an empty string.
            return "";
        }
        return "";
    }

    /**
     * @return  The level of the signal
     */
    public static int getWifiSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // Maps the RSSI onto 5 buckets, so the result runs from 0 to 4.
            int level = WifiManager.calculateSignalLevel(info.getRssi(), 5);// 计算信号强度
            return level;
        }
        // -1 marks WiFi switched off, distinct from level 0 for a weak signal.
        return -1;
    }

    /**wifi是否连接
     * Confirm whether the wifi network is connected. the connection status only considers whether it is connected,
     * regardless of the connection quality
     * @return  Connected returns true, disconnected returns false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 23 the active-network call is not used, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
        }
        return false;
    }
}
