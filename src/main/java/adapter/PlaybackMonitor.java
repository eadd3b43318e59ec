/*
 * Runs periodic jobs during playback in an IjkVideoView. These are a one-second progress report
 * sent through ApiProxy, a five-minute heartbeat, and a one-second clock tick, each delivered to
 * an optional PlaybackListener. Each start method is ignored while its job already exists, and
 * each cancel method nulls its handle so the job can be started again. stopAll ends all three.
 * Paths starting with /storage or /data count as local playback. They send no progress report and
 * do not start the clock tick, but they still get a progress callback.
 */
package adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvenor.data.ApiProxy;
import com.syvenor.utils.PlaybackSpeedUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import callback.PlaybackListener;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

public class PlaybackMonitor {

    private final Activity activity;
    private final IjkVideoView videoView;
    private String videoPath;

    private Timer progressTimer;
    private Timer storageTimer;
    private ScheduledExecutorService executor;
    private PlaybackListener listener;

    public PlaybackMonitor(Activity activity, IjkVideoView videoView, String videoPath) {
        this.activity = activity;
        this.videoView = videoView;
        this.videoPath = videoPath;
    }

    // ================== 定时任务 ==================

    /** 播放进度上报 */
    public void startProgressReport(String playId) {
        // A second call while running is ignored, so the playId from the first call stays in use
        // until cancelProgressTimer.
        if (progressTimer != null) return;
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer threads hand off to the main thread, because the video view and the
                // listener are used from there.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(()->{
                    // The path is read on every tick, so setVideoPath switching to a local file
                    // stops the server reports from the next tick.
                    if (videoPath.startsWith("/storage") || videoPath.startsWith("/data")) {
                        if (listener != null) {
                            listener.onProgressTick();
                        }
                        return;
                    }
                    // A report is sent only while the player's state equals 3 and the activity is
                    // neither finishing nor destroyed.
                    if (videoView.getPlaybackState() != 3 || activity.isFinishing() || activity.isDestroyed()) return;
                    Map<String, Integer> data = new HashMap<>();
                    data.put("current_time", videoView.getCurrentPosition());
                    // The buffered position is cast to int so both values fit the Map<String,
                    // Integer> body.
                    data.put("buffer_time", (int) videoView.getBufferedPosition());
                    ApiProxy.getInstance(activity).reportPlayProgress(
                            playId,
                            new Gson().toJson(data)
                    );
                    if(listener != null) {
                        listener.onProgressTick();
                    }
                });
            }
        }, 0, 1000);
    }

    /** 心跳 */
    public void startHeartbeat() {
        // A shut-down executor can be replaced, so the heartbeat can restart after
        // shutdownExecutor.
        if (executor != null && !executor.isShutdown()) return;
        executor = Executors.newSingleThreadScheduledExecutor();
        // The first heartbeat fires after 5 minutes, and each later one 5 minutes after the
        // previous run ends.
        executor.scheduleWithFixedDelay(
                this::sendHeartbeat,
                5, 5, TimeUnit.MINUTES
        );
    }

    /**
     * This runs on the executor thread, not the main thread.
     */
    private void sendHeartbeat() {
        if(listener == null) return;
        listener.onHeartbeat();
    }

    /** 每秒向监听器推送当前时间 */
    public void startStorageTimer() {
        // Local files never start this timer.
        if (videoPath.startsWith("/storage") || videoPath.startsWith("/data")) return;
        // The local-path check happens only at start, so a later setVideoPath to a local file does
        // not stop a timer that is already running.
        if (storageTimer != null) return;

        storageTimer = new Timer();
        storageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && listener != null) {
                    // The time string is built on the timer thread. The listener is checked again
                    // on the UI thread because it may be replaced in between.
                    String date = PlaybackSpeedUtils.getCurrentTime();
                    activity.runOnUiThread(() -> {
                        if (listener != null) {
                            listener.onStorageTick(date);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    public void cancelProgressTimer() {
        if (progressTimer == null) return;
        progressTimer.cancel();
        // A cancelled Timer cannot be scheduled again, so the handle is nulled to let start create
        // a new one.
        progressTimer = null;
    }

    public void cancelStorageTimer() {
        if (storageTimer == null) return;
        storageTimer.cancel();
        storageTimer = null;
    }
    public void shutdownExecutor() {
        if (executor == null) return;
        // shutdownNow also interrupts a heartbeat that is running at that moment.
        executor.shutdownNow();
        executor = null;
    }

    public void stopAll() {
        cancelStorageTimer();
        cancelProgressTimer();
        shutdownExecutor();
    }




    /** The video now plays from this path (e.g. a finished download); local paths send no reports. */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    // ================== 外部回调接口 ==================
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

}
