/*
 * Runs video playback for one episode at a time. It reads the play id, URL, resume position and
 * episode and series ids from the launching Intent, then attaches either a matching preloaded
 * IjkVideoView or a new one, and builds the control panel, subtitle, audio-track and
 * playback-monitor helpers around that view. startPlaybackAtSeek either asks the user about
 * resuming or calls setVideoView straight away, and onPrepared or setVideoView then calls
 * startPlayback. Player, helper, gesture and key callbacks all share the mutable fields playId,
 * videoUrl, seekPosition, episodeId and seekingPending. Episode changes, source changes, decoder
 * switches and retries release the player and re-enter setVideoView, while the back-key,
 * back-button and completion exits save a watch record before destroyPlayer and finish.
 */
package com.syvenor.ui.player;

import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.syvenor.MyApplication;
import com.syvenor.SplashActivity;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.ui.player.controller.AudioTrackController;
import adapter.PlaybackMonitor;
import com.syvenor.ui.player.controller.PlayerController;
import com.syvenor.ui.player.controller.SubtitleController;
import com.syvenor.utils.AnalyticsEvents;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.LogUploader;
import com.syvenor.utils.PreVideoLoadUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.WatchNextManager;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.VideoGestureFrameLayout;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import cd.LoginExpiredHandler;

import fd.PlayErrorDialog;
import fd.SeekDialog;

import hc.PlayerBinding;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.LogoutEvent;

import callback.CallbackUtils;
import callback.ChoiceListener;
import callback.PlayerControlListener;
import pc.PlayerLifecycleListener;
import callback.PlaybackListener;
import pc.SeekListener;
import callback.QualityChangeListener;

import app.playrecord.PlayRecordRepository;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import xyz.abelardo.R;

public class PlayerActivity extends BaseActivity<BaseViewModel, PlayerBinding> implements IMediaPlayer.Listener, PlaybackListener, View.OnKeyListener, SeekListener, PlayerLifecycleListener, QualityChangeListener, PlayerControlListener, VideoGestureFrameLayout.GestureListener {
    public IjkVideoView videoView;
    public ApiProxy dataRepository;

    public PlaybackMonitor playbackController;
    public PlayerController controlPanel;
    /**
     * Lets reportPlayStart send the first-screen event only once per player. releaseVideoPlayer
     * clears it when it stops a view, and hideOverlayTask and onInfo time stalls only while it is
     * set.
     */
    public boolean recordReported = false;
    /**
     * Uptime stamp taken at the start of setVideoView, used as the start time of the first-screen,
     * heartbeat and finish reports.
     */
    public String playStartTime="";
    /**
     * Cleared by each setVideoView so that only the first non-decoder error of a load attempt
     * shows the error dialog.
     */
    public boolean errorHandled = false;
    public String videoUrl;
    /**
     * True while the resume-position dialog is open; onPrepared and onUrlResolved do not start
     * playback while it is set.
     */
    public boolean seekingPending = false;




    /**
     * Needs binding, videoView, episodeId and seriesId already set, so it runs after
     * readIntentExtras and initVideoView. The subtitle delay is in seconds, as onProgressTick
     * multiplies it by 1000 to get milliseconds.
     */
    private void initControlPanel() {
        controlPanel = new PlayerController();
        controlPanel.setListener(this);
        
        // 从 Intent 获取字幕延迟设置
        double subtitleDelay = getIntent().getDoubleExtra("subtitleDelay", 0.0);
        
        controlPanel.init(this,
                 binding,
                videoView,
                binding.ivPlayState,
                episodeId,
                seriesId,
                subtitleDelay);
    }
    /**
     * The record is saved before destroyPlayer because saveWatchRecord reads the position from
     * videoView, which releaseVideoPlayer stops.
     */
    private void onBackClick(View v){
        saveWatchRecord(episodeId);
        destroyPlayer();
        finish();
    }

    
    /**
     * Stats are reported first because that call reads state and byte count from the view before
     * it is stopped. Clearing playId makes the next setVideoView take the branch that adopts a new
     * play id from getPlayInfo.
     */
    private void releaseVideoPlayer() {
        reportPlayStatsAsync();
        if (videoView != null) {
            videoView.stop();
            videoView.release();
            recordReported = false;
        }
        PreVideoLoadUtils.getInstance().release();
        ApiProxy.getInstance(MyApplication.getAppContext()).releasePlay(playId);
        playId=null;
    }
    /**
     * State, size and all other inputs are captured on the calling thread, so the worker thread
     * reports the values of the moment of release even after the fields change. It uses
     * playingEpisodeId, not episodeId, because onSeriesEpisodeChanged switches episodeId before
     * the old player is released.
     */
    private void reportPlayStatsAsync() {
        if (controlPanel != null && videoView != null) {
            final PlayerController panel = controlPanel;
            final IjkVideoView view = videoView;
            final int statsEpisodeId = playingEpisodeId;
            final String startTime = playStartTime;
            final int state = view.getPlaybackState();
            final String size = ScreenUtils2.formatSize(view.getTotalByte());
            new Thread(() -> AnalyticsEvents.reportPlayFinish(state,
                    statsEpisodeId,
                    panel.getImdbId(),
                    panel.getCurrentIndex(),
                    panel.getSeriesList(),
                    size,
                    startTime)).start();
        }
    }
    /**
     * Called both from startPlayback and on the video-rendering-start event. For example, if
     * onPrepared starts playback and reports, the later rendering event is skipped because
     * recordReported is already true.
     */
    private void reportPlayStart() {
        if(!recordReported){
            String end = DeviceInfo.getUptimeTimestamp();
            AnalyticsEvents.reportFirstScreen(episodeId,
                    controlPanel.getImdbId(),
                    playStartTime,
                    end,
                    controlPanel.getCurrentIndex(),
                    ScreenUtils2.formatSize(videoView.getTotalByte()),
                    controlPanel.getSeriesList());

            recordReported = true;
        }

    }

