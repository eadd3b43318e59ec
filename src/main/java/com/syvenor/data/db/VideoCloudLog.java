/*
 * Level-gated wrappers around android.util.Log that use the VideoCloud tag or a tag given by the
 * caller.
 */
package com.syvenor.data.db;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class VideoCloudLog {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The default of 2 lets debug messages through but drops errors, which need a level of 5 or
     * more.
     */
    public static int logLevel = 2;

    public static void logError(String str) {
        if (logLevel >= 5) {
            Log.e("VideoCloud", str);
        }
    }

    public static void logDebug(String str) {
        if (VideoCloudLog.logLevel >= 2) {
            Log.d("VideoCloud", str);
        }
    }

    public static void logDebugWithTag(String str, String str2) {
        if (VideoCloudLog.logLevel >= 2) {
            Log.d(str, str2);
        }
    }
}
