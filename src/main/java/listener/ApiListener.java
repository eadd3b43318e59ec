package listener;

/**
 * Progress of the content-database and app updates, run by DataUpdateManager. Called on the
 * main thread for progress, on worker threads otherwise.
 */
public interface ApiListener {
    /**
     * Database update: an Integer percentage while downloading, then the String result
     * ("success", or "updateApp" when the app must be updated first).
     */
    void onProgress(Object result);

    /** App update: an Integer percentage while downloading, then the String path of the apk. */
    void onInstallPath(Object result);

    void onError(String message);

    /** The downloaded apk at this path is ready to install (update mode 1). */
    void onApkReady(String path);
}
