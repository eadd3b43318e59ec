package com.syvenor.utils;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

/**
 * Download throughput of this app, measured from the received-bytes counter between two calls.
 */
public abstract class PlaybackSpeedUtils {
    private static final Sampler speedSampler = new Sampler();
    private static final Sampler tcpSampler = new Sampler();

    /**
     * Throughput since the previous call as text, e.g. "512 KB/s".
     */
    public static String getSpeed() {
        long bytesPerSecond = speedSampler.sample();
        if (bytesPerSecond >= 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f MB/s", bytesPerSecond / 1024.0 / 1024.0);
        }
        return (bytesPerSecond / 1024) + " KB/s";
    }

    /**
     * Throughput since the previous call in bytes per second.
     */
    public static long getTcpSpeed() {
        return tcpSampler.sample();
    }

    /**
     * The current local date and time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return DeviceInfo.getCurrentDateTime();
    }

    private static final class Sampler {
        private long lastBytes = -1;
        private long lastTime;

        synchronized long sample() {
            long bytes = TrafficStats.getUidRxBytes(Process.myUid());
            if (bytes == TrafficStats.UNSUPPORTED) {
                bytes = TrafficStats.getTotalRxBytes();
            }
            long now = SystemClock.elapsedRealtime();
            long speed = 0;
            // The first call only sets the baseline.
            if (lastBytes >= 0 && now > lastTime && bytes >= lastBytes) {
                speed = (bytes - lastBytes) * 1000 / (now - lastTime);
            }
            lastBytes = bytes;
            lastTime = now;
            return speed;
        }
    }
}