    public String playingUrl;
    /**
     * Episode the current player belongs to; it is changed only in reloadPlayer, after the old
     * player's stats have been captured.
     */
    private int playingEpisodeId;
    /**
     * Set by destroyPlayer so onDestroy does not tear the player down a second time.
     */
    private boolean playerReleased = false;
    /**
     * Resets the overlays, fetches play info (a map with url and play_id) and decides how to load.
     * With no playId it adopts play_id from the map and calls setupPlayer. With a playId, the
     * view's state decides: idle, error or ended falls through to setupPlayer; prepared (state 2
     * or higher) takes the preload key and starts at once; any other state only cancels the
     * progress timer and waits for onPrepared.
     */
    private void setVideoView() {
        errorHandled = false;
        binding.loadingView.setVisibility(View.VISIBLE);
        binding.tvSubtitle.setVisibility(View.GONE);
        binding.ivPlayState.setVisibility(View.GONE);
        binding.controllerView.getBottomLayout().setVisibility(View.GONE);
        binding.gestureLayout.requestFocus();
        binding.gestureLayout.setFocusable(true);
        binding.gestureLayout.setFocusableInTouchMode(true);

        // Stamped before fetching play info, so the first-screen time includes that lookup.
        playStartTime = DeviceInfo.getUptimeTimestamp();
        Map<String, String> playLink = dataRepository.getPlayInfo(playId,videoUrl);
        playingUrl=  (String)playLink.get("url");
        // Stops the previous attempt's progress, heartbeat and storage timers; showPlayingState
        // restarts them once playback begins.
        playbackController.stopAll();

        if (playId != null && !playId.isEmpty()) {
            // 播放状态：0 空闲，-1 出错，5 播放结束
            if (videoView.getPlaybackState()== 0 ||
                    videoView.getPlaybackState()== -1 ||
                    videoView.getPlaybackState()== 5) {
                playbackController.cancelProgressTimer();
            }else{
                if (videoView.getPlaybackState()>=2){//已经准备好了
                    playingUrl=PreVideoLoadUtils.getInstance().getPlayKey();
                    AppLogUtils.getLogger().info("setVideoView: "+PreVideoLoadUtils.getInstance().getPlayKey());
                    startPlayback();
                    return;

                } else{
                    playingUrl=PreVideoLoadUtils.getInstance().getPlayKey();
                    AppLogUtils.getLogger().info("setVideoView: "+PreVideoLoadUtils.getInstance().getPlayKey());
                    playbackController.cancelProgressTimer();
                    return;
                }

            }

        }else{
            playbackController.cancelProgressTimer();
            playId=(String)playLink.get("play_id");
        }
        AppLogUtils.getLogger().info("setVideoView: playUrl: " + playingUrl);
        // Passing seekPosition makes the player open at the resume point; onPrepared then starts
        // it unless the seek dialog is still open.
        PreVideoLoadUtils.getInstance().setupPlayer(videoView, playingUrl, seekPosition);
    }
    public final void startPlayback() {
        AppLogUtils.getLogger().info("startPlay: seek to: " + seekPosition);
        videoView.start();
        showPlayingState();
        reportPlayStart();
    }

    /**
     * Switches the overlays to the playing look and starts the monitor's three timers with the
     * current playId. The audio track list is refreshed here so it reflects the media just
     * started.
     */
    public final void showPlayingState() {
        binding.loadingView.setVisibility(View.GONE);
        controlPanel.hideController();
        controlPanel.setPlayButtonIcon(true);
        binding.ivPlayState.setImageResource(R.mipmap.pause);
        binding.controllerView.getBottomLayout().setVisibility(View.VISIBLE);
        playbackController.startProgressReport(playId);
        playbackController.startHeartbeat();
        playbackController.startStorageTimer();

        
        // 刷新音频轨道列表
        audioTrackController.refreshTracks();
    }


