/*
 * Shows the app update prompt and runs the download from it. showUpdateDialog builds the dialog
 * and keeps it in the dialog field. Pressing or clicking update calls startDownload, which swaps
 * the buttons for a progress bar, sets a listener on VideoApiClient and asks UpdateChecker to
 * start the update. Integer results move the bar, while a String path closes the dialog and starts
 * the APK install. "Later" closes the dialog through dismissDialog and reports onCancel; a forced
 * update hides "later" and cannot be cancelled.
 */
package com.syvenor.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.syvenor.utils.ApkInstallUtils;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.UpdateChecker;

import app.api.VideoApiClient;

import java.util.Objects;

import listener.ApiListener;

import binding.UpdateDialogBinding;

import listener.ActionCallback;

import xyz.abelardo.R;

public class UpdateDialog2 {
    /**
     * Set by showUpdateDialog and null before that, which dismissDialog checks.
     */
    public AlertDialog dialog;


    public final void startDownload(UpdateDialogBinding binding, Context context) {
        binding.buttonLayout.setVisibility(View.GONE);
        binding.progressLayout.setVisibility(View.VISIBLE);
        // Shows 0% before any progress arrives. Each later value is written as the number, "% "
        // and the localized updating text, so 37 becomes "37% " followed by that text.
        binding.progressText.setText("0% " + context.getApplicationContext().getString(R.string.updating));

        // Progress arrives as an Integer percentage, the finished file as a String path.
        VideoApiClient.getInstance().setListener(new ApiListener() {
            @Override
            public void onInstallPath(Object result) {
                if (result instanceof Integer) {
                    // The unboxed percentage goes to setProgress unchanged, so the bar's maximum
                    // sets the scale.
                    int progress = (int) result;
                    binding.progressBar.setProgress(progress);
                    binding.progressText.setText(progress + "% " + context.getApplicationContext().getString(R.string.updating));
                } else if (result instanceof String) {
                    String file = (String) result;
                    // Stored for the next start, in case the install waits for permission.
                    UpdateChecker.getInstance().onInstallPath(file);
                    // Dismisses before installing so the prompt is gone when the installer opens;
                    // dismissDialog also calls registerListener on UpdateChecker.
                    dismissDialog();
                    ApkInstallUtils.install(context, file);
                }
            }

            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onApkReady(String error) {
            }

            @Override
            public void onProgress(Object result) {
            }
        });
        // The listener is set first, so it is in place before the update starts.
        UpdateChecker.getInstance().startAppUpdate();
    }

    public final void dismissDialog() {
        // Does nothing if the dialog was never shown or is already closed; otherwise it calls
        // registerListener on UpdateChecker before dismissing.
        if (dialog != null && dialog.isShowing()) {
            UpdateChecker.getInstance().registerListener();
            dialog.dismiss();
        }
    }

    public void showUpdateDialog(Activity activity, boolean force, String version, String updateContent, ActionCallback updateCallback) {
        UpdateDialogBinding binding = UpdateDialogBinding.inflate(LayoutInflater.from(activity));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomUpdateDialog);
        builder.setView(binding.getRoot());
        // A forced update is not cancelable, so only dismissDialog closes it.
        builder.setCancelable(!force);

        dialog = builder.create();
        dialog.show();

        // Adjust dialog size
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        // 720 dp wide, with the height wrapping the content.
        params.width = ScreenUtils2.dpToPx(720);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cancelling, which is possible only when not forced, reports onCancel. "Later" reports it
        // itself after dismissDialog, since dismiss does not fire the cancel listener.
        dialog.setOnCancelListener(dialogInterface -> onCancelCallback(updateCallback, dialogInterface));

        // Dims the activity to 0.4. The dismiss listener restores 1.0 on every close, cancel
        // included, because a cancel also dismisses.
        ScreenUtils2.setWindowAlpha(activity, 0.4f);
        dialog.setOnDismissListener(dialogInterface -> restoreAlphaOnDismiss(activity, dialogInterface));

