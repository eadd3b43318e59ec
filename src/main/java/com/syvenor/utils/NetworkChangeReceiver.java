/*
 * Reacts to Wi-Fi network-state broadcasts by logging the state and enabling the download store
 * only while Wi-Fi reports connected; other intents are ignored.
 */
package com.syvenor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.download.db.DownloadStore;

/**
 * Follows Wi-Fi state changes: downloads run only while Wi-Fi is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // Missing network info counts as disconnected, so downloads are switched off.
        boolean connected = info != null && info.isConnected();
        AppLogUtils.getInstance().log("network", "wifi " + (connected ? "connected" : "disconnected"));
        DownloadStore.getInstance(context).setEnabled(connected);
    }
}