    /**
     * playerReleased is set before anything else so onDestroy skips a second teardown. The
     * container is emptied only when attached and non-empty. releaseVideoPlayer runs last and
     * sends the finish stats. Any exception is printed, and the steps after it are skipped.
     */
    public void destroyPlayer() {
        playerReleased = true;
        try {
            videoView.addListener(null);
            if (videoView!=null) {
                videoView.removeListener();
            }
            if (binding.videoContainer.isAttachedToWindow()
                    && binding.videoContainer.getChildCount() > 0) {
                binding.videoContainer.removeAllViews();
            }
            subtitleController.release();
            audioTrackController.release();
            controlPanel.release();
            playbackController.stopAll();
            controlPanel.release();
            releaseVideoPlayer();
            AppLogUtils.getLogger().info("destroyPlayer: videoPlayId: " + playingUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public Class getViewModelClass() {
        return BaseViewModel.class;
    }
    /**
     * Sticky subscription on the main thread: a LogoutEvent posted before onStart registers is
     * still delivered on registration. It pauses playback and shows the login-expired dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        controlPanel.pause();
        DialogHelper.showLoginExpiredDialog(this, new LoginExpiredHandler(this));
    }
    @Override
    public PlayerBinding createViewBinding() {
        return PlayerBinding.inflate(getLayoutInflater());
    }
    public String playId;
    public int seekPosition;
    public int episodeId;
    public int seriesId;
    /**
     * Missing extras give seek position 0 and ids 0; playId and videoUrl stay null when absent,
     * which initVideoView and startPlaybackAtSeek test for.
     */
    public final void readIntentExtras() {
        binding.ivPlayState.setImageResource(R.mipmap.play);  // 初始显示播放按钮
        playId = getIntent().getStringExtra("play_id");
        videoUrl = getIntent().getStringExtra("url");
        seekPosition = getIntent().getIntExtra("seekAtStart",0);
        episodeId = getIntent().getIntExtra("id",0);
        playingEpisodeId = episodeId;
        seriesId = getIntent().getIntExtra("seriesId",0);
    }
    /**
     * Created during construction, so it posts to the main thread's looper; it schedules
     * hideOverlayTask.
     */
    public final Handler handler = new Handler();
    /**
     * Posted 500 ms after buffering starts and removed when buffering ends, so shorter stalls
     * never show the spinner. When it runs it shows loading, hides the play icon and subtitle,
     * starts timing the stall (only after the first-screen report) and pauses progress reporting.
     */
    public final Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            binding.loadingView.setVisibility(View.VISIBLE);
            binding.ivPlayState.setVisibility(View.GONE);
            binding.tvSubtitle.setVisibility(View.GONE);
            if(recordReported){
                lastPauseTime= DeviceInfo.getUptimeTimestamp();
            }
            playbackController.cancelProgressTimer();
        }
    };
   
    public SubtitleController subtitleController;
    public AudioTrackController audioTrackController;


    /**
     * Empty means no stall is being timed; onInfo clears it after judging a stall.
     */
    public String lastPauseTime="";

    /**
     * Fetched only once, so repeated calls keep the same ApiProxy.
     */
    public final void initDataRepository() {
        if (dataRepository == null) {
            dataRepository = ApiProxy.getInstance(getApplicationContext());
        }

    }

    
    public final void initAudioTrackController() {
        audioTrackController = new AudioTrackController(videoView, binding.controllerView.getBtnAudio());
    }
    
    /**
     * The monitor takes videoView and videoUrl at construction, so it must follow initVideoView;
     * reloadPlayer creates it again for the new episode's URL.
     */
    public final void initPlaybackController() {
        // 初始化播放记录控制器
        playbackController = new PlaybackMonitor(this, videoView, videoUrl);
        playbackController.setListener(this);
    }

    /**
     * Posted so it runs once the view is in the layout; any locale string containing "ar" switches
     * the gesture layout to right-to-left.
     */
    public final void applyLayoutDirection() {
        binding.gestureLayout.post(() -> {
           if( AppContextHolder.getInstance().getLocale().contains("ar")){
               binding.gestureLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
           }
        });
    }

    /**
     * The preloaded view is reused only when it exists, has a key, and that key equals the Intent
     * URL. Otherwise the preload is released and playId cleared so setVideoView requests a new
     * one. A view that is in error or has ended is then replaced. It is detached from any old
     * parent first, because a View can have only one parent and addView would throw.
     */
    public final void initVideoView() {
        IjkVideoView preloadedPlayer = PreVideoLoadUtils.getInstance().getPlayerView();

        if (preloadedPlayer == null || PreVideoLoadUtils.getInstance().getPlayKey() == null || videoUrl==null || !PreVideoLoadUtils.getInstance().getPlayKey().equals(videoUrl)) {
            PreVideoLoadUtils.getInstance().release();
             videoView = new IjkVideoView(this);
            playId=null;
        }else{
            videoView = preloadedPlayer;
        }

        // 播放状态：-1 出错，5 播放结束
        if(videoView.getPlaybackState() == -1 || videoView.getPlaybackState() == 5){
            VideoLog.error("Playback state is error or ended");
            releaseVideoPlayer();
            videoView = new IjkVideoView(getApplicationContext());

        }
        if (videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }

        binding.videoContainer.addView(videoView);
        binding.gestureLayout.setVideoView(this,videoView);
    }
    /**
     * The singleton is re-initialised for this episode. Text size comes from prefs (default 48),
     * and the background colour is applied only when its pref equals 1.
     */
    public final void initSubtitleController() {
        subtitleController = SubtitleController.getInstance();
        subtitleController.init(this, episodeId);
        subtitleController.attachViews(this, binding.tvSubtitle, binding.subtitleLayer);
        int subtitleSize = PrefsManager.getInstance().getInt("sp_subtitle_size", 48);
        binding.tvSubtitle.setTextSize(subtitleSize);
        int subtitleBg = PrefsManager.getInstance().getInt("sp_subtitle_bg_enable", 0);
        if(subtitleBg == 1){
            binding.tvSubtitle.setBackgroundColor(ContextCompat.getColor(this, R.color.subtitle_bg));
        }
        subtitleController.setListener(this);
    }

    /**
     * The keep-screen-on flag is cleared again in onDestroy. readIntentExtras must precede
     * initVideoView, which compares the preload key against videoUrl.
     */
    @Override
    public void initViews() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        applyLayoutDirection();
        initDataRepository();

        readIntentExtras();

        initVideoView();

    }

