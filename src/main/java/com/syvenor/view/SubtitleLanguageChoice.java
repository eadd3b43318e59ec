/*
 * Saves a pick from the subtitle language list as flutter.spSubtitleLanguage and writes it into
 * the settings row, reopening the settings dialog first. The stored value is the shown name, so
 * picking "others" stores that label itself. Back also reopens the settings dialog.
 */
package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.utils.PrefsManager;

import binding.SettingsDialogBinding;

import java.util.List;

import callback.CallbackUtils;
import callback.ChoiceListener;

public class SubtitleLanguageChoice implements ChoiceListener {
    private final AlertDialog dialog;
    private final List<String> languages;
    private final SettingsDialogBinding binding;

    public SubtitleLanguageChoice(AlertDialog dialog, List<String> languages, SettingsDialogBinding binding) {
        this.dialog = dialog;
        this.languages = languages;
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
        PrefsManager.getInstance().putString("flutter.spSubtitleLanguage", languages.get(which));
        binding.subtitleLanguageValue.setText(languages.get(which));
    }
}
