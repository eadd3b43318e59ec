/*
 * Builds the player settings dialog and the about dialog and wires their rows. Each settings row
 * dismisses the settings dialog and opens a list dialog through
 * DialogHelper.showCancelableListDialog. The ChoiceListener passed there holds the settings dialog
 * and its binding, shows that dialog again on back or pick, and writes the choice to PrefsManager
 * and the row label. The about dialog shows the settings dialog again on cancel via
 * AboutCancelChoice. Tap counting for the hidden log screen uses two static fields shared by all
 * callers.
 */
package com.syvenor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.bean.LanguageConfig;
import com.syvenor.ui.settings.LogActivity;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.LogUploader;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.UpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import binding.AboutDialogBinding;
import binding.SettingsDialogBinding;

import callback.ChoiceListener;

import stream.StreamQuery;

import xyz.abelardo.R;

public abstract class SettingsDialogs {
    /**
     * Taps in the current burst. It is reset to 1 after a gap of more than a second, and to 0 when
     * the tenth tap opens the log screen.
     */
    public static int tapCount = 0;
    /**
     * uptimeMillis of the last tap. It starts at 0, so a first tap normally begins a new burst.
     */
    public static long lastTapTime = 0;

    /**
     * Shows the loading indicator and starts the log upload, then reports success after a fixed
     * 1.5 s. The success toast is timed by the delay alone, not by any result of uploadAllLogs.
     */
    public static void submitFeedback(Activity activity, View v) {
        CommonUtils.showLoading(activity);
        LogUploader.getInstance().uploadAllLogs();
        new Handler().postDelayed(() -> showSubmitSuccess(activity), 1500);
    }

    // Ten taps, each within a second of the previous one, open the log screen.
    public static void countTapsToLog(Activity activity, View v) {
        long now = SystemClock.uptimeMillis();
        // Example: taps at 5000, 5600 and 7000 ms give counts 1, 2 and then 1 again, since the
        // 1400 ms gap exceeds the 1000 ms window.
        if (now - lastTapTime > 1000) {
            tapCount = 1;
        } else {
            tapCount++;
        }
        lastTapTime = now;
        // Resetting to 0 before opening the screen makes an eleventh quick tap count as 1, so
        // another full ten taps are needed.
        if (tapCount == 10) {
            tapCount = 0;
            activity.startActivity(new Intent(activity, LogActivity.class));
        }
    }

    /**
     * Cancel listener of the about dialog; with a null listener, cancelling only closes that
     * dialog.
     */
    public static void notifyCancel(ChoiceListener choiceListener, DialogInterface dialog) {
        if (choiceListener != null) {
            choiceListener.onBack();
        }
    }

    public static void onCheckUpdateClick(Activity activity, View v) {
        UpdateChecker.getInstance().checkForUpdate(activity, true, true);
    }

    /**
     * Runs 1.5 s after submitFeedback through the Handler, hiding the loading indicator before the
     * toast appears.
     */
    public static void showSubmitSuccess(Activity activity) {
        CommonUtils.dismissLoading();
        CommonUtils.showToastOnMain(activity, activity.getString(R.string.submit_success));
    }

    /**
     * Cancel listener of the settings dialog; it restores the full alpha of 1.0 that
     * showPlayerSettingsDialog lowered to 0.3.
     */
    public static void restoreWindowAlpha(Activity activity, DialogInterface dialog) {
        ScreenUtils2.setWindowAlpha(activity, 1.0f);
    }

    /**
     * bgEnable 1 preselects index 0 ("enabled") and any other value index 1, matching the order
     * the options are added; BgEnableChoice shows the settings dialog again.
     */
    public static void onBgEnableClick(AlertDialog dialog, Activity activity, int bgEnable, SettingsDialogBinding binding, View v) {
        dialog.dismiss();
        List<String> options = new ArrayList<>();
        options.add(activity.getString(R.string.enabled));
        options.add(activity.getString(R.string.disabled));
        DialogHelper.showCancelableListDialog(activity, false, options, bgEnable == 1 ? 0 : 1, new BgEnableChoice(dialog, binding, options));
    }

    public static void onSubtitleSizeClick(AlertDialog dialog, Map<Integer, String> sizeOptions, int savedSize, Activity activity, SettingsDialogBinding binding, View v) {
        dialog.dismiss();
        List<String> labels = new ArrayList<>();
        // Labels appear in the map's iteration order. SubtitleSizeChoice gets this same list and
        // turns the picked index back into a size by matching the label.
        for (Map.Entry<Integer, String> entry : sizeOptions.entrySet()) {
            labels.add(entry.getValue());
        }
        // Looks up the label of the saved size and finds its position. If savedSize has no entry,
        // get returns null and indexOf yields -1, which is passed on as the preselection.
        int defaultIndex = labels.indexOf(sizeOptions.get(savedSize));
        DialogHelper.showCancelableListDialog(activity, false, labels, defaultIndex, new SubtitleSizeChoice(dialog, sizeOptions, labels, binding));
    }

