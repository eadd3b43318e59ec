package com.syvenor.utils;

import java.util.Locale;

/**
 * Helpers for the analytics events. Times are DeviceInfo.getUptimeTimestamp() stamps
 * ("yyyy-MM-dd HH:mm:ss.SSS").
 */
public abstract class AppUtils {

    public static String getChannelName() {
        return ScreenUtils2.getChannel();
    }

    /**
     * Milliseconds from start to end.
     */
    public static long getTotalTime(String start, String end) {
        return ScreenUtils2.elapsedMillis(start, end);
    }

    /**
     * Whole seconds from start to end.
     */
    public static long getTimeDiff(String start, String end) {
        return getTotalTime(start, end) / 1000;
    }

    /**
     * Seconds from start to end with milliseconds, e.g. "3.250s".
     */
    public static String formatDuration(String start, String end) {
        return String.format(Locale.US, "%.3fs", getTotalTime(start, end) / 1000.0);
    }

    /**
     * Name of a player state as the video view reports it.
     */
    public static String getVideoState(int state) {
        switch (state) {
            case -1:
                return "error";
            case 0:
                return "idle";
            case 1:
                return "preparing";
            case 2:
                return "prepared";
            case 3:
                return "playing";
            case 4:
                return "paused";
            case 5:
                return "completed";
            default:
                return "unknown(" + state + ")";
        }
    }
}
