/*
 * Logging front end that always passes each message to AppLogUtils under one tag, then echoes it
 * to Logcat when the static level threshold allows.
 */
package com.syvenor.utils;

import android.util.Log;

public abstract class VideoLog {
    private static final String TAG = "VideoCloud";
    /**
     * The default of 7 passes every check: debug echoes at level 2 or above, errors at 5 or above.
     */
    public static int level = 7;

    public static void debug(String msg) {
        AppLogUtils.getInstance().writeLog(TAG, msg);
        if (level >= 2) Log.d(TAG, msg);
    }

    public static void error(String msg) {
        AppLogUtils.getInstance().writeLog(TAG, msg);
        if (level >= 5) Log.e(TAG, msg);
    }

    public static void errorWithCause(String msg, Throwable throwable) {
        AppLogUtils.getInstance().writeLog(TAG, msg);
        // A null message is still passed to writeLog but is skipped for Logcat.
        if (level >= 5 && msg != null) Log.e(TAG, msg, throwable);
    }

}
