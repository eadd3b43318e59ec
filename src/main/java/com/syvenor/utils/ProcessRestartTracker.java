package com.syvenor.utils;

public abstract class ProcessRestartTracker {
    // True when a different process id was stored by an earlier run
    public static boolean isProcessRestarted() {
        // Stores the current pid on every call, so a second call in the same process returns
        // false; the first run ever, and the first call after clearLastProcessId, also return
        // false.
        int currentPid = android.os.Process.myPid();
        int lastPid = PrefsManager.getInstance().getInt("last_process_id", -1);
        PrefsManager.getInstance().putInt("last_process_id", currentPid);
        return lastPid != -1 && lastPid != currentPid;
    }

    public static void clearLastProcessId() {
        PrefsManager.getInstance().remove2("last_process_id");
    }
}
