/*
 * Turns a pick from the subtitle size list back into its size key, saves it as sp_subtitle_size,
 * updates the settings row and reopens the settings dialog.
 */
package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.utils.PrefsManager;

import binding.SettingsDialogBinding;

import java.util.List;
import java.util.Map;

import callback.CallbackUtils;
import callback.ChoiceListener;

public class SubtitleSizeChoice implements ChoiceListener {
    private final AlertDialog dialog;
    private final Map<Integer, String> sizeOptions;
    private final List<String> labels;
    private final SettingsDialogBinding binding;

    public SubtitleSizeChoice(AlertDialog dialog, Map<Integer, String> sizeOptions, List<String> labels, SettingsDialogBinding binding) {
        this.dialog = dialog;
        this.sizeOptions = sizeOptions;
        this.labels = labels;
        this.binding = binding;
    }

    @Override
    public void onBack() {
        CallbackUtils.handleBack(this);
        dialog.show();
    }

    @Override
    public void onSelect(int which) {
        dialog.show();
        // Scans the map for the entry whose label equals the picked one. If two keys share a
        // label, the first in iteration order wins. If nothing matches, the preference is left
        // untouched.
        for (Map.Entry<Integer, String> entry : sizeOptions.entrySet()) {
            if (entry.getValue().equals(labels.get(which))) {
                PrefsManager.getInstance().putInt("sp_subtitle_size", entry.getKey());
                binding.subtitleSizeValue.setText(entry.getValue());
                break;
            }
        }
    }
}