    /**
     * Each helper is built on videoView, so this needs initViews done first. startPlaybackAtSeek
     * comes last because setVideoView uses playbackController.
     */
    @Override
    public void initPlayer() {

        initControlPanel();
        initSubtitleController();
        initAudioTrackController();
        initPlaybackController();
        
        startPlaybackAtSeek();
        
    }

    /**
     * Also rerun by reloadPlayer so the listeners attach to the rebuilt helpers.
     */
    @Override
    public void bindListeners() {
        videoView.addListener(this);
        binding.gestureLayout.setOnKeyListener(this);
        controlPanel.setListener(this);
        binding.gestureLayout.setVideoGestureListener(this);
        controlPanel.setQualityListener(this);
        binding.controllerView.getIvBack().setOnClickListener(this::onBackClick);
    }

    @Override
    public void onGestureTap(MotionEvent event) {
        controlPanel.togglePlayPause();
    }

    @Override
    public void onGestureEvent(MotionEvent event) {
        controlPanel.toggleController();
    }

    /**
     * Does nothing if the decoder type is unchanged. Otherwise it stores the new type, releases
     * the player (clearing playId) and reloads on the UI thread from the seekPosition kept by
     * onProgressTick.
     */
    @Override
    public void onDecodeChanged(int decodeType) {
        if(decodeType==PreVideoLoadUtils.getInstance().decodeType) {

            return;
        }

        PreVideoLoadUtils.getInstance().decodeType = decodeType;
        releaseVideoPlayer();
        runOnUiThread(() -> {
            setVideoView();
        });

    }

    /**
     * Acts only while playing (state 3) and past position 0. It stores the position for later
     * reloads and syncs subtitles shifted by the delay: position 60000 ms with a delay of 1.5 s
     * gives seekSubtitle(58500).
     */
    @Override
    public void onProgressTick() {
        // 播放状态 3：正在播放
        if (videoView != null && videoView.getCurrentPosition() > 0 && videoView.getPlaybackState() == 3) {
            seekPosition = (int) videoView.getCurrentPosition();
            int delay = controlPanel.subtitleDelay == null ? 0 : (int) (controlPanel.subtitleDelay * 1000);
            subtitleController.seekSubtitle((int) (videoView.getCurrentPosition() - delay));  // 毫秒
        }
    }

    /**
     * The report runs on a new thread to keep it off the main thread.
     */
    @Override
    public void onHeartbeat() {
        new Thread(this::reportPlayState).start();
    }

    @Override
    public void onExitRequested() {
        destroyPlayer();
        finish();
    }

    /**
     * The old id is saved while videoView still holds the old episode's position. The record
     * lookup is a database query, so it runs on a worker thread before reloading.
     */
    @Override
    public void onSeriesEpisodeChanged(int episodeId, String url, int seasonNumber, int episodeNumber, int seekAt) {
        int oldEpisodeId = this.episodeId;
        this.episodeId = episodeId;
        this.videoUrl = url;
        saveWatchRecord(oldEpisodeId);
        playbackController.stopAll();

        // 异步加载记录，然后在主线程重载播放器
        new Thread(() -> loadRecordAndReload(seekAt)).start();
    }