    public static void onAppLanguageClick(AlertDialog dialog, List<LanguageConfig> languages, Activity activity, int lastIndex, View v) {
        dialog.dismiss();
        // Names are mapped in list order, so entry i of the list dialog is languages.get(i) in
        // AppLanguageChoice, and lastIndex is the position found in showPlayerSettingsDialog.
        List<String> names = StreamQuery.of(languages).map(language -> language.getFullName()).collect();
        DialogHelper.showCancelableListDialog(activity, false, names, lastIndex, new AppLanguageChoice(languages, dialog, activity));
    }

    public static void onSubtitleLanguageClick(AlertDialog dialog, List<LanguageConfig> languages, Activity activity, SettingsDialogBinding binding, View v) {
        dialog.dismiss();
        List<String> langNames = StreamQuery.of(languages).map(language -> language.getFullName()).collect();
        langNames.add(activity.getString(R.string.others));

        // The row's current text, not the stored preference, chooses the preselected entry. Text
        // that matches no name falls back to the last entry, the "others" label appended above.
        int defaultIndex = langNames.indexOf(binding.subtitleLanguageValue.getText().toString());
        if (defaultIndex == -1) defaultIndex = langNames.size() - 1;

        DialogHelper.showCancelableListDialog(activity, false, langNames, defaultIndex, new SubtitleLanguageChoice(dialog, langNames, binding));
    }

    public static void onAudioLanguageClick(AlertDialog dialog, List<LanguageConfig> languages, Activity activity, SettingsDialogBinding binding, View v) {
        dialog.dismiss();
        List<String> langNames = StreamQuery.of(languages).map(language -> language.getFullName()).collect();
        // Inserting "original" at index 0 shifts every language down by one. The preselection is
        // the row text's position; there is no fallback, so unmatched text gives -1.
        langNames.add(0, activity.getString(R.string.original));

        int defaultIndex = langNames.indexOf(binding.audioLanguageValue.getText().toString());

        DialogHelper.showCancelableListDialog(activity, false, langNames, defaultIndex, new AudioLanguageChoice(dialog, langNames, binding));
    }

    public static void onAboutClick(AlertDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        // The settings dialog is handed to AboutCancelChoice so that cancelling the about dialog
        // brings it back.
        showAboutDialog(activity, new AboutCancelChoice(dialog));
    }

    public static void showAboutDialog(final Activity activity, ChoiceListener choiceListener) {
        // Returns without showing anything when the activity is null, finishing or destroyed,
        // since a dialog cannot be shown on a dead activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        AboutDialogBinding itemBinding = AboutDialogBinding.inflate(LayoutInflater.from(activity));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        builder.setView(itemBinding.getRoot());
        builder.setCancelable(true);

        final Dialog dialog = builder.create();
        dialog.show();

        // The size is fixed at 670 x 630 dp via dpToPx; requireNonNull turns a missing window into
        // an immediate NullPointerException.
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.width = ScreenUtils2.dpToPx(670);
        params.height = ScreenUtils2.dpToPx(630);
        dialog.getWindow().setAttributes(params);
        // Hides the navigation and status bars while the dialog window is shown.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only cancelling the dialog reaches the listener; a plain dismiss() does not.
        dialog.setOnCancelListener(dialogInterface -> notifyCancel(choiceListener, dialogInterface));

        itemBinding.versionText.setText("2.1.8");
        itemBinding.androidIdText.setText(activity.getString(R.string.android_id) + " " + AppContextHolder.getInstance().getDeviceId());
        String dbUpdateTime = AppContextHolder.getInstance().getDbVersion();
        itemBinding.dataVersionText.setText(dbUpdateTime);

        itemBinding.checkUpdateButton.setOnClickListener(v -> onCheckUpdateClick(activity, v));
        // Posting the focus request delays it until the view's queue runs, after the dialog has
        // been shown.
        itemBinding.checkUpdateButton.post(itemBinding.checkUpdateButton::requestFocus);

        itemBinding.feedbackButton.setOnClickListener(v -> submitFeedback(activity, v));

        // Hidden log trigger; see countTapsToLog for the ten-tap rule.
        itemBinding.logTrigger.setOnClickListener(v -> countTapsToLog(activity, v));

    }

