/*
 * Applies a pick from the enabled/disabled list for the subtitle background, reopening the
 * settings dialog and updating its row label.
 */
package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.utils.PrefsManager;

import binding.SettingsDialogBinding;

import java.util.List;

import callback.CallbackUtils;
import callback.ChoiceListener;

public class BgEnableChoice implements ChoiceListener {
    private final AlertDialog dialog;
    private final SettingsDialogBinding binding;
    private final List<String> options;

    public BgEnableChoice(AlertDialog dialog, SettingsDialogBinding binding, List<String> options) {
        this.dialog = dialog;
        this.binding = binding;
        this.options = options;
    }

    @Override
    public void onBack() {
        CallbackUtils.handleBack(this);
        dialog.show();
    }

    @Override
    public void onSelect(int which) {
        dialog.show();
        // Index 0 is "enabled" in the list built by onBgEnableClick, so it stores 1 and index 1
        // stores 0, the same flag read back as bgEnable.
        PrefsManager.getInstance().putInt("sp_subtitle_bg_enable", which == 0 ? 1 : 0);
        binding.subtitleBgValue.setText(options.get(which));
    }
}