    /**
     * The position is read before releaseVideoPlayer stops the view, so the new source resumes
     * from the same point.
     */
    @Override
    public void onSourceChanged(String url) {
        seekPosition = (int) videoView.getCurrentPosition();
        releaseVideoPlayer();
        this.videoUrl = url;
        playId = null;
        setVideoView();
    }

    /**
     * Storage, subtitle and refresh callbacks may arrive off the main thread, so each view update
     * goes through runOnUiThread.
     */
    @Override
    public void onStorageTick(String title) {
        runOnUiThread(()->{setTitleText(title);});
    }

    @Override
    public void onSubtitleProgress(String srtTime, int subtitleOffset) {
        runOnUiThread(() -> showSubtitleProgress(subtitleOffset,srtTime));
    }

    @Override
    public void onRefreshSubtitleRequested() {
        runOnUiThread(this::refreshSubtitleButton);
    }

    /**
     * releaseVideoPlayer clears playId, so setVideoView fetches fresh play info, and it resets
     * errorHandled for the new attempt.
     */
    @Override
    public void onErrorRetry() {
        AppLogUtils.getLogger().info("onErrorConfirmClick: retry play");
        releaseVideoPlayer();
        setVideoView();
    }

    @Override
    public void onPauseRequested() {
        controlPanel.pause();
    }

    @Override
    public void onResumeRequested() {
        controlPanel.resume();
    }

    /**
     * Clearing seekingPending lets onPrepared start playback. If the URL is not known yet,
     * onUrlResolved starts loading later because the flag is now false.
     */
    @Override
    public void onSeekConfirmed(int pos) {
        AppLogUtils.getLogger().info("onConfirmClick: seek to: " + pos);
        seekPosition = pos;
        seekingPending = false;
        if (videoUrl != null && !videoUrl.isEmpty()) {
            setVideoView();
        }
    }

    /**
     * playId is cleared so setVideoView takes the no-play-id branch and calls setupPlayer from
     * position 0.
     */
    @Override
    public void onSeekCancelled() {
        seekingPending = false;
        this.playId=null;
        AppLogUtils.getLogger().info("onCancelClick: seek at start reset to 0");
        seekPosition = 0;
        if (videoUrl != null && !videoUrl.isEmpty()) {
            setVideoView();
        }
    }

    /**
     * The first URL wins; later ones are ignored. While the seek dialog is open, the URL is only
     * stored and the dialog's confirm or cancel starts loading.
     */
    @Override
    public void onUrlResolved(String url) {
        if (this.videoUrl != null && !this.videoUrl.isEmpty()) return;
        this.videoUrl = url;
        if (seekingPending) return;
        runOnUiThread(() -> setVideoView());
    }
    /**
     * Runs on the heartbeat thread; a null view reports state 0.
     */
    public final void reportPlayState() {
        AnalyticsEvents.reportVodPlaying(videoView== null?0:videoView.getPlaybackState(),
                episodeId,
                controlPanel.getImdbId(),
                controlPanel.getCurrentIndex(),
                controlPanel.getSeriesList(),
                playStartTime);
    }
    /**
     * 在后台线程加载缺失记录，然后在主线程重载播放器
     */
    public final void loadRecordAndReload(int seekAt) {
        // 从数据库查询该剧集的记录
        RecordEntity recordEntity = PlayRecordRepository.getInstance(this).findRecord(episodeId, "");
        if(recordEntity != null) {
            PreVideoLoadUtils.getInstance().decodeType = recordEntity.getHardwareDecode();
            controlPanel.hardwareAcceleration = recordEntity.getHardwareDecode();
            controlPanel.subtitleDelay = recordEntity.getSubtitleDelay();
        }else{
            PreVideoLoadUtils.getInstance().decodeType=1;
            controlPanel.hardwareAcceleration = 1;
            controlPanel.subtitleDelay = 0.0;
        }

        // 在主线程重载播放器
        runOnUiThread(() -> {
            reloadPlayer(seekAt);
        });
    }
    /**
     * Detaches the old listener and releases the player. The restored delay and acceleration are
     * copied aside because initPlayer creates a new PlayerController, which would otherwise start
     * from the Intent's delay; they are reapplied before bindListeners.
     */
    public final void reloadPlayer(int seekAt) {
        subtitleController.release();
        subtitleController.attachViews(this, binding.tvSubtitle, binding.subtitleLayer);

        controlPanel.toggleController();
       binding.controllerView.getBtnSeries().setVisibility(View.GONE);
        binding.controllerView.getBtnNext().setVisibility(View.GONE);
        controlPanel.updateCover();

        
        // 释放播放相关资源
        if(videoView!=null) {
            videoView.removeListener();
        }
        // 清空保存的 playId，因为换集了
        releaseVideoPlayer();
        // Updated only after releaseVideoPlayer, so the finish stats go to the previous episode.
        playingEpisodeId = episodeId;
        // 重新初始化播放流程：获取播放地址 → 创建播放器 → 开始播放
        this.seekPosition = seekAt;
        Double savedSubtitleDelay = controlPanel.subtitleDelay;
        int savedHardwareAcceleration = controlPanel.hardwareAcceleration;
        initPlayer();
        controlPanel.subtitleDelay = savedSubtitleDelay;
        controlPanel.hardwareAcceleration = savedHardwareAcceleration;
        bindListeners();
    }

