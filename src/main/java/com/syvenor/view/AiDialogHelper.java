/*
 * Builds two themed AI prompts over a dimmed activity. One is a loading notice whose dialog and
 * binding are handed back to the caller; the other is a generate prompt with a single confirm
 * button. Both build a message from string resources around the AI name, recolored in the main
 * color, and enlarge their text on tablets. Both size the window from fixed scaled values and set
 * the activity back to full alpha when the dialog goes away. The static handlers below turn
 * cancel, dismiss, click and back-key events into calls on the caller's ActionCallback, and a null
 * callback is allowed in each of them.
 */
package com.syvenor.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.syvenor.utils.ScreenUtils2;

import hc.AiGenerateDialogBinding;
import hc.AiLoadingDialogBinding;

import java.util.Objects;

import listener.ActionCallback;

import xyz.abelardo.R;

/**
 * AI related dialog UI helpers.
 */
public final class AiDialogHelper {

    private AiDialogHelper() {
    }

    /**
     * Returns null without showing anything when the activity is missing, finishing or destroyed.
     * Otherwise the returned holder lets the caller update or dismiss the dialog that is now on
     * screen.
     */
    public static AiDialogHolder showAiLoadingDialog(Activity activity, boolean isTablet, String aiName, ActionCallback callback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AiLoadingDialogBinding binding = AiLoadingDialogBinding.inflate((LayoutInflater.from(activity)));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.show();

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(activity.getApplicationContext().getString(R.string.ai_sub_for));
        ssb.append(" ");
        // Dims the activity to half opacity; the dismiss handler sets it back to 1.0.
        ScreenUtils2.setBackgroundAlpha(activity, 0.5f);
        // Strips the literal "(AI)" text before coloring, so "Chat(AI)" is shown as "Chat"; the
        // color span covers the whole remaining name.
        SpannableString ssText = new SpannableString(aiName.replace("(AI)", ""));
        // Set text color
        ssText.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(activity, R.color.main_color)), 0, ssText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(ssText);
        ssb.append(" ");
        ssb.append(activity.getApplicationContext().getString(R.string.you_can_wait));

        binding.tvMessage.setText(ssb);

        if (isTablet){
            binding.tvTitle.setTextSize(48);
            binding.tvMessage.setTextSize(36);
            binding.tvHint.setTextSize(36);
        }

        binding.tvHint.setTextColor(ContextCompat.getColor(activity, R.color.main_color));

        // When a cancelable dialog is cancelled, Android runs the cancel listener and then the
        // dismiss listener, so the callback's onCancel is reached from both. Any other dismissal
        // reports onCancel only from here.
        dialog.setOnDismissListener(d ->{
            onAiDialogDismissed(activity, callback, d);
        });

        dialog.setOnCancelListener(d-> onAiDialogCancelled(callback, d));

        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes =  window.getAttributes();
        // Tablets get an 800 by 460 window and other devices 680 by 400, each value passed through
        // ScreenUtils2.scaleSize.
        attributes.width = ScreenUtils2.scaleSize(isTablet ? 800 : 680);
        attributes.height = ScreenUtils2.scaleSize(isTablet ? 460 : 400);

        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return new AiDialogHolder(dialog, binding);
    }

    /**
     * Uses the same activity guard as the loading dialog but returns nothing; the dialog ends
     * through its own confirm button, the back key or a cancel.
     */
    public static void showAiGenerateDialog(Activity activity, boolean isTablet, String aiName, ActionCallback callback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AiGenerateDialogBinding binding = AiGenerateDialogBinding.inflate((LayoutInflater.from(activity)));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.CustomDialogWhite);
        builder.setView(binding.getRoot());

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        dialog.show();

        ScreenUtils2.setBackgroundAlpha(activity, 0.5f);

        dialog.setOnDismissListener((d)->{
            ScreenUtils2.setBackgroundAlpha(activity, 1.0f);
        });

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(activity.getApplicationContext().getString(R.string.generate_ai));
        ssb.append(" ");
        SpannableString ssText = new SpannableString(aiName.replace("(AI)", ""));
        // Set text color
        ssText.setSpan(new ForegroundColorSpan(
                ContextCompat.getColor(activity, R.color.main_color)), 0, ssText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(ssText);
        // Unlike the loading text, a " ? " separates the name from the take_a_moment text.
        ssb.append(" ? ");
        ssb.append(activity.getApplicationContext().getString(R.string.take_a_moment));

        if (isTablet){
            binding.tvTitle.setTextSize(48);
            binding.tvMessage.setTextSize(36);
            binding.btnConfirm.setTextSize(36);
        }

        binding.tvMessage.setText(ssb);

        // Focus starts on the confirm button so that its key listener below receives the back key.
        binding.btnConfirm.requestFocus();
        binding.btnConfirm.setOnClickListener(v -> onAiConfirmClick(callback, dialog, v));

        dialog.setOnCancelListener(d ->onGenerateCancelled(callback, d));

        // Consumes the back-key press on the button so that it reports onCancel and dismisses
        // directly, instead of going through the dialog's own cancel path.
        binding.btnConfirm.setOnKeyListener((v, keyCode, event) -> onGenerateKeyBack(callback, dialog, v, keyCode, event));

        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes =  window.getAttributes();
        attributes.width = ScreenUtils2.scaleSize(isTablet ? 800 : 680);
        attributes.height = ScreenUtils2.scaleSize(isTablet ? 460 : 400);

        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Restores full activity alpha and reports onCancel. The loading dialog has no confirm path,
     * so every way it can close is reported as a cancel.
     */
    private static void onAiDialogDismissed(Activity activity, ActionCallback callback, DialogInterface dialog) {
        ScreenUtils2.setBackgroundAlpha(activity, 1.0f);

        if (callback != null) {
            callback.onCancel();
        }
    }

    private static void onAiDialogCancelled(ActionCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Reports the confirm before dismissing. The generate dialog's dismiss listener only restores
     * alpha, so no onCancel follows a confirm.
     */
    private static void onAiConfirmClick(ActionCallback callback, AlertDialog dialog, View v) {
        if (callback != null) {
            callback.onConfirm();
        }

        dialog.dismiss();
    }

    private static void onGenerateCancelled(ActionCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Acts only on the ACTION_DOWN of KEYCODE_BACK. The matching ACTION_UP and every other key
     * return false and fall through to default handling.
     */
    private static boolean onGenerateKeyBack(ActionCallback callback, AlertDialog dialog, View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (callback != null) {
                callback.onCancel();
            }
            dialog.dismiss();
            return true;
        }
        return false;
    }

}
