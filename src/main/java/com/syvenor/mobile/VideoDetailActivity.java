/*
 * Runs the mobile video detail screen. It owns an IjkVideoView, a PlaybackMonitor that drives
 * heartbeat and progress timers, and a VideoController that holds the video info, the episode list
 * and the player settings. Control reaches startPlayback from onSourceReady, onSourceChanged,
 * reloads, retries and episode switches; startPlayback resolves the source and starts the player
 * with this activity as its listener. Player callbacks (onPrepared, onInfo, onCompletion, onError)
 * then update the views, timers and analytics. currentSource, resolvedSource, resumePosition and
 * playSessionId are shared across these paths, and releasePlayer saves history and reports status
 * before the player is stopped.
 */
package com.syvenor.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.library_view.autosize.AutoSizeConfig;
import com.syvenor.library_view.autosize.internal.CustomAdapt;
import com.syvenor.library_view.autosize.utils.ScreenUtils;
import com.syvenor.mobile.view.MobileLogActivity;
import com.syvenor.mobile.view.PlaybackHelper;
import com.syvenor.record.entity.RecordEntity;
import adapter.PlaybackMonitor;
import com.syvenor.ui.player.controller.SubtitleController;
import com.syvenor.utils.AnalyticsEvents;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ConcurrentMapLookup;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.LogUploader;
import com.syvenor.utils.PreVideoLoadUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.VideoLog;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.VideoGestureFrameLayout;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import app.bridge.VideoCloudPlugin;

import databinding.StringRepeater;

import app.download.db.DownloadStore;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import listener.JoinListener;
import listener.PlayerListener;

import event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import playback.ControlCallback;
import callback.PlaybackListener;
import player.PlayerControlListener;
import callback.QualityChangeListener;

import app.playrecord.PlayRecordRepository;

import stream.StreamQuery;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import xyz.abelardo.R;

/**
 * Implements many listener interfaces so one object receives the player, gesture, controller,
 * recorder and subtitle callbacks; the CustomAdapt methods at the end size the layout against a
 * 1080 dp width.
 */
