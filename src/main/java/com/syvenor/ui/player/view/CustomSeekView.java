package com.syvenor.ui.player.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.syvenor.utils.SettingsManager;

import java.util.Locale;

import callback.SeekListener;
import callback.TimeBar;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;
import xyz.abelardo.R;

/**
 * Control overlay of the TV player: back button and titles on top; at the bottom the time bar
 * with position / duration and the row of buttons (play, next, episodes, audio, subtitles,
 * quality, speed, ratio, settings, feedback). The time bar follows the video once a second while
 * the overlay shows; D-pad left/right on it (or dragging it) seeks. Which of next, episodes,
 * audio, subtitles and quality show is decided by the player; settings shows the touch menu
 * button on touch devices and the TV dialog button elsewhere.
 */
public class CustomSeekView extends FrameLayout {
    private static final int SEEK_STEP_MS = 10_000;

    /** Told when the overlay is shown or hidden. */
    public interface ControllerListener {
        void onVisibilityChanged(View controlView, boolean visible);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = this::updateProgressLoop;

    private final ImageView ivBack;
    private final TextView titleView;
    private final TextView secondTitleView;
    private final LinearLayout bottomLayout;
    private final TextView subtitleProgressView;
    private final TimeBarView timeBar;
    private final TextView timeText;
    private final ImageView btnPlay;
    private final TextView btnNext;
    private final TextView btnSeries;
    private final TextView btnAudio;
    private final TextView btnSubtitle;
    private final TextView btnQuality;
    private final TextView btnSpeed;
    private final TextView btnRatio;
    private final TextView btnSetting;
    private final TextView btnTvSetting;
    private final TextView btnFeedback;

    private IjkVideoView videoView;
    private ControllerListener controllerListener;
    private SeekListener seekListener;
    private boolean scrubbing;

    public CustomSeekView(Context context) {
        this(context, null);
    }

