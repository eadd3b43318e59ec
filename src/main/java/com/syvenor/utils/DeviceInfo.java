/*
 * Static helpers fall into two groups: date and time formatting with SimpleDateFormat, and device
 * identity and network lookups through the context held by AppContextHolder. Each formatting call
 * builds its own SimpleDateFormat, so no formatter state is shared between calls or threads. The
 * choice of time zone varies: some helpers format in UTC and others in the device's default zone.
 * Device lookups report failure with fallback strings such as "N/A" instead of throwing. Several
 * of them print and swallow exceptions.
 */
package com.syvenor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Declared abstract with only static members, so it serves as a namespace and is never
 * instantiated here.
 */
public abstract class DeviceInfo {
    /**
     * 把日期格式化为UTC日期
     */
    public static String formatDateUtc(Date date, String formatter) {
        // Locale.US keeps digits and month or day names in ASCII English whatever the device
        // language is, so the output stays the same across devices.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));//设置时区
        return sdf.format(date);
    }

    /**
     * 按指定语言环境格式化日期
     */
    public static String formatDateWithLocale(Date date, String formatter, Locale locale) {
        // No time zone is set, so the date is rendered in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, locale);
        return sdf.format(date);
    }

    /**
     * 把日期格式化为本地时区的日期
     */
    public static String formatDateUs(Date date, String formatter) {
        // Despite the UTC helpers nearby, this one formats in the device's default zone; only the
        // locale is fixed to US.
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.US);
        return sdf.format(date);
    }
    /**
     * 把日期格式化为UTC日期
     */
    public static String formatMillis(long millis, String formatter) {
        Date date = toDate(millis);
        // Epoch milliseconds are shown as UTC, so 0 formats as 1970-01-01 00:00:00 with the
        // pattern "yyyy-MM-dd HH:mm:ss".
        return formatDateUtc(date, formatter);
    }
    public static String formatDuration(int dur, String formatter) {
        // dur is split into hours, minutes and seconds, passed to formatter in that order; 3725
        // gives h=1, m=125/60=2, s=125%60=5, so "%02d:%02d:%02d" yields "01:02:05". Hours do not
        // wrap at 24.
        int h = dur / 60 / 60;
        int m = (dur % (60 * 60)) / 60;
        int s = (dur % (60 * 60)) % 60;
        return String.format(formatter, h, m, s);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * 把时间字符串转时间戳
     */
    public static long parseDateToMillis(String date, String formatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatter, Locale.US);
        // A parse failure or a null result falls through to 0, so callers get 0 both on failure
        // and for an input that parses to the epoch.
        try {
            Date d = sdf.parse(date);
            if (d != null) {
                return d.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**获取当前本地时间
     */
    public static String getCurrentDateTime() {
        return formatDateUs(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取当前时间戳
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**获取当前UTC时间
     */
    public static String getCurrentDateTimeUtc() {
        return formatDateUtc(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**获取当前UTC时间
     */
    public static String getCurrentDate(String formatter) {
        return formatDateUtc(new Date(), formatter);
    }

    public static String getDayOfWeek() {
        // Uses the default time zone, so the weekday is the local one, not UTC.
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String day = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = "Sunday";
                break;
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
        }
        // Calendar returns DAY_OF_WEEK values 1 to 7, each matched above, so the empty initial
        // string is returned only for a value outside that range.
        return day;
    }

    /**获取当前时间：年-月-日 时:分:秒.毫秒*/
    public static String getCurrentTimestampMillis() {
        // Formats in the device's default zone with millisecond precision.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(System.currentTimeMillis());
    }

    /**获取正常运行的时间：年-月-日 时:分:秒.毫秒*/
    public static String getUptimeTimestamp() {
        // Uptime is milliseconds since boot, not an epoch time, so it formats as an offset from
        // 1970-01-01 UTC; 90061000 ms becomes "1970-01-02 01:01:01.000".
        return formatMillis(SystemClock.uptimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 获取当前 UTC 时间，并按指定格式格式化。
     *
     * @param pattern 指定的日期格式
     * @return 格式化后的 UTC 时间字符串
     */
    public static String getUtcNowFormatted(String pattern) {
        // Unlike the other helpers this uses the device's default locale, so localized names and
        // digits in pattern follow the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(System.currentTimeMillis());
    }

    public static boolean isSameDay(long timestamp) {
        // Zero and negative timestamps are rejected before any calendar work.
        if (timestamp <= 0) return false;

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(timestamp);

        // Year, month and day are compared in the default time zone, so two instants on the same
        // UTC date can still differ here.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
               calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
               calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Get device Android ID
     */
    public static String getAndroidId() {
        String androidId = Settings.System.getString(
                AppContextHolder.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        // A null value, or one that is not exactly 16 characters, is replaced by a fixed fallback
        // of the same length, so callers always get 16 characters.
        return (androidId != null && androidId.length() == 16)
                ? androidId
                : "0000000000000000";
    }

    /**
     * Get current language locale code
     */
    public static String getLocaleCode() {
        // Checks are substring matches run in order, and the first match wins; any language not
        // listed maps to en-US.
        String lang = Locale.getDefault().getLanguage();

        // Map language codes to locale codes
        if (lang.contains("en")) {
            return "en-US";
        } else if (lang.contains("pt")) {
            return "pt-BR";
        } else if (lang.contains("es")) {
            return "es-ES";
        } else if (lang.contains("ar")) {
            return "ar";
        } else if (lang.contains("fr")) {
            return "fr-FR";
        } else {
            return "en-US"; // Default to English
        }
    }

    /**
     * Get build information (board, model, version)
     */
    public static String getBuildInfo() {
        // Fields are joined with hyphens, so a field that itself contains a hyphen makes the
        // result hard to split back into its parts.
        return Build.BOARD + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
    }

    /**
     * Get Ethernet IP address
     */
    public static String getEthernetIp() {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch below
            // turns that into "N/A".
            List<NetworkInterface> interfaces = Collections.list(
                    NetworkInterface.getNetworkInterfaces()
            );

            for (NetworkInterface networkInterface : interfaces) {
                // Only the interface named eth0, matched case-insensitively, is checked; other
                // wired interface names are not.
                if (networkInterface.getName().equalsIgnoreCase("eth0")) {
                    Enumeration<InetAddress> addresses =
                            networkInterface.getInetAddresses();

                    while (addresses.hasMoreElements()) {
                        InetAddress inetAddress = addresses.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String hostAddress = inetAddress.getHostAddress();
                            // Ignore IPv6 addresses
                            if (hostAddress.indexOf(':') == -1) {
                                return hostAddress;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "N/A";
    }

    /**
     * Get device IMEI
     */
    public static String getImei() {
        String imei = "N/A";

        try {
            TelephonyManager tm = (TelephonyManager)
                    AppContextHolder.getInstance().getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                // From API 26 getImei is used, and older releases fall back to getDeviceId; a
                // missing phone-state permission throws SecurityException, which the catch turns
                // into "N/A".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei();
                } else {
                    imei = tm.getDeviceId();
                }
            }

            // Return default value if retrieval fails
            if (imei == null || imei.isEmpty()) {
                imei = "N/A";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return imei;
    }

    /**
     * Get WiFi IP address
     */
    public static String getWifiIp() {
        WifiManager wifiManager = (WifiManager)
                AppContextHolder.getInstance().getContext()
                        .getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

        // WifiInfo packs the address little-endian, so the lowest byte is the first octet.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        try {
            // Convert integer IP to IPv4 format
            byte[] bytes = new byte[]{
                    (byte) (ipAddress & 0xFF),
                    (byte) ((ipAddress >> 8) & 0xFF),
                    (byte) ((ipAddress >> 16) & 0xFF),
                    (byte) ((ipAddress >> 24) & 0xFF)
            };
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }

        return "N/A";
    }

    /**
     * Get WiFi SSID
     */
    public static String getWifiSsid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+
            ConnectivityManager connMgr = (ConnectivityManager)
                    AppContextHolder.getInstance().getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connMgr != null) {
                Network network = connMgr.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                    // On Android 10 and later the SSID is read only when the active network uses
                    // Wi-Fi transport, so a mobile-data connection returns "N/A".
                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        WifiManager wifiManager = (WifiManager)
                                AppContextHolder.getInstance().getContext()
                                        .getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);

                        if (wifiManager != null) {
                            // WifiInfo wraps UTF-8 SSIDs in double quotes, so they are stripped.
                            // Quotes inside the name itself are removed too.
                            return wifiManager
                                    .getConnectionInfo()
                                    .getSSID()
                                    .replace("\"", ""); // Remove double quotes
                        }
                    }
                }
            }
        } else {
            // Android 9 and below
            WifiManager wifiManager = (WifiManager)
                    AppContextHolder.getInstance().getContext()
                            .getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                // On older releases no active-network check is made, so the result comes from
                // whatever connection info WifiManager reports.
                return wifiManager
                        .getConnectionInfo()
                        .getSSID()
                        .replace("\"", ""); // Remove double quotes
            }
        }

        return "N/A";
    }
}
