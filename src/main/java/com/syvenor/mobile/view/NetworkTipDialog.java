package com.syvenor.mobile.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import xyz.abelardo.R;

/** Asked before a download starts while the device is not on Wi-Fi; OK starts it anyway. */
public final class NetworkTipDialog {
    private static final String MESSAGE = "You are not connected to Wi-Fi. Download over mobile data?";

    private NetworkTipDialog() {
    }

    public static void show(Activity activity, Runnable onConfirm) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(MESSAGE)
                .setPositiveButton(R.string.confirm, (dialog, which) -> onConfirm.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
