/*
 * Handles a pick from the app language list. Picking the language that is already active only
 * reopens the settings dialog. Any other choice saves the new code under sp_language, clears the
 * tracked activities and restarts the app from the splash screen in a fresh task. Back reopens the
 * settings dialog after CallbackUtils.handleBack.
 */
package com.syvenor.view;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.SplashActivity;
import com.syvenor.bean.LanguageConfig;
import com.syvenor.utils.ActivityTracker;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.PrefsManager;

import java.util.List;

import callback.CallbackUtils;
import callback.ChoiceListener;

public class AppLanguageChoice implements ChoiceListener {
    private final List<LanguageConfig> languages;
    private final AlertDialog dialog;
    private final Activity activity;

    public AppLanguageChoice(List<LanguageConfig> languages, AlertDialog dialog, Activity activity) {
        this.languages = languages;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onBack() {
        CallbackUtils.handleBack(this);
        dialog.show();
    }

    @Override
    public void onSelect(int which) {
        // The picked index lines up with languages because the names shown were mapped from this
        // same list in order, so equal codes mean nothing changed.
        if (AppContextHolder.getInstance().getLocale().equals(languages.get(which).getLanguageCode())) {
            dialog.show();
            return;
        }
        LanguageConfig selected = languages.get(which);
        PrefsManager.getInstance().putString("sp_language", selected.getLanguageCode());

        ActivityTracker.getInstance().activities.clear();

        // Restart from the splash screen so the new language applies everywhere.
        Intent intent = new Intent(activity, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing task, so no earlier screen survives
        // with the old language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
