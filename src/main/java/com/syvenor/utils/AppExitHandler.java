/*
 * Confirm/cancel callback where confirming exits the process through
 * SupportConfigCallback.closeApp and cancelling passes itself to ActionHelper.onCancel.
 */
package com.syvenor.utils;

import listener.ActionHelper;
import listener.ActionCallback;

public final class AppExitHandler implements ActionCallback {
    @Override
    public final void onConfirm() {
        SupportConfigCallback.closeApp();
    }

    @Override
    public void onCancel() {
        ActionHelper.onCancel(this);
    }
}
