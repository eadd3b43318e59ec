/*
 * Progress sink whose reportProgress accepts a listener and percentage and does nothing.
 */
package com.syvenor.utils;

public abstract class ProgressNotifier {

    public static void reportProgress(HttpClientHelper.DownloadListener listener, int progress) {
    }
}