    /**
     * Shown while progress is below 100 and hidden at 100 or more; for example "English (AI)" at
     * 40 shows "English  40%".
     */
    public final void showSubtitleProgress(int progress, String title) {
        if (progress < 100) {
            binding.controllerView.getSubtitleProgressView().setVisibility(View.VISIBLE);
            binding.controllerView.getSubtitleProgressView().setText(title.replace("(AI)", "") + " " + progress + "%");
        } else {
            binding.controllerView.getSubtitleProgressView().setVisibility(View.GONE);
        }
    }

    
    /**
     * Subtitles are re-synced only while the player is playing, using the same delay offset as
     * onProgressTick.
     */
    public final void refreshSubtitleButton() {
        // 显示字幕按钮
        binding.controllerView.getBtnSubtitle().setVisibility(View.VISIBLE);
        
        // 按当前播放位置同步字幕
        if (subtitleController!=null && videoView != null && videoView.isPlaying()) {
             int delay=controlPanel.subtitleDelay==null?0:(int)(controlPanel.subtitleDelay*1000);
            subtitleController.seekSubtitle((int) (videoView.getCurrentPosition()-delay));
        }
    }

    /**
     * A saved position over 1000 ms opens the resume dialog; 800 ms, for example, loads directly
     * from 800. Without a URL nothing loads until onUrlResolved.
     */
    public final void startPlaybackAtSeek() {
        if (seekPosition > 1000) {
            seekingPending = true;
            SeekDialog.showSeekDialog(this, seekPosition, this);
        } else if (videoUrl != null && !videoUrl.isEmpty()) {
            setVideoView();
        }

    }

