package com.syvenor.mobile;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.LogUploader;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.SettingsDialogs;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import databinding.ActivityFeedbackBinding;

/**
 * Feedback screen. Feedback in this app is the device logs sent through LogUploader (as the
 * settings feedback button does); the message and, when launched for a video (extras "id" and
 * "title"), the video are written into the app log first so the upload carries them.
 */
public class FeedbackActivity extends BaseActivity<BaseViewModel, ActivityFeedbackBinding> {

    public String videoId;
    public String videoTitle;

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public ActivityFeedbackBinding createViewBinding() {
        return ActivityFeedbackBinding.inflate(getLayoutInflater());
    }

    @Override
    public void configureWindow() {
        super.configureWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtils2.setupWindow(this);
    }

    @Override
    public void initViews() {
        videoId = getIntent().getStringExtra("id");
        videoTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(videoTitle)) {
            binding.tvTitle.setVisibility(View.GONE);
        } else {
            binding.tvTitle.setText(videoTitle);
        }
    }

    @Override
    public void bindListeners() {
        binding.closeButton.setOnClickListener(v -> finish());
        binding.submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View v) {
        String content = binding.etContent.getText().toString().trim();
        String video = videoId == null ? "" : "video id=" + videoId + ", title=" + videoTitle + ", ";
        AppLogUtils.getInstance().log("Feedback", video + "content=" + content);
        binding.submitButton.setEnabled(false);
        CommonUtils.showLoading(this);
        // The log line is written on the logger's thread; the upload starts after the same fixed
        // 1500 ms the settings feedback waits, and, as there, its result is not awaited.
        new Handler(Looper.getMainLooper()).postDelayed(this::onSubmitted, 1500);
    }

    public final void onSubmitted() {
        LogUploader.getInstance().uploadAllLogs();
        SettingsDialogs.showSubmitSuccess(this);
        finish();
    }
}
