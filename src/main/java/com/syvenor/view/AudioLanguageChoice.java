/*
 * Saves a pick from the audio language list as flutter.spAudioLanguage and writes it into the
 * settings row, reopening the settings dialog first. The stored value is the displayed name
 * itself, so index 0 stores the localized "original" label.
 */
package com.syvenor.view;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.utils.PrefsManager;

import binding.SettingsDialogBinding;

import java.util.List;

import callback.CallbackUtils;
import callback.ChoiceListener;

public class AudioLanguageChoice implements ChoiceListener {
    private final AlertDialog dialog;
    private final List<String> languages;
    private final SettingsDialogBinding binding;

    public AudioLanguageChoice(AlertDialog dialog, List<String> languages, SettingsDialogBinding binding) {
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
        PrefsManager.getInstance().putString("flutter.spAudioLanguage", languages.get(which));
        binding.audioLanguageValue.setText(languages.get(which));
    }
}