        if (force) {
            binding.laterButton.setVisibility(View.GONE);
            binding.buttonDivider.setVisibility(View.GONE);
        }

        // Falls back to the built-in update text when the given text is null or empty.
        if (updateContent != null && !updateContent.isEmpty()) {
            binding.contentText.setText(updateContent);
        } else {
            binding.contentText.setText(activity.getApplicationContext().getString(R.string.app_update_content));
        }
        binding.laterText.setText(activity.getApplicationContext().getString(R.string.later));
        binding.updateText.setText(activity.getApplicationContext().getString(R.string.app_update_btn));

        // Example: version "2.3" is shown as "V2.3".
        binding.versionText.setText("V" + version);

        // Focus listeners
        binding.laterButton.setOnFocusChangeListener((view, isFocused) -> setLaterFocusColor(binding, activity, view, isFocused));
        // Button labels follow focus: white when focused, black otherwise.
        binding.updateButton.setOnFocusChangeListener((view, isFocused) -> setUpdateFocusColor(binding, activity, view, isFocused));

        // Key listeners
        binding.laterButton.setOnKeyListener((view, keyCode, keyEvent) -> onLaterKey(updateCallback, view, keyCode, keyEvent));
        binding.updateButton.setOnKeyListener((view, keyCode, keyEvent) -> onUpdateKey(binding, activity, force, view, keyCode, keyEvent));

        binding.iconImage.setImageResource(R.mipmap.update_icon);
        binding.laterButton.setBackgroundResource(R.drawable.selector_dialog);
        binding.updateButton.setBackgroundResource(R.drawable.selector_dialog);

        // On tablets, CommonUtils.disableFocus is applied to both buttons. The update button gets
        // fixed white text on a gold shape, replacing the selector set above.
        if (SettingsManager.getInstance().isTablet) {
            CommonUtils.disableFocus(binding.updateButton);
            CommonUtils.disableFocus(binding.laterButton);
            binding.updateText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            binding.updateButton.setBackgroundResource(R.drawable.shape_radius_gold);
        }

        binding.laterButton.setOnClickListener(view -> onLaterClick(updateCallback, view));
        binding.updateButton.setOnClickListener(view -> onUpdateClick(binding, activity, view));

        // Update is focused first, so a D-pad center press without moving starts the download.
        binding.updateButton.requestFocus();
    }

    /**
     * Static cancel listener; a null callback is skipped.
     */
    public static void onCancelCallback(ActionCallback callback, DialogInterface dialogInterface) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public static void restoreAlphaOnDismiss(Activity activity, DialogInterface dialogInterface) {
        ScreenUtils2.setWindowAlpha(activity, 1.0f);
    }

    public static void setLaterFocusColor(UpdateDialogBinding binding, Activity activity, View view, boolean isFocused) {
        binding.laterText.setTextColor(ContextCompat.getColor(activity, isFocused ? R.color.white : R.color.black));
    }

    public static void setUpdateFocusColor(UpdateDialogBinding binding, Activity activity, View view, boolean isFocused) {
        binding.updateText.setTextColor(ContextCompat.getColor(activity, isFocused ? R.color.white : R.color.black));
    }

    /**
     * Center and back key-down events both close the dialog and report onCancel, returning true to
     * consume the event. Other keys and all key-up events return false.
     */
    public final boolean onLaterKey(ActionCallback callback, View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissDialog();
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismissDialog();
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        return false;
    }

    /**
     * A center key-down starts the download. A back key-down is consumed in both branches, forced
     * or not, so back pressed while update has focus does not cancel the dialog.
     */
    public final boolean onUpdateKey(UpdateDialogBinding binding, Activity activity, boolean force, View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            startDownload(binding, activity);
            return true;
        }
        if (force) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    /**
     * Click path for "later", with the same effect as the center key in onLaterKey.
     */
    public final void onLaterClick(ActionCallback callback, View view) {
        dismissDialog();
        if (callback != null) {
            callback.onCancel();
        }
    }

    public final void onUpdateClick(UpdateDialogBinding binding, Activity activity, View view) {
        startDownload(binding, activity);
    }

}
