/*
 * Builds a portrait control overlay in code and keeps its seek row in step with an IjkVideoView
 * given through setVideoView. onShown starts a loop on the main-thread handler that reads position
 * and duration every second and reposts itself only while the view is VISIBLE; onHidden, pause and
 * detaching from the window cancel it. A drag sets the dragging flag so the loop leaves the thumb
 * alone, and the seek happens only when the finger lifts. The full-screen subclass adds its rows
 * to centerRow and bottomBar and reuses label and dp.
 */
package com.syvenor.mobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;
import xyz.abelardo.R;

/**
 * Control overlay of the phone player in portrait: rewind / play / forward in the middle, and
 * position, seek bar, duration and full-screen at the bottom. While shown, the bar follows the
 * video once a second; dragging it seeks. The player screen wires the buttons.
 */
public class VideoDetailControl extends FrameLayout {
    /**
     * Posts go to the main looper, so each tick runs on the UI thread that owns these views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable instance, so removeCallbacks can find and cancel the pending tick.
     */
    private final Runnable progressUpdater = this::updateProgressLoop;

    protected final LinearLayout centerRow;
    protected final LinearLayout bottomBar;
    private final ImageView btnPlay;
    private final TextView btnPre;
    private final TextView btnNext;
    private final TextView btnFullScreen;
    private final SeekBar seekBar;
    private final TextView positionText;
    private final TextView durationText;

    /**
     * Null until setVideoView; the loop and the seek skip their work while it is null.
     */
    private IjkVideoView videoView;
    private boolean dragging;

    public VideoDetailControl(Context context) {
        this(context, null);
    }

    public VideoDetailControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x66 over black gives a translucent scrim behind the controls.
        setBackgroundColor(0x66000000);

        centerRow = new LinearLayout(context);
        centerRow.setGravity(Gravity.CENTER);
        btnPre = label("-15s", 18);
        btnPlay = new ImageView(context);
        btnPlay.setImageResource(R.mipmap.play_circle);
        btnNext = label("+15s", 18);
        centerRow.addView(btnPre);
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(dp(56), dp(56));
        playParams.setMargins(dp(32), 0, dp(32), 0);
        centerRow.addView(btnPlay, playParams);
        centerRow.addView(btnNext);
        addView(centerRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout seekRow = new LinearLayout(context);
        seekRow.setGravity(Gravity.CENTER_VERTICAL);
        seekRow.setPadding(dp(8), 0, dp(8), dp(4));
        positionText = label("00:00", 12);
        seekBar = new SeekBar(context);
        durationText = label("00:00", 12);
        btnFullScreen = label("⛶", 20);
        seekRow.addView(positionText);
        // Zero width with weight 1 gives the seek bar all the width that the two time texts and
        // the full-screen button leave.
        seekRow.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        seekRow.addView(durationText);
        seekRow.addView(btnFullScreen);
        bottomBar.addView(seekRow);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only moves made by the user update the text here, so the time follows the thumb
                // during a drag while the loop is paused.
                if (fromUser) positionText.setText(format(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // The bar's max was set from getDuration, so its progress is in the player's own
                // time units and goes to seekTo unchanged.
                if (videoView != null) videoView.seekTo(bar.getProgress());
            }
        });
    }

    public void setVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    /** The overlay became visible: follow the video. */
    public void onShown() {
        // Cancels any pending tick first, so calling onShown twice does not run two loops side by
        // side.
        handler.removeCallbacks(progressUpdater);
        updateProgressLoop();
    }

    /** The overlay was hidden: stop following the video. */
    public void onHidden() {
        handler.removeCallbacks(progressUpdater);
    }

    /** Hides the overlay at once, e.g. when a new source starts. */
    public void pause() {
        setVisibility(GONE);
        onHidden();
    }

    public ImageView getBtnPlay() { return btnPlay; }
    public View getBtnPre() { return btnPre; }
    public View getBtnNext() { return btnNext; }
    public View getBtnFullScreen() { return btnFullScreen; }
    public SeekBar getSeekBar() { return seekBar; }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick, so the handler no longer holds this view once it leaves the
        // window.
        handler.removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }

    private void updateProgressLoop() {
        if (videoView != null && !dragging) {
            // Negative values from the player are clamped to 0, so the bar max and both texts
            // never go below zero.
            int duration = Math.max(videoView.getDuration(), 0);
            int position = Math.max(videoView.getCurrentPosition(), 0);
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            positionText.setText(format(position));
            durationText.setText(format(duration));
        }
        // Reposts even while dragging, so updates resume at most one second after the drag ends;
        // once the view is not VISIBLE the chain stops.
        if (getVisibility() == VISIBLE) handler.postDelayed(progressUpdater, 1000);
    }

    protected TextView label(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    protected int dp(int value) {
        // Converts dp to pixels for this screen and truncates the fraction; for example 56 dp at
        // density 1.5 gives 84 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Milliseconds to clock text, truncated to whole seconds: 65000 gives 01:05, while 3725000
     * gives 3725 s, at least an hour, so 1:02:05. Locale.US keeps ASCII digits whatever the device
     * locale.
     */
    static String format(int ms) {
        int s = ms / 1000;
        return s >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
