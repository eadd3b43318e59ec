package com.syvenor.ui.settings;

import android.view.View;

import com.syvenor.view.SettingsDialogs;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.ActivityLogBinding;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import xyz.abelardo.R;

/**
 * Log viewer: shows the end of one of the two files AppLogUtils writes (cache/logs/sdk.log, the
 * app log, and cache/logs/video.log, the player log; the same type numbers LogUploader uses) and
 * sends both through the app's feedback path (LogUploader.uploadAllLogs).
 */
public class LogActivity extends BaseActivity<BaseViewModel, ActivityLogBinding> {

    /**
     * Only the last part of a log is shown; the files may grow to several megabytes.
     */
    private static final int MAX_SHOWN_BYTES = 64 * 1024;

    /**
     * 0 = app log, 1 = player log.
     */
    public int logType = 0;

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public ActivityLogBinding createViewBinding() {
        return ActivityLogBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        binding.btnSdkLog.requestFocus();
    }

    @Override
    public void bindListeners() {
        binding.btnSdkLog.setOnClickListener(v -> showLog(0));
        binding.btnVideoLog.setOnClickListener(v -> showLog(1));
        binding.btnUpload.setOnClickListener(this::onUploadClick);
        binding.btnClose.setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        showLog(logType);
    }

    public File getLogFile(int type) {
        return new File(getCacheDir(), type == 0 ? "logs/sdk.log" : "logs/video.log");
    }

    /**
     * Reads the file off the main thread and scrolls to its newest line.
     */
    public void showLog(int type) {
        logType = type;
        File file = getLogFile(type);
        new Thread(() -> {
            String text = readTail(file);
            runOnUiThread(() -> onLogRead(type, text));
        }).start();
    }

    public final void onLogRead(int type, String text) {
        // A later switch wins over a read that was still running.
        if (isFinishing() || type != logType) {
            return;
        }
        binding.tvLog.setText(text.isEmpty() ? getString(R.string.no_logs) : text);
        binding.scrollView.post(() -> binding.scrollView.fullScroll(View.FOCUS_DOWN));
    }

    public static String readTail(File file) {
        if (!file.exists()) {
            return "";
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            long start = Math.max(0, length - MAX_SHOWN_BYTES);
            byte[] bytes = new byte[(int) (length - start)];
            in.seek(start);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.getMessage() == null ? "" : e.getMessage();
        }
    }

    private void onUploadClick(View v) {
        SettingsDialogs.submitFeedback(this, v);
    }
}