    /**
     * Buffering start schedules the loading overlay; buffering end cancels it, restores subtitles
     * and restarts progress reporting. A timed stall over 5000 ms is reported on a worker thread:
     * 7 s is reported, 3 s is not, and the stamp is cleared either way.
     */
    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            handler.postDelayed(hideOverlayTask, 500);
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END||what == 10008) {
            handler. removeCallbacks(hideOverlayTask);
            binding.loadingView.setVisibility(View.GONE);
            playbackController.startProgressReport(playId);
            binding.tvSubtitle.setVisibility(View.VISIBLE);
            if(recordReported && !lastPauseTime.isEmpty()){
                String end = DeviceInfo.getUptimeTimestamp();
                if(ScreenUtils2.elapsedMillis(lastPauseTime, end)>5000){
                    final String start = lastPauseTime;
                    final int stuckEpisodeId = episodeId;
                    final PlayerController panel = controlPanel;
                    new Thread(() -> AnalyticsEvents.reportVodStuck(stuckEpisodeId, panel.getImdbId(), start, end)).start();
                }
                lastPauseTime="";
            }

        }else if(what==IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
            AppLogUtils.getLogger().debug("IJKMEDIA","MEDIA_INFO_VIDEO_RENDERING_START");
            binding.tvSubtitle.setVisibility(View.VISIBLE);
            reportPlayStart();
        }
    }


    /**
     * Resumes only a paused player (state 4), from its current position clamped at 0, and restores
     * the playing icons and auto-hide.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // 播放状态 4：已暂停
        if(videoView.getPlaybackState() == 4&& controlPanel != null)
        {
            videoView.start(Math.max((int) videoView.getCurrentPosition(), 0));
            binding.ivPlayState.setImageResource(R.mipmap.pause);
            controlPanel.setPlayButtonIcon(true);
            binding.ivPlayState.setVisibility(View.GONE);
            controlPanel.scheduleAutoHide();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    /**
     * Pauses on every stop and unregisters to match the register in onStart.
     */
    @Override
    public void onStop() {
        controlPanel.pause();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
            super.onStop();
        }
    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        IMediaPlayer.Listener.super.onVideoSizeChanged(iMediaPlayer, width, height, sarNum, sarDen);
    }

    /**
     * Auto-hide is rescheduled only when request and result codes both equal 100.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 100) {
            // 重新启动控制界面计时器
            controlPanel.scheduleAutoHide();
            
        }

    }

    /**
     * While the seek dialog is open, playback waits; the dialog's confirm or cancel reloads
     * through setVideoView.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        AppLogUtils.getLogger().info("onPrepared");
        if (seekingPending) {
            return;
        }
        startPlayback();
    }

    /**
     * 隐藏退出提示
     */
    public final void hideExitHint() {
        binding.exitHint.getRoot().setVisibility(View.GONE);
        exitPressCount = 0;
    }

    public long lastBackPressTime = 0;

    public int exitPressCount = 0;

    /**
     * Tears down without saving a watch record.
     */
    public final void releaseAndFinish() {
        destroyPlayer();
        finish();
    }
    @Override
    public void onBitrateChange(int height, long bandwidth, long previousBandwidth) {
        IMediaPlayer.Listener.super.onBitrateChange(height, bandwidth, previousBandwidth);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The record is saved at the end position, so saveWatchRecord can drop the entry from Watch
     * Next when position equals duration.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        saveWatchRecord(episodeId);

        // 检查是否为最后一集
        if (controlPanel.isLastEpisode()) {
            // 最后一集播放完成,退出播放器
            destroyPlayer();
            finish();
        } else {
            // 播放下一集
            playEpisode(controlPanel.getCurrentIndex()+1);
        }
    }


    /**
     * 保存观看记录到数据库
     */
    public final void saveWatchRecord(int episodeId) {
        int currentPosition = (int)videoView.getCurrentPosition();
        int duration = (int)videoView.getDuration();
        VideoInfoBean detailBean = controlPanel.videoInfo;
        if (detailBean == null) {
            return;
        }
        if (currentPosition > 0) {
            // 创建记录实体
            RecordEntity record = RecordEntity.make(
                    detailBean.getTitle(),                   // 影视标题
                    episodeId,                              // 影视ID
                    detailBean.getSourceType()==2?0:detailBean.getId(),// 剧集ID
                    currentPosition,                         // 当前播放位置(毫秒)
                    DeviceInfo.getCurrentTimestampMillis(),     // 更新时间
                    duration,                               // 总时长(毫秒)
                    controlPanel.coverUrl, // 海报路径
                    "", // 线路名称
                    detailBean.getSourceType(),    // 资源类型
                    detailBean.getImdbId(),               // IMDB ID
                    controlPanel.subtitleDelay,
                    detailBean.getSourceType()==2?-1:((SeriesBean) controlPanel.getSeriesList().get(controlPanel.getCurrentIndex())).getSeason_number(),
                    detailBean.getSourceType()==2?-1:((SeriesBean) controlPanel.getSeriesList().get(controlPanel.getCurrentIndex())).getEpisode_number(),
                    controlPanel.hardwareAcceleration
            );

            // 保存到数据库
            PlayRecordRepository repository = PlayRecordRepository.getInstance(getApplicationContext());
            repository.saveRecord(record);

            // 添加到 Google Watch Next
            WatchNextManager watchNextManager = WatchNextManager.getInstance(getApplicationContext());
            watchNextManager.addToWatchNext(
                    detailBean,
                    episodeId,
                    currentPosition,
                    duration,
                    SplashActivity.class
            );
        }
        if(duration>0 && currentPosition==duration){
            WatchNextManager.getInstance(getApplicationContext()).removeFromWatchNext(episodeId);
        }


    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        IMediaPlayer.Listener.super.onBufferingUpdate(iMediaPlayer, percent);
    }

    /**
     * An extra code of -666 is handled as a hardware decode failure: it forces software decoding
     * and reloads, bypassing errorHandled. Any other error shows the dialog and uploads logs only
     * once per load attempt. Every path returns true.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        synchronized (this) {
        if(extra==-666){
            VideoLog.error("Hardware decode error, switching to software decode");
            PreVideoLoadUtils.getInstance().decodeType=0;
            releaseVideoPlayer();
            runOnUiThread(() -> {
                setVideoView();
            });

            return true;

        }
            if (errorHandled) return true;
            errorHandled = true;

            AppLogUtils.getLogger().info("play error: " + what + " extra: " + extra + " url: " + playingUrl);

            // 显示错误对话框提示用户
            PlayErrorDialog.showErrorDialog(this, this);

            // 上传日志到服务器
            LogUploader.getInstance().uploadAllLogs();
        }

        return true;
    }

    /**
     * Pending handler callbacks are removed first so hideOverlayTask cannot touch views after
     * teardown.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (!playerReleased) {
            destroyPlayer();
        }
        super.onDestroy();
        PreVideoLoadUtils.getInstance().videoInfo=null;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Left and right are consumed but ignored until the duration is known, and on key down they
     * focus the time bar. Enter and center are consumed on key down, showing controls if hidden.
     * Any other non-back key down while the controller is hidden toggles it on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (videoView.getDuration() <= 0) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    controlPanel.focusTimeBar();
                }
                return  true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (videoView.getDuration() <= 0) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    controlPanel.focusTimeBar();
                }
                return  true;
            // 注意：KEYCODE_BACK 在 onKeyDown 中处理，不在这里处理
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (binding.controllerView.getVisibility() != View.VISIBLE) {
                        controlPanel.onPlaybackReady();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // 上下键在控制面板没有显示时也显示控制面板
                break;
        }

        if(keyCode!=KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN&&binding.controllerView.getVisibility()!=View.VISIBLE) {
            controlPanel.toggleController();
            return true;
        }
        return false;
    }

    /**
     * Back first hides visible controls. Tablets exit at once; elsewhere two presses within 2000
     * ms exit. For example, presses at 0 and 1500 ms exit, while a second press at 2500 ms resets
     * the count to 1 and shows the hint again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 如果控制面板显示，先隐藏面板
            if (binding.controllerView.getVisibility() == View.VISIBLE) {
                controlPanel.hideControlsNow();
                return true;
            }
            
            // 检查是否为平板设备
            if (SettingsManager.getInstance().isTablet) {
                // 平板设备：直接退出
                saveWatchRecord(episodeId);
                destroyPlayer();
                finish();
                return true;
            } else {
                // 手机设备：双击返回键退出
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastBackPressTime > 2000) {
                    // 超过2秒，重置计数
                    exitPressCount = 1;
                } else {
                    exitPressCount++;
                }
                lastBackPressTime = currentTime;
                
                if (exitPressCount > 1) {
                    // 双击退出
                    saveWatchRecord(episodeId);
                    destroyPlayer();
                    finish();
                    return true;
                } else {
                    // 第一次按返回键，显示提示
                    binding.exitHint.getRoot().setVisibility(View.VISIBLE);
                    binding.exitHint.getRoot().postDelayed(this::hideExitHint, 2000);
                    return true;
                }
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Null messages are dropped; otherwise a fixed prefix and newlines are removed before logging.
     */
    @Override
    public void onLog(IMediaPlayer iMediaPlayer, String message) {
        if (message == null) {
            return;
        }
        AppLogUtils.getLogger().debug("ijkPlayer",message.trim().replace("kang ",  "").replace("\n",  ""));
    }

    public void playEpisode(int index) {
        controlPanel.playEpisode(index);
    }

    public final void setTitleText(String title) {
        binding.tvTitle.setText(title);
    }
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, long bytes) {
        IMediaPlayer.Listener.super.onBufferingUpdate(iMediaPlayer, bytes);
    }
    /**
     * Auto-hide stops while the list dialog is open, and both back and select reschedule it.
     */
    @Override
    public void OnBtnSubtitleClickListener(View btn) {
        // 停止自动隐藏定时器
        controlPanel.stopAutoHide();

        
        DialogHelper.showListDialog(this, subtitleController.getTitles(), subtitleController.getSelectedIndex(), new ChoiceListener() {
            @Override
            public void onBack() {
                CallbackUtils.handleBack(this);
               PlayerActivity.this.controlPanel.scheduleAutoHide();
            }

            @Override
            public void onSelect(int index) {
                PlayerActivity.this.subtitleController.selectSubtitle(index,false);
                PlayerActivity.this.controlPanel.scheduleAutoHide();
            }
        });
    }

    /**
     * Same pattern as the subtitle dialog, with the choice applied to the audio track.
     */
    @Override
    public void OnBtnAudioClickListener(View btn) {
        // 停止自动隐藏定时器
        controlPanel.stopAutoHide();
       
        DialogHelper.showListDialog(this, audioTrackController.getTrackNames(), audioTrackController.getSelectedIndex(), new ChoiceListener() {
            @Override
                public void onBack() {
                    CallbackUtils.handleBack(this);
                    PlayerActivity.this.controlPanel.scheduleAutoHide();
                }

                @Override
                public void onSelect(int chooseIndex) {
                    PlayerActivity.this.audioTrackController.selectTrack(chooseIndex, true);
                    PlayerActivity.this.controlPanel.scheduleAutoHide();
                }
            });
    }

    @Override
    public void onAudioTrackSelect(ITrackInfo info) {
        IMediaPlayer.Listener.super.onAudioTrackSelect(info);
    }

    @Override
    public void onVideoTrackSelect(ITrackInfo info) {
        IMediaPlayer.Listener.super.onVideoTrackSelect(info);
    }

    @Override
    public void onSubtitleTrackSelect(ITrackInfo info) {
        IMediaPlayer.Listener.super.onSubtitleTrackSelect(info);
    }

    /**
     * Timed text is left to the interface default; on-screen subtitles come from
     * subtitleController, synced by progress ticks.
     */
    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        IMediaPlayer.Listener.super.onTimedText(mp, text);
    }
}