    public static void showPlayerSettingsDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        SettingsDialogBinding itemBinding = SettingsDialogBinding.inflate(LayoutInflater.from(activity));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
        builder.setView(itemBinding.getRoot());
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Dims the activity window to 0.3 while the settings dialog is up; restoreWindowAlpha sets
        // it back to 1.0 when the dialog is cancelled.
        ScreenUtils2.setWindowAlpha(activity, 0.3f);
        dialog.setOnCancelListener(dialogInterface -> restoreWindowAlpha(activity, dialogInterface));

        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.width = ScreenUtils2.dpToPx(670);
        params.height = ScreenUtils2.dpToPx(640);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        itemBinding.appLanguageItem.post(itemBinding.appLanguageItem::requestFocus);

        // languages must not be empty, because languages.get(0) below is the fallback when the
        // current locale matches no entry.
        List<LanguageConfig> languages = ScreenUtils2.getLanguageConfigs();
        String curLanguage = AppContextHolder.getInstance().getLocale();

        // Mirror the arrows for right-to-left Arabic.
        if (AppContextHolder.getInstance().getLocale().contains("ar")) {
            itemBinding.aboutArrow.setScaleX(-1);
            itemBinding.audioLanguageArrow.setScaleX(-1);
            itemBinding.appLanguageArrow.setScaleX(-1);
            itemBinding.subtitleBgArrow.setScaleX(-1);
            itemBinding.subtitleLanguageArrow.setScaleX(-1);
            itemBinding.subtitleSizeArrow.setScaleX(-1);
        }

        // Linear search for the entry whose code equals the locale. For example, locale "fr"
        // matching the third entry gives indexLop 2, and no match falls back to index 0.
        int indexLop = -1;
        for (LanguageConfig lc : languages) {
            if (lc.getLanguageCode().equals(curLanguage)) {
                indexLop = languages.indexOf(lc);
                break;
            }
        }
        if (indexLop != -1) {
            itemBinding.appLanguageValue.setText(languages.get(indexLop).getFullName());
        } else {
            itemBinding.appLanguageValue.setText(languages.get(0).getFullName());
            indexLop = 0;
        }

        // A null subtitle preference shows the app language's name; otherwise the stored value, a
        // display name written by SubtitleLanguageChoice, is shown as is.
        String langCode = PrefsManager.getInstance().getString("flutter.spSubtitleLanguage", null);
        itemBinding.subtitleLanguageValue.setText(langCode == null ? languages.get(indexLop).getFullName() : langCode);
        langCode = PrefsManager.getInstance().getString("flutter.spAudioLanguage", null);
        // With no stored audio language the row shows the "original" label, which is index 0 of
        // the audio list.
        itemBinding.audioLanguageValue.setText(langCode == null ? activity.getString(R.string.original) : langCode);

        Map<Integer, String> sizeOptions = CommonUtils.getSubtitleSizeMap(activity);
        // 48 is the default key when nothing is stored; the row shows whatever label
        // getSubtitleSizeMap gives that key.
        int sizeSave = PrefsManager.getInstance().getInt("sp_subtitle_size", 48);
        itemBinding.subtitleSizeValue.setText(sizeOptions.get(sizeSave));

        // 0 means disabled and is the default when nothing was stored; 1 means enabled.
        int bgEnable = PrefsManager.getInstance().getInt("sp_subtitle_bg_enable", 0);
        itemBinding.subtitleBgValue.setText(activity.getString(bgEnable == 1 ? R.string.enabled : R.string.disabled));
        // bgEnable and sizeSave are captured now, so those list dialogs preselect the values read
        // when this dialog was built.
        itemBinding.subtitleBgItem.setOnClickListener(v -> onBgEnableClick(dialog, activity, bgEnable, itemBinding, v));
        itemBinding.subtitleSizeItem.setOnClickListener(v -> onSubtitleSizeClick(dialog, sizeOptions, sizeSave, activity, itemBinding, v));

        // Copied into an effectively final local because a lambda cannot capture indexLop, which
        // is reassigned above.
        final int lastIndex = indexLop;
        itemBinding.appLanguageItem.setOnClickListener(v-> onAppLanguageClick(dialog, languages, activity, lastIndex, v));
        // The subtitle and audio rows read their preselection from the binding label at click
        // time, so they follow picks made while this dialog lives.
        itemBinding.subtitleLanguageItem.setOnClickListener(v -> onSubtitleLanguageClick(dialog, languages, activity, itemBinding, v));
        itemBinding.audioLanguageItem.setOnClickListener(v -> onAudioLanguageClick(dialog, languages, activity, itemBinding, v));
        itemBinding.aboutItem.setOnClickListener(v -> onAboutClick(dialog, activity, v));

    }

}
