/*
 * Bridges Flutter to an IjkVideoView live player: commands arrive on the "Player" method channel,
 * and playback states, numeric codes and stats go back through an event channel sink. setPlayer
 * makes a new surface texture, resets the retry budget and calls initLivePlayer, which releases
 * the previous stream, binds the view to the texture, sets the source and volume, and starts a
 * one-second stats timer and a 60-second timeout. Player callbacks cancel the timeout on prepare,
 * rendering start or buffering end; errors retry up to five times, and exhaustion or timeout both
 * emit 10000. State lives in fields shared by the main thread and the stats timer thread.
 */
package liveplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.google.gson.Gson;
import com.syvenor.data.ApiProxy;
import com.syvenor.utils.AnalyticsEvents;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.LanguageUtils;
import com.syvenor.utils.PlaybackSpeedUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.VideoLog;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.MediaSource;
import tv.danmaku.ijk.media.player.misc.ExoTrackInfo;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import xyz.abelardo.R;

public class LivePlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, IMediaPlayer.Listener {
    /**
     * Running 60-second countdown from startTimeout; cancelTimeout stops it and sets it to null.
     */
    public CountDownTimer timeoutTimer;
    /**
     * Set by onListen and cleared by onCancel; senders copy it to a local and null-check it before
     * each emit.
     */
    public EventChannel.EventSink eventSink;
    /**
     * Starts muted; applied as volume in initLivePlayer and setPlayerMute, and stats events are
     * only sent while unmuted.
     */
    public boolean muted = true;
    /**
     * The URL as passed to initLivePlayer, before any turbo resolution, so releaseStream and
     * uploadStats get the same string; releasePlayer sets it to null.
     */
    public String currentUrl;
    /**
     * 701 while buffering, 702 once it ends; bufferingReporter emits whatever value it holds when
     * it runs.
     */
    public int bufferingState;
    /**
     * Posted 500 ms after buffering starts and removed when it ends, so buffering shorter than
     * half a second never emits 701.
     */
    public final Runnable bufferingReporter = new Runnable() {
        @Override
        public void run() {
            if (eventSink != null) {
                eventSink.success(Integer.valueOf(bufferingState));
            }
        }
    };
    /**
     * Uptime timestamp renewed on every initLivePlayer, tying first-frame and playing analytics to
     * one attempt.
     */
    public String sessionId;
    public String channelName;
    public Integer channelId;
    public IjkVideoView playerView;
    public MethodChannel methodChannel;
    public TextureRegistry textureRegistry;

