/*
 * Keeps at most one full-screen loading dialog behind a process-wide singleton and runs all access
 * to it on the main thread. The public methods only post work to a main-looper Handler. Callers on
 * any thread therefore get show and dismiss applied in the order they were posted. The dialog
 * field is read and written only from those posted tasks.
 */
package com.syvenor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvenor.utils.ScreenUtils2;

import java.util.Objects;

import xyz.abelardo.R;

public class LoadingDialogManager {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile LoadingDialogManager instance;
    private static final Handler mainHandler = new Handler(android.os.Looper.getMainLooper());

    private AlertDialog dialog;

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    private void setDialogWindowSize( AlertDialog dialog) {
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Covers a 1920 by 1080 design area after ScreenUtils2.scaleSize.
        attributes.width = ScreenUtils2.scaleSize(1920);
        attributes.height = ScreenUtils2.scaleSize(1080);
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private AlertDialog createLoadingDialog(Context context, String message) {
        if (context == null) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomLoading);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_loading, null);

        TextView text = (TextView) view.findViewById(R.id.progress_message);
        text.setText(message);

        builder.setView(view);
        builder.setCancelable(true);
        return builder.create();
    }

    public void dismissLoadingOnUiThread() {
        mainHandler.post(this::dismissLoadingDialog);
    }

    /**
     * The field is cleared only when a showing dialog is dismissed. A dialog the user has already
     * closed stays referenced until the next show replaces it.
     */
    private void dismissLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes any showing dialog before building the new one, so repeated calls leave a single
     * dialog on screen. A null context leaves the field null after the old dialog is closed. Any
     * exception during creation or show is printed and swallowed.
     */
    private void showLoadingDialog(Context context, String message) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = createLoadingDialog(context, message);

            if (dialog == null) return;

            dialog.show();
            // Sizing is applied only once the dialog is showing.
            setDialogWindowSize(dialog);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingOnUiThread(Context context, String message) {
        mainHandler.post(() -> showLoadingDialog(context, message));
    }
}