public class VideoDetailActivity extends
        BaseActivity<BaseViewModel, StringRepeater>
        implements PlaybackListener,
        VideoGestureFrameLayout.GestureListener, IMediaPlayer.Listener,
        JoinListener,
        ControlCallback, PlayerControlListener,
        PlayerListener, CustomAdapt, QualityChangeListener
{
    /**
     * Null until the first onSourceReady, which builds a new monitor for each ready source.
     */
    private PlaybackMonitor playbackRecorder;
    private IjkVideoView videoView;
    private VideoController videoController;
    /**
     * Uptime stamp taken at each startPlayback and sent with the heartbeat, first-frame and finish
     * reports, which ties them to the same start.
     */
    private String playSessionId = "";
    /**
     * Start position handed to the player; it comes from onSourceReady, from the episode's play
     * record, or from the current position on a source change.
     */
    private int resumePosition;
    private String currentSource;
    /**
     * What controller.resolveUrl made of currentSource at the last startPlayback; its prefix
     * decides how the file is opened and whether the stream request is cancelled.
     */
    private String resolvedSource;
    private OrientationEventListener orientationListener;
    /**
     * Makes reportPlayStart send the first-frame event once per start; startPlayback resets it,
     * and so does finding a new episode's sources.
     */
    private boolean startReported = false;
    private boolean inMyList = false;
    /**
     * Last orientation the listener acted on, as a Configuration constant; -1 until the first
     * reading, so that reading always counts as a change.
     */
    private int lastOrientation = -1;
    private SubtitleController subtitleController;
    /**
     * Registered in initViews and handed to the controller; its result comes back through
     * onEpisodeSelected.
     */
    private ActivityResultLauncher resultLauncher;
    /**
     * Set only when togglePlayback pauses; onRestart leaves such a playback paused, and
     * resumePlayback clears it.
     */
    private boolean pausedByUser=false;
    /**
     * Play record of the episode being switched to, set on the main thread just before
     * onEpisodeListReady applies and clears it.
     */
    private RecordEntity switchRecord;

    @Override
    public Class getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public StringRepeater createViewBinding() {
        return StringRepeater.inflate(getLayoutInflater());
    }

    @Override
    public void bindListeners() {
        binding.Y.setVideoGestureListener(this);
        // Both play buttons and a gesture tap end in togglePlayback, so they share its state
        // checks.
        binding.d.getBtnPlay().setOnClickListener(this::onPreviewPlayClick);
        binding.e.getBtnPlay().setOnClickListener(this::onMainPlayClick);
        binding.l.setOnClickListener(this::onExtraPlayClick);
        binding.e.getBtnFeed().setOnClickListener(this::onFeedClick);
        binding.c.setOnClickListener(this::onNextClick);
        binding.h.setOnClickListener(this::onAirplayClick);
        binding.m.setOnClickListener(this::onFeedbackClick);
        binding.w.setOnClickListener(this::onFavoriteClick);
        binding.i.setOnClickListener(this::onExitClick);
        binding.z.setOnClickListener(this::onShareClick);
        binding.r.setOnClickListener(this::onDownloadClick);

        binding.W.setOnClickListener(this::onBackClick);
        // A long press opens the log screen instead of closing; returning true consumes the press
        // so no click follows.
        binding.W.setOnLongClickListener(this::onBackLongClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private boolean onBackLongClick(View v) {
        startActivity(new Intent(this, MobileLogActivity.class));
        return true;
    }

    private void onFeedClick(View v) {
        PlaybackHelper.openExtraPlay(this);
    }

    private void onFeedbackClick(View v) {
        Intent intent = new Intent(this, FeedbackPopActivity.class);
        intent.putExtra("id", videoController.videoInfo.getId().toString());
        intent.putExtra("title", videoController.videoInfo.getTitle());
        startActivity(intent);
    }

    private void onDownloadClick(View v) {
        // Status 45 goes straight to DownloadStore with the video id; any other status is left to
        // the controller.
        if (videoController.downloadStatus == 45) {
            DownloadStore.getInstance(this).startDownload(videoController.videoId);
        } else {
            videoController.startDownloadOrPlayback();
        }
    }

    private void onShareClick(View v) {
        ScreenUtils2.shareApp(this);
    }

    private void onExitClick(View v) {
        finish();
    }

    private void onFavoriteClick(View v) {
        // The flag flips after either call and the icon follows the new value; only adding shows a
        // toast.
        if (inMyList) {
            VideoCloudPlugin.getInstance(this).removeMyList(videoController.videoInfo.getId());
        } else {
            DialogHelper.showSuccessToast(this, ConcurrentMapLookup.getValueByKey("add_to_favorite"));
            VideoCloudPlugin.getInstance(this).addMyList(
                videoController.videoInfo.getId(), currentSource,
                videoController.videoInfo.getVideoPic(), videoController.videoInfo.getBackdropPath(),
                videoController.videoInfo.getSourceType(), videoController.videoInfo.getTitle()
            );
        }
        inMyList = !inMyList;
        binding.n.setImageResource(inMyList ? R.mipmap.icon_my_list_remove : R.mipmap.icon_my_list_add);
    }

    private void onEpisodeSelected(ActivityResult result) {
        // Cancelled results and results without data are ignored; a missing extra reaches
        // onVideoSwitch as -1.
        if (result.getResultCode() != RESULT_OK || result.getData() == null) return;
        Intent data = result.getData();
        this.onVideoSwitch(data.getIntExtra("videoId", -1), data.getIntExtra("sourceType", -1));
    }

    private void onAirplayClick(View v) {
        startActivity(new Intent(this, AirplayGuideActivity.class));
    }

    private void onExtraPlayClick(View v) {
        PlaybackHelper.openExtraPlay(this);
    }

    private void onPreviewPlayClick(View v) {
        togglePlayback();
    }

    private void onMainPlayClick(View v) {
        togglePlayback();
    }

    private void onNextClick(View v) {
        videoController.unlockControls();
    }

    @Override
    public void initViews() {
        // registerForActivityResult must run before the activity is started, so it is done here,
        // ahead of initController, which passes the launcher on.
        resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onEpisodeSelected
        );

        // Mirrors binding.b horizontally when the locale string contains "ar".
        if (AppContextHolder.getInstance().getLocale().contains("ar")) {
            binding.b.setScaleX(-1);
        }
        ScreenUtils2.applyViews(new View[]{
            binding.G, binding.W,
            binding.d.getSeekBar(),
            binding.e.getSeekBar()
        });
        // The player area gets the full width and a height of 9/16 of the screen's shorter side,
        // e.g. 1080 x 2340 gives 1080 * 9 / 16 = 607 pixels after truncation; -1 is MATCH_PARENT
        // and gravity 17 is CENTER.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, (int) (Math.min(ScreenUtils2.getScreenWidth(this), ScreenUtils2.getScreenHeight(this)) * 9.0 / 16.0));
        params.gravity=17;
        binding.d0.setLayoutParams(params);
        binding.a0.setLayoutParams(params);
        // Same height for binding.Y, which takes LinearLayout params.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, (int) (Math.min(ScreenUtils2.getScreenWidth(this), ScreenUtils2.getScreenHeight(this)) * 9.0 / 16.0));
        binding.Y.setLayoutParams(params2);
        binding.Y.setVideoView(this, binding.d0);
        binding.Y.setScrollEnable(true);
        videoView = binding.d0;
        // Initial favorite state and download visibility come from intent extras, false when
        // absent.
        inMyList = getIntent().getBooleanExtra("isMyList", false);
        binding.n.setImageResource(inMyList ? R.mipmap.icon_my_list_remove : R.mipmap.icon_my_list_add);
        boolean canDownload = getIntent().getBooleanExtra("canDownload", false);
        binding.s.setVisibility(canDownload ? View.VISIBLE : View.GONE);
        // initController needs resultLauncher, so it runs after the registration above.
        this.initController();
        this.orientationListener = new OrientationEventListener(this) {
            // Re-enables the listener after the 1.5-second pause below, unless onDestroy has
            // already cleared it or the sensor cannot report orientation.
            private void restoreOrientation() {
                if (VideoDetailActivity.this.orientationListener != null &&
                        VideoDetailActivity.this.orientationListener.canDetectOrientation()) {
                    VideoDetailActivity.this.orientationListener.enable();
                }
            }

            private void restoreOrientationAgain() {
                if (VideoDetailActivity.this.orientationListener != null &&
                        VideoDetailActivity.this.orientationListener.canDetectOrientation()) {
                    VideoDetailActivity.this.orientationListener.enable();
                }
            }

            @Override
            public void onOrientationChanged(int rotation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device
                // lies flat.
                if (rotation == -1) return;
                int desiredOrientation;
                // Degrees map to an orientation with dead zones: 0-30, 330-359 and 150-210 count
                // as portrait, 60-120 and 240-300 as landscape, and 31-59, 121-149, 211-239 and
                // 301-329 are ignored. For example 90 gives landscape, 45 returns early and 180
                // gives portrait.
                if (rotation < 330 && rotation > 30) {
                    desiredOrientation = Configuration.ORIENTATION_LANDSCAPE;
                    if ((rotation < 60 || rotation > 120) &&
                            (rotation < 240 || rotation > 300)) {
                        if (rotation < 150 || rotation > 210) {
                            return;
                        } else {
                            desiredOrientation = Configuration.ORIENTATION_PORTRAIT;
                        }
                    }
                } else {
                    desiredOrientation = Configuration.ORIENTATION_PORTRAIT;
                }
                // Only a change from the last acted-on orientation goes further, so small moves
                // inside one zone do nothing.
                if (desiredOrientation == VideoDetailActivity.this.lastOrientation) return;
                VideoDetailActivity.this.lastOrientation = desiredOrientation;
                boolean isLandscape = VideoDetailActivity.this.videoController.isFullScreen;
                if (desiredOrientation != Configuration.ORIENTATION_PORTRAIT) {
                    // Turning to landscape enters fullscreen only if not already there; the
                    // listener is then off for 1.5 seconds, so readings taken during the switch
                    // are dropped.
                    if (isLandscape) return;
                    VideoDetailActivity.this.videoController.toggleFullScreen();
                    VideoDetailActivity.this.orientationListener.disable();
                    new Handler().postDelayed(this::restoreOrientationAgain, 1500L);
                    return;
                }
                // Turning back to portrait leaves fullscreen unless the controls are locked. While
                // locked, lastOrientation still records portrait, so the same turn is not tried
                // again until a landscape reading comes in between.
                if (isLandscape && !VideoDetailActivity.this.videoController.locked) {
                    VideoDetailActivity.this.videoController.toggleFullScreen();
                    VideoDetailActivity.this.orientationListener.disable();
                    new Handler().postDelayed(this::restoreOrientation, 1500L);
                }
            }
        };

        // Tablets never follow the sensor; on phones the listener is enabled only when the sensor
        // can report orientation.
        if (ScreenUtils2.isTablet(this)) {
            orientationListener.disable();
        } else if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    private void initController() {
        videoController = new VideoController();
        // Missing int extras become 0; the search name and the id list may be null.
        videoController.init(
                this,binding,getIntent().getIntExtra("id", 0), getIntent().getIntExtra("lastPlayId", 0),
                getIntent().getIntExtra("sourceType", 0), getIntent().getStringExtra("searchName"),
                getIntent().getStringExtra("videoIds"), resultLauncher
        );
        // The activity receives the controller's player, join and track callbacks.
        videoController.setPlayerListener(this);
        videoController.setJoinListener(this);
        videoController.setTrackSource(this);
        // The background color is set only when the preference is true; otherwise the layout's own
        // background stays.
        if (PrefsManager.getInstance().getBoolean("flutter.subtitleBackground", false)) {
            binding.H.setBackgroundColor(ContextCompat.getColor(this, R.color.subtitle_bg));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop. Because the subscription is sticky, a "2"
        // message posted before registration still finishes the screen once it starts.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        if (message.message.equals("2")) {
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void configureWindow() {
        super.configureWindow();
        // The 1080 x 1920 dp design size matches getSizeInDp and isBaseOnWidth at the end of the
        // class. requestWindowFeature only works before content is set, so this hook must run
        // before the layout is installed.
        AutoSizeConfig.getInstance().setDesignWidthInDp(1080).setDesignHeightInDp(1920);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AnalyticsReporter.logScreenView("MobilePlayActivity");
        ScreenUtils2.setupWindow(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (videoView == null) return;
        // A playing player, or one in state 4, is only paused so it can resume in onRestart; any
        // other state is released and its pending stream request is cancelled.
        if (videoView.getPlaybackState() == 4 || videoView.isPlaying()) {
            pausePlayback();
        } else {
            videoView.release();
            ApiProxy.getInstance(this).cancelRequest(videoController.streamKey);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is disabled and cleared first, so a delayed restore it posted finds null
        // and does nothing.
        orientationListener.disable();
        orientationListener = null;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DownloadStore.getInstance(this).release();
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Called on destroy and when switching to another video. History is saved and status is
     * reported while the player still holds its position and state; the listener is removed so
     * stop and release send no callbacks here; the stream request is cancelled last.
     */
    private void releasePlayer() {
        saveWatchHistory();
        if (videoView != null) {
            videoView.removeListener();
        }
        PlaybackMonitor recorder = playbackRecorder;
        if (recorder != null) {
            recorder.stopAll();
        }
        reportPlaybackStatusAsync();
        if (videoView != null) {
            videoView.stop();
            videoView.release();
        }
        // Sources starting with /storage or /data are treated as local and have no request to
        // cancel.
        if (videoController.streamKey != null &&
                !resolvedSource.startsWith("/storage") && !currentSource.startsWith("/data")) {
            ApiProxy.getInstance(this).cancelRequest(videoController.streamKey);
        }
        SubtitleController ctrl = subtitleController;
        if (ctrl != null) {
            ctrl.release();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Recomputes the global AutoSize density for this activity on return.
        AutoSize.autoConvertDensityOfGlobal(this);
        // A player reading state 0 is started again from resumePosition; one reading state 4
        // resumes unless pausedByUser is set.
        if (videoView.getPlaybackState() == 0) {
            startPlayback();
        }
        if (videoView.getPlaybackState() == 4 && !pausedByUser) {
            resumePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int[] screenDims = ScreenUtils.getScreenSize(this);
        // While fullscreen, the two values from getScreenSize are stored swapped, so AutoSize
        // matches the rotated layout.
        if (videoController != null && videoController.isFullScreen) {
            AutoSizeConfig.getInstance().setScreenWidth(screenDims[1]);
            AutoSizeConfig.getInstance().setScreenHeight(screenDims[0]);
        } else {
            AutoSizeConfig.getInstance().setScreenWidth(screenDims[0]);
            AutoSizeConfig.getInstance().setScreenHeight(screenDims[1]);
        }
    }

    private void initAnalytics() {
        // Runs one second after a player error whose extra is not -666: it restarts PlaybackHelper
        // with this activity as context and listener, then uploads all logs.
        PlaybackHelper.initPlayback(this, this);
        LogUploader.getInstance().uploadAllLogs();
    }

    /**
     * Single entry for starting the player. It releases the current player and sets resize mode,
     * player type and decoding, then opens the resolved source at resumePosition with the
     * preferred audio language. A new playSessionId begins here, and the recorder's progress timer
     * gives way to the heartbeat.
     */
    private void startPlayback() {
        // Skipped once the activity is finishing, since retries and delayed callbacks can arrive
        // after that.
        if (isFinishing() || isDestroyed()) return;
        binding.H.setVisibility(View.GONE);
        startReported = false;
        binding.B.setVisibility(View.VISIBLE);
        // Resize mode comes from the saved preference, 0 when unset.
        int ratio = PrefsManager.getInstance().getInt("sp_vod_video_ratio", 0);
        videoView.setResizeMode(ratio);
        videoView.release();
        videoView.setPlayer(1);
        videoView.decode(videoController.hardwareDecode);
        resolvedSource = videoController.resolveUrl(currentSource);
        // A /data path is opened as a File together with the proxy URL; anything else goes in as a
        // string.
        if (resolvedSource.startsWith("/data")) {
            String proxyUrl = ApiProxy.getInstance(this).getProxyUrl();
            File videoFile = new File(resolvedSource);
            videoView.setMediaSourceStart(videoFile, proxyUrl, resumePosition, CommonUtils.getAudioLanguage());
        } else {
            videoView.setMediaSourceStart(resolvedSource, resumePosition, CommonUtils.getAudioLanguage());
        }
        videoView.addListener(this);
        playSessionId = DeviceInfo.getUptimeTimestamp();
        PlaybackMonitor recorder = playbackRecorder;
        if (recorder != null) {
            recorder.cancelProgressTimer();
            recorder.startHeartbeat();
        }
    }

    @Override
    public void onHeartbeat() {
        // The checks keep the report from running before the controller has video info; the report
        // runs on a new thread.
        if (videoView == null || videoController == null || videoController.videoInfo == null) return;

        new Thread(this::reportPlaybackState).start();
    }

    @Override
    public void onSubtitleProgress(String progress, int percent) {
        // runOnUiThread makes sure the views are touched on the main thread.
        runOnUiThread(() -> updateSubtitleProgress(percent, progress));
    }

    private void updateSubtitleProgress(int percent, String label) {
        // Below 100 the label loses "(AI)" and gets the percent appended, e.g. "English(AI)" at 40
        // becomes "English 40%"; at 100 or more the view is hidden.
        if (percent < 100) {
            binding.e.getSubtitleProgressView().setVisibility(View.VISIBLE);
            binding.e.getSubtitleProgressView().setText(label.replace("(AI)", "") + " " + percent + "%");
        } else {
            binding.e.getSubtitleProgressView().setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the heartbeat thread and reads the player and controller from there.
     */
    private void reportPlaybackState() {
        int state = videoView.getPlaybackState();
        int id = videoController.videoInfo.getId();
        String imdb = videoController.videoInfo.getImdbId();
        VideoController vc = videoController;
        AnalyticsEvents.reportVodPlaying(state, id, imdb, vc.episodeIndex, vc.episodes, playSessionId);
    }

    @Override
    public void onPlayerReload() {
        startPlayback();
    }

    @Override
    public void onSubtitleReload() {
        // Sets up the subtitle controller for the current video id and cache path, attaches it to
        // binding.H and binding.V, and hands it to the video controller.
        subtitleController = SubtitleController.getInstance();
        subtitleController.initWithOptions(this, videoController.videoId, true, buildCachePath());
        subtitleController.attachViews(this, binding.H, binding.V);
        subtitleController.setListener(this);
        videoController.setSubtitleController(subtitleController);
    }

    @Override
    public void onPlayerRetry(int retryCount) {
        if (videoView != null) {
            videoView.stop();
            videoView.release();
            startPlayback();
        }
    }

    @Override
    public void onResumeRequested() {
        resumePlayback();
    }

    private void resumePlayback() {
        if (videoView == null) return;
        videoView.start();
        // Any resume clears the user-pause flag, so onRestart may resume again later.
        pausedByUser = false;
        videoController.setPlayIcon(true);
        videoController.scheduleHideControls();
    }

    @Override
    public void onPauseRequested() {
        pausePlayback();
    }

    private void pausePlayback() {
        // Does nothing unless the player is playing, so a repeated pause leaves the icon and the
        // hide timer as they are.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoController.setPlayIcon(false);
            videoController.cancelHideControls();
        }
    }

    private void togglePlayback() {
        // States up to 2 ignore taps and play buttons. A tap while playing calls resumeControls
        // and marks the pause as the user's; otherwise playback resumes.
        if (videoView.getPlaybackState() <= 2) return;
        if (videoView.isPlaying()) {
            videoController.resumeControls();
            pausedByUser = true;
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public void onSourceChanged(String newSource) {
        // Keeps the current position, so the new source starts where the old one stopped.
        currentSource = newSource;
        resumePosition = videoView.getCurrentPosition();
        startPlayback();
    }

    @Override
    public void onVideoSwitch(int videoId, int sourceType) {
        // For another title, releasePlayer saves and reports the current one; then the controller
        // is initialized again with last-play id -1 and no search name or id list.
        releasePlayer();
        videoController.init(this, binding, videoId, -1, sourceType, null, null, resultLauncher);
    }

    @Override
    public void onEpisodeClick(int episodeItemId) {
        switchEpisode(episodeItemId);
    }

    @Override
    public void onSourceReady(int resumePos, String source) {
        resumePosition = resumePos;
        currentSource = source;
        // A new monitor is built for each ready source, with this activity as its listener.
        playbackRecorder = new PlaybackMonitor(this, videoView, source);
        playbackRecorder.setListener(this);
        startPlayback();
    }

    @Override
    public void onStorageTick(String updatedSource) {
    }

    private void switchEpisode(int videoId) {
        // The id is looked up in the shown list first; -1 means it belongs to another season.
        // Picking the current episode only returns.
        List<SeriesBean> episodes = videoController.episodes;
        int targetIndex = StreamQuery.of(episodes)
                .map(SeriesBean::getVideoId).toList().indexOf(videoId);
        if (videoId == videoController.videoId) return;
        // The status of the episode being left is reported here; the lookup then runs on a worker
        // thread, since it fetches lists and sources.
        reportPlaybackStatusAsync();
        new Thread(() -> resolveEpisodeSource(videoId, targetIndex, episodes)).start();
    }

    private void resolveEpisodeSource(int videoId, int index, List<SeriesBean> shown) {
        // An episode of another season (picked in EpisodesActivity) comes with its season's list.
        List<SeriesBean> episodes = index >= 0 ? shown
                : CommonUtils.loadSeriesWithProgress(videoController.videoInfo.getId(), videoId, null);
        // A list that cannot be loaded ends with the no-source toast on the main thread.
        if (episodes == null) {
            runOnUiThread(this::showNoSourceToast);
            return;
        }
        // The index is looked up again because episodes may now be another season's list.
        int targetIndex = StreamQuery.of(episodes).map(SeriesBean::getVideoId).toList().indexOf(videoId);
        List sources = CommonUtils.fetchVideoSources(
                videoController.videoInfo.getId(), videoId);
        // The sources are handed to the track manager even when they are empty or null.
        videoController.trackManager.setSources(sources);
        if (sources != null && !sources.isEmpty()) {
            startReported = false;
            videoController.episodeIndex = targetIndex;
            // The play record is found by video id and the selectRoles preference; without a
            // record, playback starts at 0.
            String roles = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            RecordEntity record = PlayRecordRepository.getInstance(this).findRecord(videoId, roles);

            resumePosition = 0;
            if (record != null) {
                resumePosition = record.getPlayTime();
            }

            // currentSource and resumePosition are set here, on the worker thread, before
            // onEpisodeListReady calls startPlayback.
            currentSource = CommonUtils.selectBitrateSource(sources);
            runOnUiThread(() -> {
                switchRecord = record;
                onEpisodeListReady(episodes, videoId);
            });
        } else {
            runOnUiThread(this::showNoSourceToast);
        }
    }

    private void showNoSourceToast() {
        Toast.makeText(this.getApplicationContext(),
                R.string.no_video_source, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the main thread once the new episode's sources are known.
     */
    private void onEpisodeListReady(List<SeriesBean> episodes, int videoId) {
        videoController.hideControls();
        // History is saved before videoId changes, so the position is stored for the episode being
        // left.
        saveWatchHistory();
        // The hardware decoding and subtitle delay from the new episode's record take effect
        // before startPlayback.
        if (switchRecord != null) {
            videoController.hardwareDecode = switchRecord.getHardwareDecode();
            videoController.subtitleDelay = switchRecord.getSubtitleDelay();
            switchRecord = null;
        }
        // Only a different list (another season) is copied into the controller's list; clearing
        // the same list object would empty it before addAll.
        if (episodes != videoController.episodes) {
            videoController.episodes.clear();
            videoController.episodes.addAll(episodes);
        }
        videoView.stop();
        videoView.release();
        if (videoController.streamKey != null &&
                !resolvedSource.startsWith("/storage") && !currentSource.startsWith("/data")) {
            ApiProxy.getInstance(this).cancelRequest(videoController.streamKey);
        }
        // Heartbeat and progress timers stop here; startPlayback starts the heartbeat again.
        playbackRecorder.stopAll();

        // The cover is taken from the new episode only when the index lies within the list.
        if (videoController.episodeIndex < episodes.size() && videoController.episodeIndex >= 0) {
            videoController.backdropPath = episodes.get(videoController.episodeIndex).getCover();
        }
        videoController.videoId = videoId;
        videoController.showSeason(episodes.get(videoController.episodeIndex).getSeason_number());

        // When the episode has no cover, the wide backdrop (or the plain backdrop) is shown instead
        String backdrop = videoController.backdropPath;
        if (backdrop == null || backdrop.isEmpty()) {
            backdrop = videoController.videoInfo.getWideBackdropPath();
            if (backdrop == null || backdrop.isEmpty()) {
                backdrop = videoController.videoInfo.getBackdropPath();
            }
        }
        videoController.loadArtworkAsync(backdrop);
        // The old subtitle controller is released and a new one is set up for the new video id;
        // buildCachePath reads episodeIndex, which is already updated.
        subtitleController.release();
        subtitleController = SubtitleController.getInstance();
        subtitleController.initWithOptions(this, videoController.videoId, true, buildCachePath());
        subtitleController.attachViews(this, binding.H, binding.V);
        subtitleController.setListener(this);
        videoController.setSubtitleController(subtitleController);
        startPlayback();
    }

    /**
     * Source type 2 uses files/video/<title>; any other type adds a per-episode name, e.g. title
     * "Show" at season 1, episode 2 gives files/video/Show/ShowS1E2. episodeIndex must point into
     * the episode list.
     */
    private String buildCachePath() {
        String fileName;
        if (videoController.videoInfo.getSourceType() == 2) {
            fileName = videoController.videoInfo.getTitle();
            return getFilesDir().getAbsolutePath() + "/video/" + fileName;
        } else {
            SeriesBean episode = (SeriesBean) videoController.episodes.get(videoController.episodeIndex);
            fileName = videoController.videoInfo.getTitle() + "S" + episode.getSeason_number() + "E" + episode.getEpisode_number();
            return getFilesDir().getAbsolutePath() + "/video/" + videoController.videoInfo.getTitle() + File.separator + fileName;
        }
    }

    /**
     * Returns early for a negative position that differs from the duration, and when the
     * controller or its video info is missing. For content type 3 the title gets the current
     * episode's season and episode, e.g. "Show_1_2", and both numbers are stored; otherwise they
     * stay -1. Content type 2 stores 0 in place of the video info id.
     */
    private void saveWatchHistory() {
        int position = videoView.getCurrentPosition();
        if (position != videoView.getDuration() && position < 0) return;
        if (videoController == null) return;
        VideoInfoBean info = videoController.videoInfo;
        if (info == null) return;
        String title = info.getTitle();
        int season = -1;
        int episode = -1;
        if (videoController.contentType == 3) {
            List<SeriesBean> episodes = videoController.episodes;
            if (episodes == null || episodes.isEmpty()) return;
            // The current episode is matched by videoController.videoId, not by episodeIndex.
            SeriesBean current = StreamQuery.of(episodes)
                    .filter(this::isCurrentEpisode)
                    .findFirst().orElse(null);
            if (current != null) {
                title += "_" + current.getSeason_number() + "_" + current.getEpisode_number();
                season = current.getSeason_number();
                episode = current.getEpisode_number();
            }
        }
        VideoCloudPlugin.getInstance(this).saveRecord(
                title, videoController.videoId, videoController.contentType == 2 ? 0 : info.getId(),
                videoView.getCurrentPosition(), videoView.getDuration(), videoController.backdropPath,
                info.getSourceType(), info.getImdbId(), videoController.subtitleDelay,
                season, episode, videoController.hardwareDecode
        );
    }

    private boolean isCurrentEpisode(SeriesBean bean) {
        return bean.getVideoId() == videoController.videoId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // binding.H is hidden during the change and shown again 500 ms later, when AutoSize is
        // updated.
        binding.H.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> updateAutoSize(newConfig), 500L);
        super.onConfigurationChanged(newConfig);
    }

    private void updateAutoSize(Configuration newConfig) {
        binding.H.setVisibility(View.VISIBLE);
        int[] dims = ScreenUtils.getScreenSize(this);
        // Orientation 1 is ORIENTATION_PORTRAIT, where the two values keep their order; otherwise
        // they are swapped.
        if (newConfig.orientation == 1) {
            AutoSizeConfig.getInstance().setScreenWidth(dims[0]);
            AutoSizeConfig.getInstance().setScreenHeight(dims[1]);
        } else {
            AutoSizeConfig.getInstance().setScreenWidth(dims[1]);
            AutoSizeConfig.getInstance().setScreenHeight(dims[0]);
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPiP, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPiP, newConfig);
        int visibility = isInPiP ? View.GONE : View.VISIBLE;
        if (isInPiP) {
            // In picture-in-picture the video view and binding.H wrap their content and the
            // controls are hidden; outside it the video view fills its parent and binding.H fills
            // the width. binding.A and binding.v are hidden or shown to match.
            videoView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            binding.H.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            videoController.hideControls();
        } else {
            videoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            binding.H.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        }
        binding.A.setVisibility(visibility);
        binding.v.setVisibility(visibility);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onGestureTap(MotionEvent event) {
        togglePlayback();
    }

    @Override
    public void onGestureEvent(MotionEvent event) {
        videoController.toggleControls();
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        // Errors that arrive once the activity is finishing are left unhandled by returning false.
        if (isFinishing() || isDestroyed()) return false;
        VideoLog.error("onError: what=" + what + ", extra=" + extra);
        // Extra -666 resets the preloaded decode type to 0 and restarts playback; any other error
        // schedules initAnalytics after one second. Both paths return true, which marks the error
        // as handled.
        if (extra == -666) {
            PreVideoLoadUtils.getInstance().decodeType = 0;
            videoView.stop();
            videoView.release();
            runOnUiThread(this::startPlayback);
            return true;
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::initAnalytics, 1000L);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes, in order, the speed popup, the track popup, the lock and then fullscreen,
        // and only after that finishes; each press undoes one level and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (videoController.speedPopupOpen) {
                videoController.toggleSpeedPopup();
                return true;
            }
            if (videoController.trackPopupOpen) {
                videoController.toggleTrackPopup();
                return true;
            }
            if (videoController.locked) {
                videoController.toggleControls();
                return true;
            }
            if (videoController.isFullScreen) {
                videoController.toggleFullScreen();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLog(IMediaPlayer player, String msg) {
        if (msg == null) return;
        // Log lines are trimmed, stripped of "kang " and newlines, and stored under the tag
        // ijkPlayer.
        AppLogUtils.getInstance().log("ijkPlayer", msg.trim().replace("kang ", "").replace("\n", ""));
    }

    @Override
    public void onSourceSelected(String source) {
        if (playbackRecorder != null) {
            PlaybackMonitor recorder = playbackRecorder;
            // Timers stop; the downloaded file is tracked as a local file from now on.
            recorder.stopAll();
            recorder.setVideoPath(source);
        }
    }

    /**
     * Built on the constructing thread's looper, which for an activity is the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Posted 500 ms after buffering starts and removed when it ends, so it runs only for longer
     * stalls: it shows binding.B, hides binding.H and cancels the progress timer.
     */
    private final Runnable bufferTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            binding.B.setVisibility(View.VISIBLE);
            binding.H.setVisibility(View.GONE);
            playbackRecorder.cancelProgressTimer();
        }
    };

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onRefreshSubtitleRequested() {
        // The delay is multiplied by 1000 before it is subtracted from the player position, e.g.
        // 1.5 at 60000 seeks subtitles to 58500; a null delay counts as 0.
        int offset = videoController.subtitleDelay == null ? 0 : (int) (videoController.subtitleDelay * 1000);
        subtitleController.seekSubtitle(videoView.getCurrentPosition() - offset);
    }

    @Override
    public void onProgressTick() {
        // The same seek runs on every progress tick, so subtitles follow the player.
        int offset = videoController.subtitleDelay == null ? 0 : (int) (videoController.subtitleDelay * 1000);
        subtitleController.seekSubtitle(videoView.getCurrentPosition() - offset);
    }

    @Override
    public void onInfo(IMediaPlayer player, int what, int extra) {
        // 701: buffering started; 702 / 10008: buffering ended or rendering resumed; 3: first frame rendered
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // A buffering pause that ends within 500 ms never runs the runnable.
            handler.postDelayed(bufferTimeoutRunnable, 500);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END
                   || what == 10008) {
            handler.removeCallbacks(bufferTimeoutRunnable);
            binding.B.setVisibility(View.GONE);
            // Progress reporting restarts under the current stream key once buffering ends.
            playbackRecorder.startProgressReport(videoController.streamKey);
            binding.H.setVisibility(View.VISIBLE);
        } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            binding.H.setVisibility(View.VISIBLE);
            reportPlayStart();
        }
    }

    private void reportPlayStart() {
        // Guarded by startReported, so a first frame seen again after buffering or a seek does not
        // send a second event.
        if (!startReported) {
            String uptime = DeviceInfo.getUptimeTimestamp();
            Integer id = videoController.videoInfo.getId();
            String imdb = videoController.videoInfo.getImdbId();
            int episodeIndex = videoController.episodeIndex;
            String size = ScreenUtils2.formatSize(videoView.getTotalByte());
            AnalyticsEvents.reportFirstScreen(
                id, imdb, playSessionId, uptime, episodeIndex, size, videoController.episodes
            );
            startReported = true;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // Preparation ends the loading state and restarts the recorder's timers from scratch. The
        // text size update goes on the view's message queue, after the current layout pass.
        binding.B.setVisibility(View.GONE);
        videoController.pauseControls();
        videoController.setPlayIcon(true);
        videoView.post(() -> updateSubtitleTextSize());
        binding.H.setVisibility(View.VISIBLE);
        playbackRecorder.stopAll();
        playbackRecorder.startHeartbeat();
        // The recorder reports progress under the stream key of the prepared source.
        playbackRecorder.startProgressReport(videoController.streamKey);
        videoController.trackHelper.refreshTracks();
    }

    private void updateSubtitleTextSize() {
        // Text size is the video view's shorter side times getSubtitleSize(), passed through toSp;
        // e.g. 1080 pixels at 0.04 gives 43.2 before conversion.
        binding.H.setTextSize(ScreenUtils2.toSp((float) Math.min(videoView.getHeight(), videoView.getWidth()) * videoController.getSubtitleSize()));
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        binding.H.setStop();
        // On completion binding.H is stopped and the controller is asked to play the next episode.
        videoController.playNextEpisode();
    }

    private void reportPlaybackStatusAsync() {
        // The player is read on the calling thread, before it is stopped; only the report runs on a
        // worker thread.
        if (videoView == null || videoController == null || videoController.videoInfo == null) return;
        int state = videoView.getPlaybackState();
        int id = videoController.videoInfo.getId();
        String imdb = videoController.videoInfo.getImdbId();
        String size = ScreenUtils2.formatSize(videoView.getTotalByte());
        int episodeIndex = videoController.episodeIndex;
        List<SeriesBean> episodes = videoController.episodes;
        String sessionId = playSessionId;
        new Thread(() -> AnalyticsEvents.reportPlayFinish(state, id, imdb, episodeIndex, episodes, size, sessionId)).start();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
        IMediaPlayer.Listener.super.onBufferingUpdate(player, percent);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, long bytes) {
        IMediaPlayer.Listener.super.onBufferingUpdate(player, bytes);
    }

    @Override
    public void onTimedText(IMediaPlayer player, IjkTimedText text) {
        IMediaPlayer.Listener.super.onTimedText(player, text);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int pixelWidthHeightRatioNum, int pixelWidthHeightRatioDen) {
        IMediaPlayer.Listener.super.onVideoSizeChanged(player, width, height, pixelWidthHeightRatioNum, pixelWidthHeightRatioDen);
    }

    @Override
    public void onAudioTrackSelect(ITrackInfo info) {
        IMediaPlayer.Listener.super.onAudioTrackSelect(info);
    }

    @Override
    public void onSubtitleTrackSelect(ITrackInfo info) {
        IMediaPlayer.Listener.super.onSubtitleTrackSelect(info);
    }

    @Override
    public void onVideoTrackSelect(ITrackInfo info) {
        IMediaPlayer.Listener.super.onVideoTrackSelect(info);
    }

    @Override
    public void onBitrateChange(int currentHeight, long currentBandwidth, long previousBandwidth) {
        IMediaPlayer.Listener.super.onBitrateChange(currentHeight, currentBandwidth, previousBandwidth);
    }

    @Override
    public boolean isBaseOnWidth() {
        // AutoSize adapts this screen by width against 1080 dp, the same design width set in
        // configureWindow.
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 1080.f;
    }
}
