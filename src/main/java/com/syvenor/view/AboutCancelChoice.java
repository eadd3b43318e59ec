/*
 * Listener given to the about dialog: cancelling it shows the stored dialog again, while a list
 * selection does nothing because onSelect is empty.
 */
package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import callback.ChoiceListener;

public class AboutCancelChoice implements ChoiceListener {
    private final AlertDialog dialog;

    public AboutCancelChoice(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onBack() {
        dialog.show();
    }

    @Override
    public void onSelect(int which) {

    }
}