    public final Activity activity;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs 1 s after onError; while retries remain it reopens the current URL, otherwise it emits
     * 10000, the same code as the timeout.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryCount > 0) {
                retryCount--;
                if (playerView != null) {
                    // currentUrl is read as the argument before initLivePlayer's releasePlayer
                    // clears the field, so the same stream is reopened; after closePlayer it is
                    // null and the retry stops early.
                    initLivePlayer(currentUrl);
                }
            }
            else if (eventSink != null) {
                eventSink.success(10000);
            }
        }
    };

    /**
     * Set to 5 by setPlayer and onPrepared, so five errors in a row without a successful prepare
     * exhaust it.
     */
    public int retryCount;
    public boolean initialized = false;
    /**
     * Counts one-second stats ticks; at 300 (about five minutes) a playing report is sent and the
     * count restarts.
     */
    public int statsTicks = 0;
    /**
     * Texture from the latest setPlayer, bound to the view on every initLivePlayer, including
     * retries.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Kept so the next setPlayer can release it once the new texture is in use.
     */
    public TextureRegistry.SurfaceTextureEntry playerTextureEntry;

    public LivePlayerPlugin(Activity activity) {
        this.activity = activity;
    } 

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) { 
        textureRegistry = binding.getTextureRegistry();
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "Player");
        methodChannel.setMethodCallHandler(this);

        // Only one listener is tracked; a new onListen replaces the sink and onCancel drops it.
        EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "com.syvenor/player");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the method handler is cleared; the event channel registration and player are left
        // as they are.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Returns the id of a fresh texture entry that is not stored; playback renders into the
        // texture made by setPlayer.
        if(call.method.equals("createPlayer")) {
            TextureRegistry.SurfaceTextureEntry surfaceTextureEntry = textureRegistry.createSurfaceTexture();
            initialized = false;

            if (playerView == null) {
                // The view is created once and reused across setPlayer and closePlayer; it is kept
                // out of focus handling.
                playerView = new IjkVideoView(activity);
                playerView.setFocusable(false);
                playerView.setFocusableInTouchMode(false);
            }

            result.success(surfaceTextureEntry.id());
        }
        else if(call.method.equals("setPlayer")) {
            if (playerView == null) {
                playerView = new IjkVideoView(activity);
                playerView.setFocusable(false);
                playerView.setFocusableInTouchMode(false);
            }

            String url = (String)call.argument("url");
            this.channelId = (Integer)call.argument("channelId");
            this.channelName = (String)call.argument("channelName");
            // Boolean.TRUE.equals treats a missing or null mute argument as unmuted.
            this.muted = Boolean.TRUE.equals(call.argument("mute"));

            TextureRegistry.SurfaceTextureEntry surfaceTextureEntry = textureRegistry.createSurfaceTexture();
            surfaceTexture = surfaceTextureEntry.surfaceTexture();
            // A new channel gets a fresh retry budget before the player is rebuilt.
            retryCount = 5;
            initLivePlayer(url);
            // 新播放器已改用新纹理，释放上一次 setPlayer 的纹理
            if (playerTextureEntry != null) playerTextureEntry.release();
            playerTextureEntry = surfaceTextureEntry;
            result.success(surfaceTextureEntry.id());
        }
        else if(call.method.equals("setPlayerMute")) {
            this.muted = Boolean.TRUE.equals(call.argument("mute"));
            // Volume 0,0 silences both channels and 1,1 restores full volume; the flag also
            // decides whether stats events are sent.
            if (this.muted)
                playerView.setVolume(0, 0);
            else
                playerView.setVolume(1, 1);
            result.success(null);
        }
        else if (call.method.equals("setPlayerSeekTo")) {
            Integer seekTo = (Integer)call.argument("seek_to");
            if(seekTo != null) playerView.seekTo(seekTo);
            result.success(null);
        }
        else if(call.method.equals("pausePlayer")) {
            if(playerView != null) playerView.pause();
            // Pausing stops stats and the timeout so a paused stream does not report or emit
            // 10000; resumePlayer restarts neither.
            cancelStatsTimer();
            cancelTimeout();
            result.success(null);
        }
        else if(call.method.equals("resumePlayer")) {
            if(playerView != null) playerView.start();
            result.success(null);
        }
        else if (call.method.equals("closePlayer")) {
            // The view object survives closePlayer; only its stream and player are released, and
            // the next setPlayer reuses it.
            releasePlayer();
            cancelStatsTimer();
            cancelTimeout();
            result.success(null);
        }
        else if(call.method.equals("getVideoTrack")) {
            if(playerView == null) {
                result.success("[]");
                return;
            }
            // Returns a JSON array of track-type 2 entries, or "[]" when there is no view or no
            // track list.
            List<ITrackInfo> tmpInfos = new ArrayList<>();
            List<ITrackInfo> iTrackInfoList = playerView.getTrackInfo();
            if (iTrackInfoList != null && !iTrackInfoList.isEmpty()) {
                for (ITrackInfo iTrackinfo: iTrackInfoList) {
                    // 2: 视频轨道
                    if(iTrackinfo.getTrackType() == 2) {
                        tmpInfos.add(iTrackinfo);
                    }
                }
                // 添加自动选项 -100
                if(tmpInfos.size() > 1) {
                    // With three video tracks the result has four entries, the -100 auto entry
                    // first, so every real track index shifts up by one.
                    tmpInfos.add(0, new ExoTrackInfo(2, -100, -100, activity.getString(R.string.auto)));
                }
            }
            Gson gson = new Gson();
            result.success(gson.toJson(tmpInfos));
        }
        else if (call.method.equals("getAudioTrack")) {
            if(playerView == null) {
                result.success("[]");
                return;
            }

            List<ITrackInfo> tmpInfos = new ArrayList<>();
            List<ITrackInfo> iTrackInfoList = playerView.getTrackInfo();
            if (iTrackInfoList != null && !iTrackInfoList.isEmpty()) {
                for (ITrackInfo iTrackinfo: iTrackInfoList) {
                    // 1: 音频轨道
                    if(iTrackinfo.getTrackType() == 1) {
                        // Audio entries are rebuilt with a localized language name in place of the
                        // raw language.
                        String name = LanguageUtils.getInstance().getSubtitleName(iTrackinfo.getLanguage());
                        tmpInfos.add(new ExoTrackInfo(iTrackinfo.getTrackType(), iTrackinfo.getIndex(), iTrackinfo.getGroupIndex(), name));
                    }
                }
            }
            Gson gson = new Gson();
            result.success(gson.toJson(tmpInfos));
        }
        else if(call.method.equals("getSelectVideoTrack")) {
            // A stored -100 means auto, which sits at list index 0; otherwise the selected track
            // index is mapped into the getVideoTrack list.
            Integer bitrateId = PrefsManager.getInstance().getInt("sp_live_bitrate", -100);
            if(bitrateId == -100) result.success(0);   // 自动选项位于索引 0
            else {
                int videoTrackCount = 0;
                List<ITrackInfo> iTrackInfoList = playerView.getTrackInfo();
                if (iTrackInfoList != null) {
                    for (ITrackInfo iTrackinfo: iTrackInfoList) {
                        if(iTrackinfo.getTrackType() == 2) videoTrackCount++;
                    }
                }
                // 多于一条视频轨道时才有自动选项，此时跳过索引 0
                result.success(playerView.getSelectedTrack(2) + (videoTrackCount > 1 ? 1 : 0));
            }
        }
        else if(call.method.equals("getSelectAudioTrack")) {
            // Returned as JSON with keys groupIndex and trackIndex, the same pair selectAudioTrack
            // takes.
            int groupIndex = playerView.getSelectedGroupTrack(1);
            int trackIndex = playerView.getSelectedTrack(1);
            Map<String, Integer> audio = new HashMap<>();
            audio.put("groupIndex", groupIndex);
            audio.put("trackIndex", trackIndex);
            Gson gson = new Gson();
            result.success(gson.toJson(audio));
        }
        else if(call.method.equals("selectVideoTrack")) {
            Integer groupIndex = (Integer)call.argument("groupIndex");
            Integer trackIndex = (Integer)call.argument("trackIndex");
            // Missing indices make the call a no-op that still succeeds.
            if(groupIndex == null || trackIndex == null) {
                result.success(null);
                return;
            }
            playerView.selectGroupTrack(2, groupIndex, trackIndex);
            result.success(null);
        }
        else if(call.method.equals("selectAudioTrack")) {
            Integer groupIndex = (Integer)call.argument("groupIndex");
            Integer trackIndex = (Integer)call.argument("trackIndex");
            if(groupIndex == null || trackIndex == null) {
                result.success(null);
                return;
            }
            playerView.selectGroupTrack(1, groupIndex, trackIndex);
            result.success(null);
        }
        else if(call.method.equals("setVideoRatio")) {
            Integer ratio = (Integer)call.argument("ratio");
            if(ratio == null) {
                result.success(null);
                return;
            }
            // The ratio is persisted so getVideoRatio and every later initLivePlayer apply it
            // again.
            PrefsManager.getInstance().putInt("sp_live_video_ratio", ratio);
            playerView.setResizeMode(ratio);
            result.success(null);
        }
        else if(call.method.equals("getVideoRatio")) {
            Integer ratio = PrefsManager.getInstance().getInt("sp_live_video_ratio",0);
            result.success(ratio);
        }
        else if(call.method.equals("getVideoSize")) {
            Map<String, Integer> videoSize = new HashMap<>();
            // Without a view the size is reported as 0 by 0.
            if(playerView != null) {
                videoSize.put("width", playerView.getVideoWidth());
                videoSize.put("height", playerView.getVideoHeight());
            }
            else {
                videoSize.put("width", 0);
                videoSize.put("height", 0);
            }
            Gson gson = new Gson();
            result.success(gson.toJson(videoSize));
        }
        else result.notImplemented();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // A prepared stream restores the full retry budget, so later errors get five attempts
        // again.
        this.retryCount = 5;
        EventChannel.EventSink sink = this.eventSink;
        // The timeout is only cancelled here when a listener is attached.
        if(sink != null) {
            sink.success(playerView.getPlaybackState());
            cancelTimeout();
        }
        // First-frame analytics carry the session id set by the initLivePlayer that opened this
        // stream.
        String timeStamp = DeviceInfo.getUptimeTimestamp();
        AnalyticsEvents.reportLiveFirstFrame(this.channelId, this.channelName, this.sessionId, timeStamp);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // no implementation
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        IMediaPlayer.Listener.super.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        IMediaPlayer.Listener.super.onTimedText(mp, text);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
      VideoLog.error("live play onError: " + what + ", extra: " + extra);
      // Removing before posting collapses bursts of errors into one retry 1 s after the last;
      // returning false reports the error as unhandled.
      synchronized (this) {
        retryHandler.removeCallbacks(retryRunnable);
        retryHandler.postDelayed(retryRunnable, 1000L);
      }
      return false;
    }

    @Override
    public void onInfo(IMediaPlayer mp, int what, int extra) {
        // Rendering start cancels the timeout and emits the current playback state.
        if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            cancelTimeout();
            EventChannel.EventSink sink = this.eventSink;
            if(sink != null) sink.success(playerView.getPlaybackState());
        }

        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // The 701 is only emitted if buffering is still going after 500 ms.
            bufferingState = 701;
            mainHandler.postDelayed(bufferingReporter, 500);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == 10008) {
            mainHandler.removeCallbacks(bufferingReporter);
            cancelTimeout();
            bufferingState = 702;
            EventChannel.EventSink sink = this.eventSink;
            if(sink != null) sink.success(702);
        }
    }

    @Override
    public void onAudioTrackSelect(ITrackInfo iTrackInfo) {
        IMediaPlayer.Listener.super.onAudioTrackSelect(iTrackInfo);
        EventChannel.EventSink sink = this.eventSink;
        // Audio track changes are signalled with code 456 and video track changes with 123.
        if(sink != null) sink.success(456);
    }

    @Override
    public void onBitrateChange(int height, long bandwidth, long previousBandwidth) {
        IMediaPlayer.Listener.super.onBitrateChange(height, bandwidth, previousBandwidth);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, long bytes) {
        IMediaPlayer.Listener.super.onBufferingUpdate(iMediaPlayer, bytes);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        IMediaPlayer.Listener.super.onBufferingUpdate(iMediaPlayer, percent);
    }

    @Override
    public void onLog(IMediaPlayer mp, String message) {
        // no implementation
    }

    @Override
    public void onSubtitleTrackSelect(ITrackInfo iTrackInfo) {
        IMediaPlayer.Listener.super.onSubtitleTrackSelect(iTrackInfo);
    }

    @Override
    public void onVideoTrackSelect(ITrackInfo iTrackInfo) {
        IMediaPlayer.Listener.super.onVideoTrackSelect(iTrackInfo);
        EventChannel.EventSink sink = this.eventSink;
        if(sink != null) sink.success(123);
    }

    /**
     * Safe to call when no timer is running; the field is nulled so later calls do nothing.
     */
    public final void cancelTimeout() {
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public final void cancelStatsTimer() {
        if(statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }
    /**
     * Releases the proxy stream for currentUrl, cancels a pending retry, detaches this listener,
     * then stops and releases the player; nothing happens without a view.
     */
    public final void releasePlayer() {
        if (playerView != null) {
            if (currentUrl != null) {
                VideoLog.debug("closePlayer: " + currentUrl);
                ApiProxy.getInstance(this.activity).releaseStream(currentUrl);
            }
            retryHandler.removeCallbacks(retryRunnable);
            playerView.removeListener();
            playerView.stop();
            playerView.release();
            currentUrl = null;
        }
    }

    /**
     * Cancelling timers and releasing the old stream first keeps the previous player's callbacks,
     * stats and timeout from overlapping the new one. A null view or empty URL returns right after
     * that release, leaving playback stopped.
     */
    public final void initLivePlayer(String url) {
        cancelTimeout();
        cancelStatsTimer();
        releasePlayer();

        if (playerView == null) {
            return;
        }

        if(url == null || url.isEmpty()) {
            // 未传入有效的参数，直接退出
            return;
        }

        sessionId = DeviceInfo.getUptimeTimestamp();

        currentUrl = url;
        EventChannel.EventSink sink = this.eventSink;
        // Listeners get the playback state before the new source is set.
        if(sink != null) sink.success(playerView.getPlaybackState());
        startStatsTimer();
        // Binds playback to the texture from the latest setPlayer.
        playerView.setExoPlayer(surfaceTexture);
        playerView.decode(1);

        int ratio = PrefsManager.getInstance().getInt("sp_live_video_ratio", 0);
        playerView.setResizeMode(ratio);

        // Removing before adding keeps this object registered only once across retries.
        playerView.removeListener();
        playerView.addListener(this);

        String playUrl = url;
        if (url.startsWith("turbo://")) {
            playUrl = ApiProxy.getInstance(this.activity).resolveTurboUrl(url);
        }

        VideoLog.debug("initLivePlayer: " + url);
        MediaSource mediaSource = new MediaSource(new HashMap<>(), Uri.parse(playUrl));
        playerView.setMediaSourceLive(mediaSource, 0);

        // Volume is applied after the source is set, from the muted flag of the last setPlayer or
        // setPlayerMute.
        if (this.muted)
          playerView.setVolume(0, 0);
        else
          playerView.setVolume(1, 1);

        // The timeout starts last, so the 60 s cover the whole open attempt.
        startTimeout();
    }

    public final void startTimeout() {
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // Only onFinish matters: after 60 s without a cancel it emits 10000; the 1 s ticks do
        // nothing.
        timeoutTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timeoutTimer.cancel();
                EventChannel.EventSink sink = eventSink;
                if(sink != null) sink.success(10000);
            }
        };
        timeoutTimer.start();
    }

    public Timer statsTimer;
    /**
     * java.util.Timer runs the task on its own thread, immediately and then every 1000 ms; sink
     * calls and buffer stats are posted to the main looper.
     */
    public final void startStatsTimer() {
        cancelStatsTimer();
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                statsTicks++;
                // Playing analytics are sent with the current playback state, or 0 when there is
                // no view.
                if (statsTicks >= 300) {
                    statsTicks = 0;
                    int status = playerView != null ? playerView.getPlaybackState() : 0;
                    AnalyticsEvents.reportLivePlaying(status, channelId, channelName, sessionId);
                }
                // TCP speed goes to Flutter only while a view exists and audio is unmuted.
                if (playerView != null && !muted) {
                    final Map<String, Object> statsData = new HashMap<>();
                    statsData.put("tcpSpeed", PlaybackSpeedUtils.getTcpSpeed());
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> sendEvent(statsData));
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> reportBufferStats());
            }

            public final void sendEvent(final Map<String, Object> statsData) {
                EventChannel.EventSink sink = eventSink;
                if(sink != null) {
                    sink.success(statsData);
                }
            }

            public final void reportBufferStats() {
                // Buffer stats are uploaded only when getPlaybackState returns 3 or 4, as JSON
                // with the buffered position cast to int and the current position, under
                // currentUrl.
                if (playerView != null && (playerView.getPlaybackState() == 3 || playerView.getPlaybackState() == 4)) {
                    Map<String, Object> bufferData = new HashMap<>();
                    bufferData.put("buffer_time", (int)playerView.getBufferedPosition());
                    bufferData.put("current_time", playerView.getCurrentPosition());
                    Gson gson = new Gson();
                    ApiProxy.getInstance(activity).uploadStats(currentUrl, gson.toJson(bufferData));
                }
            }
        }, 0, 1000); 
    }


}
