/*
 * Fetches the chip id and serial number properties through a generic reader that calls
 * android.os.SystemProperties.get with an empty default.
 */
package com.syvenor.utils;

public abstract class SystemPropertyReader {

    // Reads a hidden android.os.SystemProperties value through reflection
    public static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            // On any reflection failure the error is logged and null is returned rather than
            // defaultValue, so the helpers can return null.
            VideoLog.errorWithCause("read SystemProperties error", e);
        }
        return value;
    }

    public static String getChipId() {
        return getSystemProperty("persist.sys.chipid", "");
    }

    public static String getSerialNumber() {
        return getSystemProperty("persist.sys.sn", "");
    }

}
