/*
 * Answers the logout confirmation prompt for the account dialog it holds. Confirm clears the
 * stored session through SubscriptionDialogHelper.logout and dismisses that dialog; cancel defers
 * to ActionHelper.
 */
package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import listener.ActionCallback;
import listener.ActionHelper;

final class LogoutConfirmListener implements ActionCallback {

    private final AlertDialog dialog;

    LogoutConfirmListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        ActionHelper.onCancel(this);
    }

    @Override
    public void onConfirm() {
        SubscriptionDialogHelper.logout(dialog);
    }
}
