/*
 * Feeds every touch through a GestureDetector. Taps go straight to the listener; the first scroll
 * callback of a drag picks a mode from its direction and start point, and later callbacks apply
 * that mode. The mode and its starting values are fields shared by the detector callbacks and
 * onTouchEvent: onDown clears the mode, and onTouchEvent clears it again on release or cancel,
 * committing a pending seek only on release. Seeking needs setVideoView, and so does brightness.
 */
package com.syvenor.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

/**
 * Touch layer over the video. A single tap and a double tap go to the listener (the screens
 * toggle the controls and play/pause). With scrolling enabled, a horizontal drag seeks (the full
 * width is two minutes, applied on release), and a vertical drag changes the window brightness on
 * the left half and the music volume on the right half. setEnable(false) (controls locked) ignores
 * every gesture but the taps.
 */
public class VideoGestureFrameLayout extends FrameLayout {
    /**
     * MODE_NONE lasts until a drag is classified; the chosen mode then stays fixed until the
     * finger lifts.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SEEK = 1;
    private static final int MODE_BRIGHTNESS = 2;
    private static final int MODE_VOLUME = 3;
    /**
     * A drag across the full view width moves playback by this many milliseconds, two minutes.
     */
    private static final int SEEK_RANGE_MS = 120_000;

    public interface GestureListener {
        /** Double tap. */
        void onGestureTap(MotionEvent event);

        /** Single tap (confirmed not to be the start of a double tap). */
        void onGestureEvent(MotionEvent event);
    }

    private final GestureDetector detector;
    private Activity activity;
    private IjkVideoView videoView;
    private GestureListener listener;
    private boolean scrollEnable;
    private boolean enable = true;

    private int mode = MODE_NONE;
    /**
     * Player position in ms when the drag began, and the clamped target so far; the target is sent
     * to the player on release.
     */
    private int seekStart;
    private int seekTarget;
    /**
     * Window brightness, 0 to 1, and music-stream volume at the start of the drag; moves are
     * applied relative to these.
     */
    private float startBrightness;
    private int startVolume;

    public VideoGestureFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoGestureFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mode = MODE_NONE;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) listener.onGestureEvent(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onGestureTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector can pass a null first event. Returning false here also covers a
                // disabled layer, where the drag does nothing.
                if (!scrollEnable || !enable || e1 == null) return false;
                // Classification runs only while the mode is NONE. When startScroll cannot pick a
                // mode (no player, no duration, no activity), the next scroll tries again.
                if (mode == MODE_NONE) startScroll(e1, e2);
                onScrollMove(e1, e2);
                return true;
            }
        });
    }

    public void setVideoView(Activity activity, IjkVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
    }

    public void setVideoGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so its callbacks have set the mode before release is checked
        // below.
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a release commits the seek; a cancel discards seekTarget.
            if (mode == MODE_SEEK && action == MotionEvent.ACTION_UP && videoView != null) {
                videoView.seekTo(seekTarget);
            }
            mode = MODE_NONE;
        }
        // onDown always returns true, so ACTION_DOWN is claimed and the rest of the gesture keeps
        // coming to this view.
        return handled || super.onTouchEvent(event);
    }

    private void startScroll(MotionEvent down, MotionEvent move) {
        float dx = Math.abs(move.getX() - down.getX());
        float dy = Math.abs(move.getY() - down.getY());
        // Ties count as horizontal: a move of 30 px right and 10 px down seeks, while 10 right and
        // 30 down adjusts brightness or volume, chosen by which half the drag started in.
        if (dx >= dy) {
            if (videoView == null || videoView.getDuration() <= 0) return;
            mode = MODE_SEEK;
            seekStart = videoView.getCurrentPosition();
            seekTarget = seekStart;
        } else if (down.getX() < getWidth() / 2f) {
            if (activity == null) return;
            mode = MODE_BRIGHTNESS;
            float current = activity.getWindow().getAttributes().screenBrightness;
            // A negative screenBrightness means the window follows the system setting, so the drag
            // starts from the middle, 0.5.
            startBrightness = current < 0 ? 0.5f : current;
        } else {
            mode = MODE_VOLUME;
            startVolume = audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void onScrollMove(MotionEvent down, MotionEvent move) {
        if (mode == MODE_SEEK) {
            // The fraction is signed and relative to the width; Math.max avoids dividing by zero
            // before layout. Example: width 1920 and a drag of 480 px right give 0.25, so +30000
            // ms, clamped to 0..duration.
            float fraction = (move.getX() - down.getX()) / Math.max(getWidth(), 1);
            int target = seekStart + (int) (fraction * SEEK_RANGE_MS);
            seekTarget = Math.max(0, Math.min(target, videoView.getDuration()));
        } else if (mode == MODE_BRIGHTNESS) {
            // Screen y grows downward, so dragging up gives a positive fraction, and the full
            // height spans the whole range. Example: start 0.5 and a drag up by half the height
            // give 1.0; the result never falls below 0.01.
            float fraction = (down.getY() - move.getY()) / Math.max(getHeight(), 1);
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + fraction));
            activity.getWindow().setAttributes(params);
        } else if (mode == MODE_VOLUME) {
            AudioManager am = audioManager();
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float fraction = (down.getY() - move.getY()) / Math.max(getHeight(), 1);
            // Example: max 15, start 7 and a drag up by a third of the height give 7 + round(5) =
            // 12. The flag 0 shows no system volume panel.
            int volume = Math.max(0, Math.min(max, startVolume + Math.round(fraction * max)));
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    private AudioManager audioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