    public CustomSeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(dp(24), dp(16), dp(24), dp(16));
        ivBack = new ImageView(context);
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        ivBack.setVisibility(GONE);
        topBar.addView(ivBack, new LinearLayout.LayoutParams(dp(40), dp(40)));
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setPadding(dp(12), 0, 0, 0);
        titleView = text(24);
        secondTitleView = text(18);
        secondTitleView.setVisibility(GONE);
        titles.addView(titleView);
        titles.addView(secondTitleView);
        topBar.addView(titles);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setPadding(dp(24), dp(8), dp(24), dp(16));
        bottomLayout.setBackgroundColor(0x99000000);
        subtitleProgressView = text(16);
        subtitleProgressView.setVisibility(GONE);
        bottomLayout.addView(subtitleProgressView);

        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        timeBar = new TimeBarView(context);
        timeBar.setFocusable(true);
        timeBar.setKeyProgressIncrement(SEEK_STEP_MS);
        timeRow.addView(timeBar, new LinearLayout.LayoutParams(0, dp(32), 1));
        timeText = text(16);
        timeRow.addView(timeText);
        bottomLayout.addView(timeRow);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        btnPlay = new ImageView(context);
        btnPlay.setImageResource(R.mipmap.play);
        btnPlay.setFocusable(true);
        btnPlay.setBackground(focusBackground());
        btnPlay.setPadding(dp(6), dp(6), dp(6), dp(6));
        buttons.addView(btnPlay, new LinearLayout.LayoutParams(dp(44), dp(44)));
        btnNext = button(buttons, "Next");
        btnSeries = button(buttons, context.getString(R.string.season));
        btnAudio = button(buttons, context.getString(R.string.audio_language));
        btnSubtitle = button(buttons, context.getString(R.string.subtitle_language));
        btnQuality = button(buttons, context.getString(R.string.auto));
        btnSpeed = button(buttons, "Speed");
        btnRatio = button(buttons, "Ratio");
        btnSetting = button(buttons, context.getString(R.string.settings));
        btnTvSetting = button(buttons, context.getString(R.string.settings));
        btnFeedback = button(buttons, "Feedback");
        btnNext.setVisibility(GONE);
        btnSeries.setVisibility(GONE);
        btnAudio.setVisibility(GONE);
        btnSubtitle.setVisibility(GONE);
        btnQuality.setVisibility(GONE);
        boolean touch = SettingsManager.getInstance().isTouchDevice;
        btnSetting.setVisibility(touch ? VISIBLE : GONE);
        btnTvSetting.setVisibility(touch ? GONE : VISIBLE);
        bottomLayout.addView(buttons);
        addView(bottomLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser) return;
                showTime(progress, bar.getMax());
                if (seekListener != null) seekListener.onScrubMove(timeBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                scrubbing = true;
                if (seekListener != null) seekListener.onScrubStart(timeBar, bar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                scrubbing = false;
                seekTo(bar.getProgress());
            }
        });
        // Each left/right press on the bar is a complete scrub: start, the step, stop and seek.
        timeBar.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            int position = timeBar.getProgress();
            if (seekListener != null) seekListener.onScrubStart(timeBar, position);
            int target = position + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP_MS : -SEEK_STEP_MS);
            target = Math.max(0, Math.min(target, timeBar.getMax()));
            timeBar.setProgress(target);
            showTime(target, timeBar.getMax());
            if (seekListener != null) seekListener.onScrubMove(timeBar, target);
            seekTo(target);
            return true;
        });
        setVisibility(GONE);
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    public void setControllerListener(ControllerListener listener) {
        this.controllerListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        this.seekListener = listener;
    }

    public void setPlayButtonIcon(boolean isPlaying) {
        btnPlay.setImageResource(isPlaying ? R.mipmap.pause : R.mipmap.play);
    }

    public void show() {
        animate().cancel();
        setAlpha(1f);
        boolean wasVisible = getVisibility() == VISIBLE;
        setVisibility(VISIBLE);
        handler.removeCallbacks(progressUpdater);
        updateProgressLoop();
        if (!wasVisible && controllerListener != null) controllerListener.onVisibilityChanged(this, true);
    }

    /** Fades out. */
    public void hide() {
        if (getVisibility() != VISIBLE) return;
        animate().alpha(0f).setDuration(250).withEndAction(this::hideNow).start();
    }

    public void hideNow() {
        animate().cancel();
        handler.removeCallbacks(progressUpdater);
        boolean wasVisible = getVisibility() == VISIBLE;
        setVisibility(GONE);
        setAlpha(1f);
        if (wasVisible && controllerListener != null) controllerListener.onVisibilityChanged(this, false);
    }

    public View getBtnPlay() { return btnPlay; }
    public View getBtnNext() { return btnNext; }
    public View getBtnSeries() { return btnSeries; }
    public View getBtnAudio() { return btnAudio; }
    public View getBtnSubtitle() { return btnSubtitle; }
    public TextView getBtnQuality() { return btnQuality; }
    public View getBtnSpeed() { return btnSpeed; }
    public View getBtnRatio() { return btnRatio; }
    public View getBtnSetting() { return btnSetting; }
    public View getBtnTvSetting() { return btnTvSetting; }
    public View getBtnFeedback() { return btnFeedback; }
    public View getIvBack() { return ivBack; }
    public TextView getTitleView() { return titleView; }
    public TextView getSecondTitleView() { return secondTitleView; }
    public View getTimeBar() { return timeBar; }
    public View getBottomLayout() { return bottomLayout; }
    public TextView getSubtitleProgressView() { return subtitleProgressView; }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }

    private void seekTo(int position) {
        if (videoView != null) videoView.seekTo(position);
        if (seekListener != null) seekListener.onScrubStop(timeBar, position, false);
    }

    private void updateProgressLoop() {
        if (videoView != null && !scrubbing) {
            int duration = Math.max(videoView.getDuration(), 0);
            int position = Math.max(videoView.getCurrentPosition(), 0);
            timeBar.setMax(duration);
            timeBar.setProgress(position);
            showTime(position, duration);
        }
        if (getVisibility() == VISIBLE) handler.postDelayed(progressUpdater, 1000);
    }

    private void showTime(int position, int duration) {
        timeText.setText(format(position) + " / " + format(duration));
    }

    private static String format(int ms) {
        int s = ms / 1000;
        return s >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private TextView text(int sp) {
        TextView view = new TextView(getContext());
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setPadding(dp(8), 0, dp(8), 0);
        return view;
    }

    private TextView button(LinearLayout row, String label) {
        TextView view = text(18);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setFocusable(true);
        view.setBackground(focusBackground());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(44));
        params.setMarginStart(dp(8));
        row.addView(view, params);
        return view;
    }

    private StateListDrawable focusBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.main_color)));
        background.addState(new int[]{}, new ColorDrawable(0));
        return background;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The seek bar passed to the scrub listener. */
    public static class TimeBarView extends AppCompatSeekBar implements TimeBar {
        public TimeBarView(Context context) {
            super(context);
        }
    }
}
