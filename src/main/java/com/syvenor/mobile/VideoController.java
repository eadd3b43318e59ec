/*
 * Drives a video detail screen: it loads the video's details, series episodes, cover art and saved
 * play record on background threads, fills the detail layout, and hands the source and resume
 * position to PlayerListener. init must run first; it stores the binding and views, sets up the
 * lists and starts the chain loadPlaybackInfo, loadVideoInfo, loadCurrentEpisode, resolveCover and
 * loadRecord, whose view work is posted back with runOnUiThread. Loader threads and popups write
 * the shared state (videoId, episodes, episodeIndex, seasons, selectedSeason), and the UI reads
 * it. The class also switches between portrait and full-screen layouts, auto-hides the controls,
 * and runs the speed, quality, subtitle, season, episode and download popups.
 */
package com.syvenor.mobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvenor.MyApplication;
import com.syvenor.bean.AudioBean;
import com.syvenor.bean.SubtitleBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.data.db.entity.CmsCredits;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.data.db.entity.CmsVideoSource;
import com.syvenor.download.DownloadFile;
import com.syvenor.library_view.autosize.AutoSize;
import com.syvenor.mobile.view.EdgeSpacingDecoration;
import com.syvenor.view.LoadingDialogManager;
import com.syvenor.mobile.view.NetworkTipDialog;
import com.syvenor.mobile.view.VideoDetailControl;
import com.syvenor.mobile.view.VideoDetailFullControl;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.ui.player.controller.AudioTrackController;
import com.syvenor.ui.player.controller.QualityMenu;
import com.syvenor.ui.player.controller.SubtitleController;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ConcurrentMapLookup;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.HttpClientHelper;
import com.syvenor.utils.IdenticonGenerator;
import com.syvenor.utils.NetworkUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.view.HorizontalSpacingDecoration;

import app.ui.adapter.ChoiceSpinnerAdapter;
import app.ui.adapter.CreditsAdapter;
import app.ui.adapter.EpisodeAdapter;
import app.ui.adapter.LabelListAdapter;
import app.ui.adapter.SeasonAdapter;
import app.ui.adapter.SelectableListAdapter;
import app.ui.adapter.VideoJoinAdapter;

import callback.EpisodeSelectListener;
import listener.JoinListener;
import listener.PlayerListener;

import databinding.PopupEpisodesBinding;
import databinding.PopupQualityBinding;
import databinding.PopupSeasonBinding;
import databinding.PopupSpeedBinding;
import databinding.PopupSubtitleSettingsBinding;
import databinding.VideoDetailBinding;

import app.download.db.DownloadStore;

import com.bumptech.glide.Glide;

import listener.DownloadProgressListener;
import callback.QualityChangeListener;
import listener.TrackSelectListener;

import app.playrecord.PlayRecordRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import com.annimon.stream.Stream;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import xyz.abelardo.R;

/**
 * 视频播放页面控制器
 * 管理播放器 UI、控制器显示/隐藏、全屏、布局界面等
 */
public class VideoController implements DownloadProgressListener {

    // ==================== 基本引用 ====================

    /** 宿主 Activity */
    public AppCompatActivity activity;
    /** 全屏控制器 */
    public VideoDetailFullControl fullControl;
    /** 竖屏态底部控制栏 */
    public VideoDetailControl portraitControl;
    /** ViewBinding 持有布局中所有 View 引用 */
    public VideoDetailBinding binding;
    /** 清晰度弹窗 */
    public PopupWindow trackPopup;
    /** 倍速调节弹窗 */
    public PopupWindow speedPopup;
    /** 选集/下载列表弹窗 */
    public PopupWindow episodePopup;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the controller, so
     * every auto-hide posted through it runs on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * One Runnable instance is kept so that removeCallbacks can match and cancel exactly the hide
     * that postDelayed queued; a new lambda on each call would never match.
     */
    public final Runnable hideControlsTask = this::hideControls;

    /** 是否处于全屏模式 */
    public boolean isFullScreen = false;
    /** 播放界面是否已锁定触摸控制 */
    public boolean locked = false;
    /** 倍速弹窗是否打开 */
    public boolean speedPopupOpen = false;
    /** 清晰度弹窗是否打开 */
    public boolean trackPopupOpen = false;
    /** 当前倍速滑杆档位 */
    public int speedIndex = 2;
    /** 屏幕宽度 */
    public int screenWidth = 0;
    /** 屏幕高度 */
    public int screenHeight = 0;
    /** 当前播放视频 ID */
    public int videoId = 0;
    /** 外部传入的初始剧集 ID */
    public int initialEpisodeId;
    /** 历史记录恢复的播放进度 */
    public int resumePosition = 0;

    // ==================== 回调与子系统引用 ====================

    /** 播放器事件回调 */
    public PlayerListener playerListener;
    /** 相似/关联视频点击回调 */
    public JoinListener joinListener;
    /** 播放器视图 */
    public IjkVideoView videoView;
    /** 字幕渲染与字幕列表管理器 */
    public SubtitleController subtitleController;
    /** 音轨管理器 */
    public AudioTrackController trackHelper;
    /** 清晰度管理器 */
    public QualityMenu trackManager;

    // ==================== 视频与剧集数据 ====================

    /** 初始传入的相似视频查询参数 */
    public String initialPlayUrl;
    /** 初始的标签（推荐来源）JSON */
    public String initialTagJson;
    /** 断点续播所属的码率来源摘要 */
    public String sourceSummary;
    /** 演职人员数据 */
    public List castAndCrew;
    /** 当前绑定的下载仓库实例 */
    public DownloadStore downloadManager;
    /** HTTP 缓存（流媒体代理）管理器 */
    public ApiProxy cacheManager;
    /** 视频详情 Bean（来自 ApiRepository） */
    public VideoInfoBean videoInfo;
    /** 内容类型：2=电影, 3=剧集 */
    public int contentType;
    /** 字幕延迟时间（秒） */
    public Double subtitleDelay;
    /** 当前流媒体唯一标识 */
    public String streamKey;
    /** 剧集/视频列表适配器 */
    public EpisodeAdapter episodeAdapter;
    /** 横版背景图 URL */
    public String backdropPath;
    /** 当前视频的下载状态 */
    public int downloadStatus;
    /** 当前剧集在列表中的位置 */
    public int episodeIndex = -1;
    /**
     * Season numbers of a series, taken from the details and sorted ascending in loadVideoInfo, so
     * the last entry is the highest season. It stays null unless the details are type 3 with a
     * season list. The season popup, playNextEpisode and findResumeEpisode all index into it.
     */
    public ArrayList seasons;
    /**
     * Similar-video results. loadSimilar clears the list, and each response adds at most six
     * items. The same list object is handed to VideoJoinAdapter, so it is changed in place and
     * never reassigned.
     */
    public final List similarVideos = new ArrayList<>();
    /**
     * Episodes of the season currently loaded. The same instance backs the adapters, so each
     * reload clears and refills it. episodeIndex, the page slices in the episode popup and
     * playNextEpisode all hold positions into this list.
     */
    public final List episodes = new ArrayList<>();
    /** 当前选中的季号 */
    public int selectedSeason = 0;
    /** 硬件解码开关（1=开启, 0=关闭） */
    public int hardwareDecode = 1;
    /**
     * Supplied through init; openCastDetail uses it to start the cast detail screen.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> castLauncher;

    /**
     * Returns at once when the activity or binding is null, leaving every view field unset, so no
     * other method can be used after that. Otherwise it captures the screen size, points both
     * control bars at one video view, creates the audio and quality helpers and prepares the
     * episode and cast lists. Only then does showLoading start the background load.
     */
    public void init(AppCompatActivity activity, VideoDetailBinding binding, int videoId, int episodeId, int contentType, String playUrl, String initialTagJson, androidx.activity.result.ActivityResultLauncher<Intent> castLauncher) {
        if (activity == null || binding == null) {
            return;
        }
        // The screen size is read once. exitFullScreen uses the smaller side, so the portrait
        // height comes out the same whichever orientation was current here.
        screenWidth = (int) ScreenUtils2.getScreenWidth(activity);
        screenHeight = (int) ScreenUtils2.getScreenHeight(activity);
        this.binding = binding;
        this.activity = activity;
        this.portraitControl = binding.detailControl;
        this.fullControl = binding.fullControl;
        this.videoView = binding.videoView;
        this.videoId = videoId;
        this.initialEpisodeId = episodeId;
        this.contentType = contentType;
        this.initialPlayUrl = playUrl;
        this.initialTagJson = initialTagJson;
        this.castLauncher = castLauncher;

        // 将播放器视图绑定到控制器
        portraitControl.setVideoView(videoView);
        // The portrait and full-screen bars both drive this single IjkVideoView, so switching
        // layouts never creates a second player.
        fullControl.setVideoView(videoView);

        // 获取下载管家
        downloadManager = DownloadStore.getInstance(activity);
        // 获取缓存管家
        cacheManager = ApiProxy.getInstance(activity);
        // 创建音轨管理器
        trackHelper = new AudioTrackController(videoView, null);
        // 创建清晰度管理器
        this.trackManager = new QualityMenu(activity, binding.fullControl.getBtnQuality(), binding.fullControl.getQualityText());

        // 设置剧集和演职人员列表
        setupEpisodeRecycler();
        // These set the layout managers before showSeason or updateDetails attaches any adapter.
        setupCastList();

        // 显示加载器并在后台获取播放信息
        showLoading();
        // Listeners are bound after the load has started. onNextClick therefore returns early
        // while videoInfo is still null.
        bindClickListeners();
    }

    public void setTitleText(String v) {
        // Sets only the full-screen bar's title. showSeason and updateDetails read
        // binding.titleText back as the plain title when they build the "S1.E2 · Title" form.
        fullControl.getTitle().setText(v);
    }

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    // ==================== 控制器显示/隐藏 ====================

    /** 切换控制器显隐 */
    public void toggleControls() {
        // While locked, a tap only toggles the lock overlay. Showing it schedules the usual
        // 5-second hide, and hideControls likewise only hides the overlay while locked.
        if (locked) {
            // 锁定状态下：切换锁定层显隐
            if (binding.lockLayout.getVisibility() == View.VISIBLE) {
                binding.lockLayout.setVisibility(View.GONE);
            } else {
                binding.lockLayout.setVisibility(View.VISIBLE);
                scheduleHideControls();
            }
            return;
        }

        // 控制器当前可见则隐藏，否则显示
        if (portraitControl.getVisibility() == View.VISIBLE && !isFullScreen
                || fullControl.getVisibility() == View.VISIBLE && isFullScreen) {
            hideControls();
        } else {
            // 播放状态 >= 3 时才显示控制器
            if (videoView.getPlaybackState() >= 3) {
                resumeControls();
            }
        }
    }

    /** 恢复控制器显示 */
    public void resumeControls() {
        // Rescheduling first means every show restarts the 5-second countdown, even when only the
        // lock overlay is shown.
        scheduleHideControls();
        if (locked) {
            binding.lockLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (isFullScreen) {
            fullControl.setVisibility(View.VISIBLE);
            fullControl.onShown();
        } else {
            portraitControl.setVisibility(View.VISIBLE);
            portraitControl.onShown();
        }
    }

    /** 暂停控制器 */
    public void pauseControls() {
        portraitControl.pause();
        fullControl.pause();
    }

    /** 隐藏控制器并停止自动隐藏 */
    public void hideControls() {
        if (locked) {
            binding.lockLayout.setVisibility(View.GONE);
            return;
        }

        // 移除待执行的自动隐藏
        handler.removeCallbacks(hideControlsTask);
        if (isFullScreen) {
            fullControl.setVisibility(View.GONE);
            fullControl.onHidden();
        } else {
            portraitControl.setVisibility(View.GONE);
            portraitControl.onHidden();
        }
    }

    /** 安排自动隐藏控制器 */
    public void scheduleHideControls() {
        // Removing before posting keeps at most one hide pending. For example, shows at 0 s and
        // again at 3 s hide at 8 s, not at 5 s.
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000L);
    }

    /** 取消自动隐藏（弹窗打开期间不隐藏） */
    public void cancelHideControls() {
        // Unlike hideControls, this leaves the bars as they are and only drops the pending hide.
        handler.removeCallbacks(hideControlsTask);
    }

    // ==================== 全屏/锁控制 ====================

    /** 切换全屏/取消全屏 */
    public void toggleFullScreen() {
        if (isFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    /** 进入全屏 */
    public void enterFullScreen() {
        // 改用横屏，方向为 LANDSCAPE
        AutoSize.autoConvertDensityOfGlobal(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏系统栏
        View decorView = activity.getWindow().getDecorView();
        // On R and later the insets controller hides the system bars and
        // setDecorFitsSystemWindows(false) lets content draw behind them. Older versions use the
        // immersive-sticky set of system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                // SHOW_TRANSIENT_BARS_BY_SWIPE = 2
                controller.setSystemBarsBehavior(2);
                controller.hide(WindowInsets.Type.systemBars());
            }
            activity.getWindow().setDecorFitsSystemWindows(false);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // 播放器铺满，隐藏竖屏控制栏与详情内容
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        videoView.setLayoutParams(lp);
        binding.playerContainer.setLayoutParams(lp);
        portraitControl.setVisibility(View.GONE);
        binding.contentLayout.setVisibility(View.GONE);
        binding.headerLayout.setVisibility(View.GONE);
        // playerLayout sits in a LinearLayout, so it needs LinearLayout params, unlike the two
        // FrameLayout children above.
        LinearLayout.LayoutParams pptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        binding.playerLayout.setLayoutParams(pptParams);

        // 全屏后重新计算字幕文字大小（延迟以等待布局稳定）
        videoView.postDelayed(() -> applySubtitleTextSize(), 150L);

        // toggleControls, resumeControls, hideControls and showControlsNow all read this flag to
        // decide which bar to act on.
        isFullScreen = true;
    }

    /** 退出全屏 */
    public void exitFullScreen() {
        // 退出全屏，方向为 PORTRAIT
        AutoSize.autoConvertDensityOfGlobal(activity);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = activity.getWindow().getInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.systemBars());
            }
            activity.getWindow().setDecorFitsSystemWindows(true);
        }
        // The status bar color is set again here because leaving full screen brings the system
        // bars back.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.black_1));

        // 恢复 16:9 比例，显示控制器
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(screenHeight, screenWidth) * 9 / 16);
        videoView.setLayoutParams(params);
        // Gravity is set on the same params object the video view already holds, and that object
        // then goes to the container too, so both share it.
        params.gravity = Gravity.CENTER;
        binding.playerContainer.setLayoutParams(params);
        // Only the full-screen bar is hidden here. The portrait bar, hidden on entry, stays hidden
        // until a tap calls resumeControls.
        fullControl.setVisibility(View.GONE);
        binding.headerLayout.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams pptParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(screenHeight, screenWidth) * 9 / 16);
        binding.playerLayout.setLayoutParams(pptParams);

        // 退出全屏后重新计算字幕文字大小（延迟等待新布局生效）
        videoView.postDelayed(() -> applySubtitleTextSizeAfterLayout(), 150L);

        isFullScreen = false;
    }

    public final void applySubtitleTextSize() {
        // The text size is a fraction of the video view's shorter side, converted from px to sp.
        // For example, a 607 px side with the default 0.053 gives about 32 px before conversion.
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * getSubtitleSize()));
    }

    public final void applySubtitleTextSizeAfterLayout() {
        // Same computation as applySubtitleTextSize, run after leaving full screen.
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * getSubtitleSize()));
    }

    // ==================== 清晰度弹窗 ====================

    /** 切换清晰度弹窗的显示/隐藏 */
    public void toggleTrackPopup() {
        // trackPopupOpen is flipped after the show or dismiss, so it records what was just done.
        // selectQuality and the close button both come back through here to keep the flag in step.
        if (!trackPopupOpen) {
            showAudioPopup();
        } else {
            dismissTrackPopup();
        }

        trackPopupOpen = !trackPopupOpen;
    }

    /** 显示清晰度弹窗 */
    public final void showAudioPopup() {
        hideControls();
        AutoSize.autoConvertDensityOfGlobal(activity);
        PopupQualityBinding popupBinding = PopupQualityBinding.inflate(activity.getLayoutInflater());
        FrameLayout root = popupBinding.getRoot();
        // The popup is anchored on playerLayout, with 220 dp converted to pixels as its size.
        trackPopup = ScreenUtils2.showPopup(activity, root, binding.playerLayout, ScreenUtils2.dp2px(220.0F));
        // The quality names and selected index are read from trackManager when the popup opens, so
        // later source changes show only on the next open.
        setupSeasonRecycler(popupBinding.qualityList);
        // The close button toggles instead of dismissing directly, so trackPopupOpen is reset
        // along with the window.
        popupBinding.closeButton.setOnClickListener(this::onTrackPopupClick);
    }

    /** 关闭清晰度弹窗 */
    public final void dismissTrackPopup() {
        // hideControls runs on close as well as on open, so the bars stay hidden after the popup
        // until the next tap.
        hideControls();
        // isShowing guards against dismissing a window that was never created or is already
        // closed.
        if (trackPopup != null && trackPopup.isShowing()) {
            trackPopup.dismiss();
        }
    }

    /** 选择清晰度 */
    public final void selectQuality(int position) {
        // The quality is applied first; toggleTrackPopup then closes the popup and resets the
        // flag.
        trackManager.selectQuality(position);
        toggleTrackPopup();
    }

    /** 设置清晰度列表 */
    public void setupSeasonRecycler(RecyclerView recycler) {
        // 设置弹窗内清晰度列表
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(lm);
        SeasonAdapter qa = new SeasonAdapter(trackManager.getQualityNames(), trackManager.getSelectedIndex(), activity);
        recycler.setAdapter(qa);
        recycler.setHasFixedSize(false);
        recycler.setAnimation(null);
        // Taps go through onQualitySelected, which posts selectQuality to the UI thread.
        qa.setClickListener((v, pos) -> onQualitySelected(v, pos));
    }

    // ==================== 倍速弹窗 ====================

    /** 切换倍速弹窗的显示/隐藏 */
    public void toggleSpeedPopup() {
        // Same flag pattern as toggleTrackPopup: speedPopupOpen reflects the last action taken
        // here.
        if (!speedPopupOpen) {
            showSpeedPopup();
        } else {
            dismissSpeedPopup();
        }

        speedPopupOpen = !speedPopupOpen;
    }

    /** 显示倍速调节弹窗 */
    public final void showSpeedPopup() {
        hideControls();
        AutoSize.autoConvertDensityOfGlobal(activity);
        PopupSpeedBinding popupBinding = PopupSpeedBinding.inflate(activity.getLayoutInflater());
        FrameLayout root = popupBinding.getRoot();
        speedPopup = ScreenUtils2.showPopup(activity, root, binding.playerLayout, ScreenUtils2.dp2px(220.0F));
        setupSpeedList(popupBinding.speedList, popupBinding.speedSeekBar);
        // The close button goes through onLockToggle, which calls toggleSpeedPopup, so
        // speedPopupOpen is reset as the window closes.
        popupBinding.closeButton.setOnClickListener(this::onLockToggle);
    }

    /** 关闭倍速弹窗 */
    public final void dismissSpeedPopup() {
        hideControls();
        // 关闭倍速弹窗
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
    }

    /** 设置倍速列表 */
    public void setupSpeedList(RecyclerView recyclerView, SeekBar seekBar) {
        // 设置倍速弹窗内倍速列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with speedIndex selected, so the list and the seek bar open on the
        // speed chosen last.
        LabelListAdapter adapter = new LabelListAdapter(ScreenUtils2.getSpeedList(), speedIndex, activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAnimation(null);
        // A tap on a label goes through onSpeedSelected to selectSpeed, which moves the seek bar.
        // When the value changes, onProgressChanged below updates the label highlight.
        adapter.setClickListener((v, pos) -> onSpeedSelected(seekBar, v, pos));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void applySpeed(int progress, LabelListAdapter speedAdapter) {
                speedIndex = progress;
                speedAdapter.setSelectedPosition(progress);
                // A label becomes a number by removing "x" and "\nNormal"; for example, an entry
                // "1.5x" parses as 1.5. Any other leftover text makes parseFloat throw.
                videoView.setSpeed(Float.parseFloat(((String) ScreenUtils2.getSpeedList().get(progress)).replace("x", "").replace("\nNormal", "")));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar position is used directly as an index into the speed list.
                activity.runOnUiThread(() -> applySpeed(progress, adapter));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * speedIndex and the seek bar move together. If the position changes, setProgress fires
     * onProgressChanged, which sets the speed again and moves the label highlight.
     */
    public final void selectSpeed(int position, SeekBar seekBar) {
        speedIndex = position;
        seekBar.setProgress(position);
        float s = Float.parseFloat(((String) ScreenUtils2.getSpeedList().get(position)).replace("x", "").replace("\nNormal", ""));
        videoView.setSpeed(s);
    }

    /** 获取当前倍速文本 */
    public String getSpeedLabel() {
        // Returns the text before the first line break, so an entry of the form "<speed>\nNormal"
        // shows only its speed part.
        return ((String) ScreenUtils2.getSpeedList().get(speedIndex)).split("\n")[0];
    }

    // ==================== 剧集列表 ====================

    /** 下载当前视频 */
    public void startDownloadOrPlayback() {
        // 46 is the status that updateDownloadState shows as done, so a finished download ignores
        // the button.
        if (downloadStatus == 46) {
            return;
        }

        // For status 44 the existing entry is toggled in the store by videoId instead of being
        // added again. Every other status starts a new download, with a prompt first when not on
        // Wi-Fi.
        if (downloadStatus == 44) {
            downloadManager.toggleDownload(videoId);
        } else {
            if (!NetworkUtils.isWifiConnected(activity)) {
                // startDownload is passed to the dialog as its callback rather than called here.
                NetworkTipDialog.show(activity, this::startDownload);
            } else {
                startDownload();
            }
        }
    }

    public final void onQualitySelected(View v, int pos) {
        // Adapter clicks are posted to the UI thread before the quality change.
        activity.runOnUiThread(() -> selectQuality(pos));
    }

    /** 初始化剧集横向列表 */
    public final void setupEpisodeRecycler() {
        // The layout manager and spacing are set only when episodes is empty; a list that already
        // holds items is just cleared.
        if (!episodes.isEmpty()) {
            episodes.clear();
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            binding.episodeList.setLayoutManager(manager);
            // For locales containing "ar", the 30 px margin moves from the end side to the start
            // side.
            int marginStart = AppContextHolder.getInstance().getLocale().contains("ar") ? 30 : 0;
            int marginEnd = AppContextHolder.getInstance().getLocale().contains("ar") ? 0 : 30;
            EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(0, 0, marginStart, marginEnd);
            binding.episodeList.addItemDecoration(decoration);
        }
    }

    /** 初始化演职人员横向列表 */
    public final void setupCastList() {
        // castAndCrew is null before the first load, so that call configures the list; later calls
        // only clear the existing items.
        if (castAndCrew != null) {
            castAndCrew.clear();
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dp2px(30.0F), 0, 0);
            binding.castList.addItemDecoration(decoration);
            binding.castList.setLayoutManager(manager);
        }
    }

    /** 打开剧集页面 */
    public final void openEpisodesList() {
        hideControls();
        // With no episodes a toast is shown and nothing opens. For contentType 2 nothing in this
        // class fills episodes, so that case ends here.
        if (episodes.isEmpty()) {
            Toast.makeText(activity, R.string.no_video_source, Toast.LENGTH_SHORT).show();
            return;
        }
        cancelHideControls();
        // The episodes screen gets the current list, the seasons, the series id and the current
        // position. A pick there goes straight to playerListener.onEpisodeClick with that
        // episode's video id.
        EpisodesActivity.start2(activity, episodes, seasons, videoInfo.getId(), episodeIndex, new EpisodeSelectListener() {
            @Override
            public void onEpisodeSelected(int episodeVideoId) {
                if (playerListener != null) {
                    playerListener.onEpisodeClick(episodeVideoId);
                }
            }
        });
    }

    /** 显示季度选择弹窗 */
    public final void showSeasonPopup() {
        // At least two seasons are needed; with one or none there is nothing to choose.
        if (seasons == null || seasons.isEmpty() || seasons.size() == 1) {
            return;
        }

        AutoSize.autoConvertDensityOfGlobal(activity);
        PopupSeasonBinding popupBinding = PopupSeasonBinding.inflate(activity.getLayoutInflater());
        LinearLayout root = popupBinding.getRoot();
        PopupWindow popup = ScreenUtils2.showPopup(activity, root, binding.playerLayout, ScreenUtils2.dp2px(800.0F));
        popupBinding.titleText.setText(ConcurrentMapLookup.getValueByKey("choose_season"));
        // Labels are built in season order, so a list position in the click handler is also an
        // index into seasons.
        List seasonList = Stream.of(seasons).map(given -> seasonLabel((Integer) given)).toList();
        // The pre-selection is the index of the first season equal to selectedSeason. If none
        // matches, findFirst yields null and indexOf(null) gives -1.
        ChoiceSpinnerAdapter seasonAdapter = new ChoiceSpinnerAdapter(seasonList, activity, seasons.indexOf(Stream.of(seasons).filter(given -> isSelectedSeason((Integer) given)).findFirst().orElse(null)));
        popupBinding.seasonList.setAdapter(seasonAdapter);
        popupBinding.seasonList.setOnItemClickListener((parent, view, position, id) -> {
            // selectedSeason is updated before the fetch, so it changes even if the fetch returns
            // nothing.
            selectedSeason = (Integer) seasons.get(position);

            // 加载所选季度的剧集
            List episodeList = CommonUtils.loadSeriesWithProgress(videoInfo.getId(), null, selectedSeason);
            if (episodeList != null && !episodeList.isEmpty()) {
                episodes.clear();
                episodes.addAll(episodeList);
                int seasonNumber = (Integer) seasons.get(position);
                showSeason(seasonNumber);
                popup.dismiss();
            }
        });
        popupBinding.closeButton.setOnClickListener(v -> popup.dismiss());
    }

    /**
     * The current episode is looked up in episodes by videoId. It may be absent when another
     * season is on screen.
     */
    public void showSeason(int season) {
        selectedSeason = season;
        List ids = Stream.of(episodes).map(given -> ((SeriesBean) given).getVideoId()).toList();
        // Position of the first episode with the current video id, or -1 when it is not in this
        // season.
        int selectedPosition = ids.indexOf(videoId);
        // Only when the current video is in this season is the full-screen title set. For example,
        // season 2 episode 5 of "Title" gives "S2.E5 · Title".
        if (selectedPosition >= 0) {
            SeriesBean current = (SeriesBean) episodes.get(selectedPosition);
            setTitleText("S" + current.getSeason_number() + ".E" + current.getEpisode_number() + " · " + binding.titleText.getText().toString());
        }
        // The adapter is created on the first call and reused after that. Reuse swaps the items,
        // season and selection and clears the watched ids before redrawing every row.
        if (episodeAdapter == null) {
            episodeAdapter = new EpisodeAdapter(episodes, selectedPosition, season, null, activity);
            binding.episodeList.setAdapter(episodeAdapter);
        } else {
            episodeAdapter.setItems(episodes);
            episodeAdapter.setSelectedSeason(season);
            episodeAdapter.setSelectedPosition(selectedPosition);
            episodeAdapter.setWatchedVideoIds(null);
            episodeAdapter.notifyItemRangeChanged(0, episodes.size());
        }

        // Posted so that the scroll runs after the adapter change has been laid out.
        binding.episodeList.post(() -> {
            scrollEpisodeTo(selectedPosition);
        });
        // Set on every call, so the listener also covers an adapter created during this call.
        episodeAdapter.setClickListener((v, pos) -> onEpisodeSelected(v, pos));
        // The header shows the localized season label with the number and the episode label with
        // the count of loaded episodes.
        binding.seasonText.setText(ConcurrentMapLookup.getValueByKey("season") + " " + season);
        binding.episodeCountText.setText(ConcurrentMapLookup.getValueByKey("episode") + " " + episodes.size());
    }

    public final void scrollEpisodeTo(int position) {
        binding.episodeList.scrollToPosition(position);
    }

    /**
     * Moves to the episode after episodeIndex, crossing into the next season when the current one
     * is finished. It only passes the video id to playerListener and does not change episodeIndex
     * itself.
     */
    public void playNextEpisode() {
        // 没有剧集
        if (episodes.isEmpty()) {
            // With nothing to play, the play icon is shown and the bars stay up without an
            // auto-hide.
            setPlayIcon(false);
            showControlsNow();
            return;
        }

        int nextIndex = episodeIndex + 1;
        // 处理最后一集
        if (episodeIndex == episodes.size() - 1) {
            // seasons is sorted ascending, so its last entry is the final season; the comparison
            // is done on unboxed ints.
            if (selectedSeason == (Integer) seasons.get(seasons.size() - 1)) {
                setPlayIcon(false);
                showControlsNow();
                return;
            }

            // 切换到下一季度
            int currentIndex = seasons.indexOf(selectedSeason);
            selectedSeason = (Integer) seasons.get(currentIndex + 1);
            // episodes is cleared before the fetch, so if the next season is empty the list stays
            // empty.
            episodes.clear();
            List episodeList = CommonUtils.loadSeriesWithProgress(videoInfo.getId(), null, selectedSeason);
            // 下一季没有剧集
            if (episodeList == null || episodeList.isEmpty()) {
                setPlayIcon(false);
                showControlsNow();
                return;
            }

            episodes.addAll(episodeList);
            nextIndex = 0;
        }

        // Either the position after the current one, or 0 in a newly loaded season.
        int episodeId = ((SeriesBean) episodes.get(nextIndex)).getVideoId();
        if (playerListener != null) {
            playerListener.onEpisodeClick(episodeId);
        }
    }

    public final void onEpisodeSelected(View v, int pos) {
        if (playerListener != null) {
            // The highlight moves immediately; without a playerListener the tap does nothing.
            episodeAdapter.setSelectedPosition(pos);
            playerListener.onEpisodeClick(((SeriesBean) episodes.get(pos)).getVideoId());
        }
    }

    public final void onEpisodePageSelected(SelectableListAdapter adapter, PopupEpisodesBinding sectionToVideoBinding, int curEpisode, boolean isDownload, View v, int pos) {
        adapter.setSelectedPosition(pos);
        RecyclerView mEpisodes = sectionToVideoBinding.episodeList;
        TextView mDownloadSelected = sectionToVideoBinding.downloadSelectedButton;
        // Pages hold 20 episodes: page pos covers positions pos × 20 up to (pos + 1) × 20 − 1,
        // clipped to the list size. For example, page 2 of 45 episodes covers 40 to 44.
        int start = pos * 20;
        int end = Math.min(episodes.size(), (pos + 1) * 20);
        // subList is a view over episodes, so the page depends on that list staying unchanged
        // while the popup is open.
        setupEpisodeList(mEpisodes, mDownloadSelected, episodes.subList(start, end), curEpisode, pos, isDownload);
    }

    /**
     * 将选中的剧集加入下载
     */
    public final void addToDownloadList(List selectedEpisodes) {
        if (selectedEpisodes == null || selectedEpisodes.isEmpty()) {
            return;
        }

        // Off Wi-Fi, the same three steps run through addToDownloadAndNotify as the dialog's
        // callback; on Wi-Fi they run at once. episodePopup must exist, because it is dismissed on
        // both paths.
        if (!NetworkUtils.isWifiConnected(activity)) {
            NetworkTipDialog.show(activity, () -> addToDownloadAndNotify(selectedEpisodes));
        } else {
            loadEpisodesInBackground(selectedEpisodes);
            episodePopup.dismiss();
            DialogHelper.showSuccessToast(activity, ConcurrentMapLookup.getValueByKey("add_to_download"));
        }
    }

    /** 显示相似视频列表 */
    public final void loadSimilar(String sourceUrl, String tagsJson) {
        // Old results are dropped first, so the new adapter starts empty and fills when the
        // background request returns.
        similarVideos.clear();
        // The grid and spacing are added only while the list has no layout manager, so repeated
        // loads do not stack decorations.
        if (binding.similarList.getLayoutManager() == null) {
            // Three columns, with vertical scrolling turned off on the grid itself.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            GridSpacingDecoration decoration = new GridSpacingDecoration(3, 30, false);
            binding.similarList.setLayoutManager(layoutManager);
            binding.similarList.addItemDecoration(decoration);
        }

        VideoJoinAdapter myListAdapter = new VideoJoinAdapter(similarVideos, activity);
        binding.similarList.setAdapter(myListAdapter);
        myListAdapter.setClickListener((v, pos) -> onSimilarClick(v, pos));

        // The request starts on a new thread; loadSimilarVideos posts the adapter refresh back to
        // the UI thread.
        new Thread(() -> {
            loadSimilarVideos(sourceUrl, myListAdapter, tagsJson);
        }).start();
    }

    public final void onSimilarClick(View v, int pos) {
        if (joinListener != null) {
            // The video id and source type both come from the tapped item in similarVideos.
            joinListener.onVideoSwitch(((VideoJoin) similarVideos.get(pos)).getVideoId(), ((VideoJoin) similarVideos.get(pos)).getSourceType());
        }
    }

    // ==================== 字幕设置 ====================

    /** 显示字幕设置侧边弹窗 */
    public final void showSubtitleSettings() {
        hideControls();
        PopupSubtitleSettingsBinding settingsBinding = PopupSubtitleSettingsBinding.inflate(activity.getLayoutInflater());
        // The panel is 40% of the display width (for example 2400 px gives 960 px) and the full
        // height, and it slides in from the end edge.
        int width = (int) (binding.getRoot().getResources().getDisplayMetrics().widthPixels * 0.4);
        PopupWindow popup = new PopupWindow(settingsBinding.getRoot(), width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(R.style.PopupRightAnimation);
        popup.showAtLocation(binding.getRoot(), Gravity.END, 0, 0);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The activity window is dimmed to half opacity while the panel is open;
        // restoreSubtitleWindow sets it back when the panel is dismissed.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);
        popup.setOnDismissListener(this::restoreSubtitleWindow);
        settingsBinding.getRoot().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        updateSubtitleDelayText(settingsBinding.delayText);
        settingsBinding.delayMinusButton.setOnClickListener(v -> {
            // A null delay counts as 0, and each tap moves it by 0.1 s.
            double value = subtitleDelay == null ? 0 : subtitleDelay;
            // Rounding to one decimal through a string keeps float error from building up: 0.1 +
            // 0.2 would otherwise be 0.30000000000000004. Locale.ROOT keeps the decimal separator
            // a dot, so Double.valueOf can parse it.
            subtitleDelay = Double.valueOf(String.format(Locale.ROOT, "%.1f", value - 0.1));
            updateSubtitleDelayText(settingsBinding.delayText);
        });
        settingsBinding.delayPlusButton.setOnClickListener(v -> {
            double value = subtitleDelay == null ? 0 : subtitleDelay;
            subtitleDelay = Double.valueOf(String.format(Locale.ROOT, "%.1f", value + 0.1));
            updateSubtitleDelayText(settingsBinding.delayText);
        });
        // The size choices come in pairs, a circle and its text label. Both members of a pair
        // write the same fraction of the video view's shorter side: 0.04, 0.053 or 0.067.
        updateSubtitleSizeButtons(settingsBinding);
        settingsBinding.sizeSmallCircle.setOnClickListener(v -> setSubtitleSizeSmall(settingsBinding, v));
        settingsBinding.sizeSmallText.setOnClickListener(v -> setSubtitleSizeMedium(settingsBinding, v));
        settingsBinding.sizeMediumCircle.setOnClickListener(v -> setSubtitleSizeLarge(settingsBinding, v));
        settingsBinding.sizeMediumText.setOnClickListener(v -> setSubtitleSizeDefault(settingsBinding, v));
        settingsBinding.sizeLargeCircle.setOnClickListener(v -> setSubtitleSizeHuge(settingsBinding, v));
        settingsBinding.sizeLargeText.setOnClickListener(v -> setSubtitleSizeMax(settingsBinding, v));
        // The preference defaults to off when it has never been written.
        boolean subtitleBackground = PrefsManager.getInstance().getBoolean("flutter.subtitleBackground", Boolean.FALSE);
        settingsBinding.backgroundSwitch.setImageResource(subtitleBackground ? R.mipmap.switch_on : R.mipmap.switch_off);
        settingsBinding.backgroundSwitch.setOnClickListener(v -> toggleSubtitleBackground(settingsBinding, v));
        // Reflects hardwareDecode, which loadRecord restores from the play record.
        settingsBinding.hardwareDecodeSwitch.setImageResource(hardwareDecode == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        settingsBinding.hardwareDecodeSwitch.setOnClickListener(v -> toggleHardwareDecode(settingsBinding, v));
    }

    /**
     * Undoes the dimming from showSubtitleSettings; it runs as the panel's dismiss listener.
     */
    public final void restoreSubtitleWindow() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }

    public final void updateSubtitleDelayText(TextView delayText) {
        double value = subtitleDelay == null ? 0 : subtitleDelay;
        // The sign is written separately and the magnitude without sign. For example, -0.3 shows
        // as "- 0.3 s", and 0 shows with an empty sign as " 0.0 s".
        String prefix = value > 0 ? "+" : (value == 0 ? "" : "-");
        delayText.setText(String.format("%s %s s", prefix, Math.abs(value)));
    }

    public final void updateSubtitleSizeButtons(PopupSubtitleSettingsBinding settingsBinding) {
        PrefsManager p = PrefsManager.getInstance();
        // The stored string is parsed without the fallback that getSubtitleSize uses.
        float sizeNow = Float.parseFloat(p.getString("flutter.subtitleSize2", String.valueOf(0.053f)));
        // 更新字幕大小按钮的 UI 状态
        if (sizeNow == 0.04f) {
            settingsBinding.sizeSmallCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_select);
            settingsBinding.sizeMediumCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            settingsBinding.sizeLargeCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            settingsBinding.sizeSmallText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            settingsBinding.sizeMediumText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            settingsBinding.sizeLargeText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
        } else if (sizeNow == 0.053f) {
            settingsBinding.sizeSmallCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            settingsBinding.sizeMediumCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_select);
            settingsBinding.sizeLargeCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            settingsBinding.sizeSmallText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            settingsBinding.sizeMediumText.setTextColor(ContextCompat.getColor(activity, R.color.white));
            settingsBinding.sizeLargeText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
        } else {
            settingsBinding.sizeSmallCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            settingsBinding.sizeMediumCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            settingsBinding.sizeLargeCircle.setBackgroundResource(R.drawable.shape_circle_subtitle_select);
            settingsBinding.sizeSmallText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            settingsBinding.sizeMediumText.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            settingsBinding.sizeLargeText.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    public final void setSubtitleSizeSmall(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Stores the fraction and resizes the subtitles at once from the current view size. For
        // example, a 607 px side gives about 24 px before the px to sp conversion.
        PrefsManager.getInstance().putString("flutter.subtitleSize2", String.valueOf(0.04f));
        updateSubtitleSizeButtons(settingsBinding);
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * 0.04f));
    }

    public final void setSubtitleSizeMedium(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Bound to the small text label; writes the same 0.04 as the small circle.
        PrefsManager.getInstance().putString("flutter.subtitleSize2", String.valueOf(0.04f));
        updateSubtitleSizeButtons(settingsBinding);
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * 0.04f));
    }

    public final void setSubtitleSizeLarge(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Bound to the medium circle; writes 0.053, for example about 32 px for a 607 px side.
        PrefsManager.getInstance().putString("flutter.subtitleSize2", String.valueOf(0.053f));
        updateSubtitleSizeButtons(settingsBinding);
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * 0.053f));
    }

    public final void setSubtitleSizeDefault(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Bound to the medium text label; writes the same 0.053.
        PrefsManager.getInstance().putString("flutter.subtitleSize2", String.valueOf(0.053f));
        updateSubtitleSizeButtons(settingsBinding);
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * 0.053f));
    }

    public final void setSubtitleSizeHuge(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Bound to the large circle; writes 0.067, for example about 41 px for a 607 px side.
        PrefsManager.getInstance().putString("flutter.subtitleSize2", String.valueOf(0.067f));
        updateSubtitleSizeButtons(settingsBinding);
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * 0.067f));
    }

    public final void setSubtitleSizeMax(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Bound to the large text label; writes the same 0.067.
        PrefsManager.getInstance().putString("flutter.subtitleSize2", String.valueOf(0.067f));
        updateSubtitleSizeButtons(settingsBinding);
        binding.subtitleText.setTextSize(ScreenUtils2.px2sp(Math.min(videoView.getHeight(), videoView.getWidth()) * 0.067f));
    }

    public final void toggleSubtitleBackground(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // The preference and the switch flip together. The subtitle view gets a transparent
        // background when the option is off and subtitle_bg when it is on.
        if (PrefsManager.getInstance().getBoolean("flutter.subtitleBackground", Boolean.FALSE)) {
            PrefsManager.getInstance().putBoolean("flutter.subtitleBackground", Boolean.FALSE);
            settingsBinding.backgroundSwitch.setImageResource(R.mipmap.switch_off);
            binding.subtitleText.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        } else {
            PrefsManager.getInstance().putBoolean("flutter.subtitleBackground", Boolean.TRUE);
            binding.subtitleText.setBackgroundColor(ContextCompat.getColor(activity, R.color.subtitle_bg));
            settingsBinding.backgroundSwitch.setImageResource(R.mipmap.switch_on);
        }
    }

    public final void toggleHardwareDecode(PopupSubtitleSettingsBinding settingsBinding, View view) {
        // Flips between 1 and 0. Any value other than 1 becomes 1.
        hardwareDecode = (hardwareDecode == 1) ? 0 : 1;
        settingsBinding.hardwareDecodeSwitch.setImageResource(hardwareDecode == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        if (playerListener != null) {
            // The new mode is passed to onPlayerRetry; this controller does not rebuild the player
            // itself.
            playerListener.onPlayerRetry(hardwareDecode);
        }
    }

    // ==================== 音轨/字幕设置 ====================

    /** 跳转到音轨字幕设置页面 */
    public final void openAudioSubtitleSettings() {
        hideControls();
        String title = ConcurrentMapLookup.getValueByKey("audio");
        String subtitle = ConcurrentMapLookup.getValueByKey("subtitles");
        // Titles are read in list order from the audio tracks and from
        // subtitleController.subtitleBeans, so the index the screen returns is a position in those
        // lists. subtitleController must have been set through setSubtitleController first.
        List audio = Stream.of(trackHelper.getAudioTracks()).map(given -> ((AudioBean) given).getTitle()).toList();
        List subtitles = Stream.of(subtitleController.subtitleBeans).map(given -> ((SubtitleBean) given).getTitle()).toList();
        int audioIndex = trackHelper.getSelectedIndex();
        int subtitleIndex = subtitleController.getSelectedIndex();
        AudioAndSubtitleActivity.start(activity, title, subtitle, audio, subtitles, audioIndex, subtitleIndex, new TrackSelectListener() {
            @Override
            public void onSubtitleSelected(int index) {
                subtitleController.selectSubtitle(index, false);
            }

            @Override
            public void onAudioSelected(int index) {
                // The index is the position in the audio list passed to the screen.
                trackHelper.selectTrack(index, true);
            }
        });
    }

    /** 后台读取播放记录与码率来源 */
    public final void loadSourcesAsync() {
        // loadRecord runs off the UI thread and posts startPlaybackAt when it finishes.
        new Thread(() -> {
            loadRecord();
        }).start();
    }

    // ==================== 视频比例 ====================

    public void showRatioMenu() {
        // The map pairs ratio modes (keys) with labels (values); the stored mode defaults to 0.
        Map ratios = CommonUtils.getAspectRatioMap(activity);
        int currentRatio = PrefsManager.getInstance().getInt("sp_vod_video_ratio", 0);
        List values = new ArrayList<>(ratios.values());
        // The current label's position in the values list, or -1 if the stored mode is not a key.
        int selectedIndex = values.indexOf(ratios.get(currentRatio));
        DialogHelper.showEpisodeListDialog(activity, values, selectedIndex, i -> applyRatio(ratios, values, i));
    }

    public final void applyRatio(Map ratios, List values, int which) {
        // 保存并应用视频比例模式
        int mode = (Integer) ratios.keySet().toArray()[which];
        PrefsManager.getInstance().putInt("sp_vod_video_ratio", mode);
        binding.fullControl.setRatioText((String) values.get(which));
        videoView.setResizeMode(mode);
    }

    // ==================== 字幕大小 ====================

    /** 读取当前字幕大小设置 */
    public float getSubtitleSize() {
        // A missing preference yields 0.053, and so does a stored value that does not parse.
        try {
            return Float.parseFloat(PrefsManager.getInstance().getString("flutter.subtitleSize2", String.valueOf(0.053f)));
        } catch (Exception e) {
            return 0.053f;
        }
    }


    // ==================== 播放器事件回调 ====================

    /** 设置字幕控制器 */
    public void setSubtitleController(SubtitleController subtitleManager) {
        this.subtitleController = subtitleManager;
    }

    /**
     * Runs on the UI thread once loadPlaybackInfo has the details. The subtitle reload is
     * requested before the loading dialog closes and updateDetails fills the screen.
     */
    public final void onPlayerReady() {
        // 视频信息加载完成后通知回调
        if (playerListener != null) {
            playerListener.onSubtitleReload();
        }

        // 关闭加载框并更新视频信息
        LoadingDialogManager.getInstance().dismissLoadingOnUiThread();
        updateDetails();
    }

    public void setTrackSource(QualityChangeListener trackSource1) {
        // Routes quality changes from QualityMenu to the given listener; trackManager exists only
        // after init.
        trackManager.setListener(trackSource1);
    }

    /** 后台加载视频详情、剧集、封面与播放记录 */
    public final void loadPlaybackInfo() {
        // Runs on the thread started by showLoading, and each step needs the one before: the
        // details first, then, for contentType 3, the episode to play, which replaces videoId.
        // Only then are the cover and record resolved. A failed step has already finished the
        // activity, so the chain stops.
        if (!loadVideoInfo()) return;
        if (contentType == 3 && !loadCurrentEpisode()) return;

        resolveCover();
        // The record loads on yet another thread, so startPlaybackAt and onPlayerReady, both
        // posted to the UI thread, can arrive in either order.
        loadSourcesAsync();

        // 更新视频信息
        activity.runOnUiThread(this::onPlayerReady);
    }

    // ==================== 显示加载器 & 初始化数据 ====================

    public final void showLoading() {
        // The dialog is shown first. The load runs on a new thread because loadVideoInfo blocks
        // until the API answers.
        LoadingDialogManager.getInstance().showLoadingOnUiThread(activity, activity.getString(R.string.loading));

        // 后台加载播放信息
        new Thread(this::loadPlaybackInfo).start();
    }

    // ==================== 内部辅助方法 ====================

    /** 解析播放地址（本地文件 / ApiProxy 流 / 已下载） */
    public String resolveUrl(String url) {
        // A null address gives an empty string.
        if (url == null) {
            return "";
        }

        // 隐藏投屏按钮
        binding.fullControl.getBtnAirplay().setVisibility(View.GONE);

        // 非网络地址与本地路径：优先已下载文件，否则经 ApiProxy 生成播放地址
        if (!url.startsWith("http") && !url.startsWith("/storage") && !url.startsWith("/data")) {
            String local = resolveLocalPath(url);
            if (local != null) {
                return local;
            }
            url = createStreamUrl(url);
        }
        return url;
    }

    public final void startDownload() {
        // The success toast appears only when no stored download has this video's id; the download
        // proceeds either way.
        List list = downloadManager.getDownloads(false);
        if (list == null || list.isEmpty() || !Stream.of(list).anyMatch(given -> Objects.equals(((DownloadFile) given).getVideoId(), videoInfo.getId()))) {
            DialogHelper.showSuccessToast(activity, ConcurrentMapLookup.getValueByKey("add_to_download"));
        }

        // The button shows the localized "preparing" text until updateDownloadState sets a new
        // label.
        binding.downloadIcon.setVisibility(View.GONE);
        binding.downloadText.setText(ConcurrentMapLookup.getValueByKey("preparing"));
        binding.downloadProgressLayout.setVisibility(View.GONE);
        // The source choice runs on a new thread, and the store is called back on the UI thread
        // through loadPlaybackSource.
        new Thread(() -> fetchPlaybackUrl()).start();
    }

    public final void fetchPlaybackUrl() {
        // 获取视频播放地址
        String playbackUrl = CommonUtils.selectBitrateSource(videoInfo.getVideoSources());
        String summary = videoInfo.getTitle();
        String tagJson = PrefsManager.getInstance().getString("flutter.selectRoles", "");
        activity.runOnUiThread(() -> loadPlaybackSource(playbackUrl, summary, tagJson));
    }

    /**
     * 将当前视频加入下载
     */
    public final void loadPlaybackSource(String playbackUrl, String sourceSummary, String tagJson) {
        // When loadEpisodeSources adds an episode, these argument positions carry its id, cover,
        // runtime and the series title; here those positions are null.
        downloadManager.addDownload(videoInfo, null, null, null, videoInfo.getRuntime(), playbackUrl, null, sourceSummary, tagJson);
    }

    public final String resolveLocalPath(String remoteUrl) {
        List files = downloadManager.getDownloads(false);
        if (files != null && !files.isEmpty()) {
            // The first download whose stored address equals remoteUrl is used. Only status 46
            // returns its file path, and the listener is told about the local file before it is
            // returned.
            DownloadFile matched = (DownloadFile) Stream.of(files).filter(given -> matchesUrl(remoteUrl, (DownloadFile) given)).findFirst().orElse(null);
            if (matched != null && matched.getStatus().intValue() == 46) {
                if (playerListener != null) {
                    playerListener.onSourceSelected(matched.getFilePath());
                }
                return matched.getFilePath();
            }
        }
        return null;
    }

    public static boolean matchesUrl(String url, DownloadFile downloadFile) {
        // Exact string equality on the stored download address.
        return downloadFile.getDownloadUrl().equals(url);
    }

    /** 下载进度回调 */
    @Override
    public void onDownloadStatusChanged(int videoId, int status, int progress) {
        // Store callback, forwarded so the finishing-activity check runs before any view is
        // touched.
        onDownloadProgress(videoId, status, progress);
    }

    public final void onDownloadProgress(int videoId, int status, int progress) {
        // Updates are dropped once the activity is finishing or destroyed; otherwise they are
        // posted to the UI thread.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> updateDownloadState(videoId, status, progress));
        }
    }

    /** 按下载状态刷新下载按钮 */
    public final void updateDownloadState(int videoId, int status, int progress) {
        // Updates for other videos are ignored. downloadStatus keeps the last status seen for this
        // video, and startDownloadOrPlayback reads it.
        if (this.videoId == videoId) {
            downloadStatus = status;
            if (status != 46) {
                // 42, 43 and 44 show the downloading label, start icon and progress. 45 and 47
                // show the pause label and icon with progress. 46 shows the done label and
                // downloaded icon. Any other status shows the plain download icon. The progress
                // layout is hidden in the last two cases.
                if (status == 42 || status == 44 || status == 43) {
                    binding.downloadIcon.setVisibility(View.GONE);
                    binding.downloadText.setText(ConcurrentMapLookup.getValueByKey("downloading"));
                    binding.downloadProgressLayout.setVisibility(View.VISIBLE);
                    binding.downloadStateIcon.setPadding(8, 8, 8, 8);
                    binding.downloadStateIcon.setImageResource(R.mipmap.download_start);
                    binding.downloadProgress.setProgress(progress);
                    return;
                }
                if (status == 45 || status == 47) {
                    binding.downloadIcon.setVisibility(View.GONE);
                    binding.downloadText.setText(ConcurrentMapLookup.getValueByKey("pause"));
                    binding.downloadProgressLayout.setVisibility(View.VISIBLE);
                    binding.downloadStateIcon.setPadding(5, 0, 0, 0);
                    binding.downloadStateIcon.setImageResource(R.mipmap.download_pause);
                    binding.downloadProgress.setProgress(progress);
                    return;
                }
                binding.downloadIcon.setImageResource(R.mipmap.icon_download_white);
                binding.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                binding.downloadIcon.setImageResource(R.mipmap.downloaded);
                binding.downloadIcon.setVisibility(View.VISIBLE);
                binding.downloadText.setText(ConcurrentMapLookup.getValueByKey("done"));
            }
            binding.downloadProgressLayout.setVisibility(View.GONE);
        }
    }

    public void setPlayIcon(boolean playing) {
        if (playing) {
            // Both bars are updated together, so switching modes shows the same icon.
            portraitControl.getBtnPlay().setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.mipmap.pause_circle));
            fullControl.getBtnPlay().setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.mipmap.pause_circle));
        } else {
            portraitControl.getBtnPlay().setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.mipmap.play_circle));
            fullControl.getBtnPlay().setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.mipmap.play_circle));
        }
    }


    public final void onSpeedSelected(SeekBar seekBar, View v, int pos) {
        // Speed-label taps are posted to the UI thread before selectSpeed moves the seek bar.
        activity.runOnUiThread(() -> selectSpeed(pos, seekBar));
    }


    /** 为视频数据填充 UI 文本和按钮 */
    public final void updateDetails() {
        // Runs on the UI thread after the load. For any source type other than 2 it reads episodes
        // at episodeIndex, so resolveCover must already have set a valid position.
        AutoSize.autoConvertDensityOfGlobal(activity);
        binding.homeText.setText(ConcurrentMapLookup.getValueByKey("mobile_home"));
        binding.titleText.setText(videoInfo.getTitle());
        if (videoInfo.getSourceType() == 2) {
            setTitleText(binding.titleText.getText().toString());
        } else {
            SeriesBean current = (SeriesBean) episodes.get(episodeIndex);
            setTitleText("S" + current.getSeason_number() + ".E" + current.getEpisode_number() + " · " + binding.titleText.getText().toString());
        }

        try {
            // The rating is shown with one decimal; for example "7.25" becomes "7.3". Any parse
            // failure, a null string included, shows "0.0".
            float s = Float.parseFloat(videoInfo.getVoteAverage());
            String rating = String.format(Locale.ROOT, "%.1f", s);
            binding.ratingText.setText(rating);
        } catch (Exception ignore) {
            binding.ratingText.setText("0.0");
        }
        binding.descriptionText.setText(videoInfo.getDescription());
        // The year is the text before the first '-'; for example "2019-05-03" gives "2019".
        binding.yearText.setText(videoInfo.getReleaseDate().split("-")[0]);
        binding.runtimeText.setText(ScreenUtils2.formatRuntimeLabel(videoInfo.getRuntime()));
        // A missing or empty certificate falls back to "PG" for source type 2 and "TV-PG"
        // otherwise.
        binding.certificateText.setText(videoInfo.getCertificate() == null || videoInfo.getCertificate().isEmpty() ? (videoInfo.getSourceType() == 2 ? "PG" : "TV-PG") : videoInfo.getCertificate());

        // 有剧集时显示剧集列表，否则显示单片下载状态
        if (episodes != null && !episodes.isEmpty()) {
            binding.fullControl.getEpisode().setVisibility(View.VISIBLE);
            binding.fullControl.getNext().setVisibility(View.VISIBLE);
            binding.episodeSection.setVisibility(View.VISIBLE);
            binding.episodeList.setVisibility(View.VISIBLE);
            showSeason(((SeriesBean) episodes.get(episodeIndex)).getSeason_number());
        } else {
            binding.episodeSection.setVisibility(View.GONE);
            binding.episodeList.setVisibility(View.GONE);
            binding.fullControl.getEpisode().setVisibility(View.GONE);
            binding.fullControl.getNext().setVisibility(View.GONE);
            // The controller registers for progress only in this branch. It then replays the
            // stored state of any existing download of this video, so the button starts out
            // correct.
            downloadManager.addProgressListener(this);
            List downloads = downloadManager.getDownloads(false);
            if (downloads != null && !downloads.isEmpty()) {
                DownloadFile matched = (DownloadFile) Stream.of(downloads).filter(given -> isSameVideo((DownloadFile) given)).findFirst().orElse(null);
                if (matched != null) {
                    onDownloadProgress(matched.getVideoId(), matched.getStatus(), matched.getProgress());
                }
            }
        }

        updateFileName();

        String imdbIcon = null;
        if (videoInfo.getImdbId() != null) {
            // The generated image is seeded with the absolute hash code of the id from getImdbId.
            imdbIcon = IdenticonGenerator.generateIdenticonBase64(Math.abs(videoInfo.getImdbId().hashCode()));
        }

        // Work on views and images stops here if the activity is going away; Glide is given the
        // application context.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // The generated image is loaded as a base64 PNG data URI.
        Glide.with(MyApplication.getAppContext()).load("data:image/png;base64," + imdbIcon).into(binding.imdbImage);
        binding.castTitle.setVisibility(castAndCrew != null && !castAndCrew.isEmpty() ? View.VISIBLE : View.GONE);
        binding.castList.setVisibility(castAndCrew != null && !castAndCrew.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is created on each call, and the cast section's visibility follows whether
        // castAndCrew has entries.
        CreditsAdapter castAdapter = new CreditsAdapter(castAndCrew, activity);
        binding.castList.setAdapter(castAdapter);
        castAdapter.setClickListener(this::openCastDetail);

        Map ratios = CommonUtils.getAspectRatioMap(activity);
        int currentRatio = PrefsManager.getInstance().getInt("sp_vod_video_ratio", 0);
        // The label shown is the one whose key equals the stored mode; if nothing matches, the bar
        // keeps its previous text.
        for (Object o : ratios.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (currentRatio == ((Integer) entry.getKey()).intValue()) {
                binding.fullControl.setRatioText((String) entry.getValue());
                break;
            }
        }

        binding.fullControl.setSpeedText(ConcurrentMapLookup.getValueByKey("speed") + "(" + getSpeedLabel() + ")");
        binding.fullControl.setEpisodeText(ConcurrentMapLookup.getValueByKey("episodes"));
        binding.fullControl.setSubtitleText(ConcurrentMapLookup.getValueByKey("audio") + " & " + ConcurrentMapLookup.getValueByKey("subtitles"));
        binding.downloadText.setText(ConcurrentMapLookup.getValueByKey("download"));
        binding.fullControl.setNextText(ConcurrentMapLookup.getValueByKey("next") + " " + ConcurrentMapLookup.getValueByKey("episode"));
        binding.lockTopText.setText(ConcurrentMapLookup.getValueByKey("lock_content_top"));
        binding.lockBottomText.setText(ConcurrentMapLookup.getValueByKey("lock_content_bottom"));
        binding.myListText.setText(ConcurrentMapLookup.getValueByKey("my_list"));
        binding.shareText.setText(ConcurrentMapLookup.getValueByKey("share"));
        binding.feedbackText.setText(ConcurrentMapLookup.getValueByKey("feedback"));
        binding.similarText.setText(ConcurrentMapLookup.getValueByKey("similar"));
        binding.castTitle.setText(ConcurrentMapLookup.getValueByKey("cast_crew"));
        // Similar videos are loaded last, from the values given to init.
        loadSimilar(initialPlayUrl, initialTagJson);
    }

    public final void updateFileName() {
        String deviceId = AppContextHolder.getInstance().getDeviceId();
        // updatedAt is in seconds. Multiplying by 1000L makes it milliseconds in long arithmetic,
        // so a value such as 1,700,000,000 does not overflow int.
        String date = DeviceInfo.formatMillis(videoInfo.getUpdatedAt().intValue() * 1000L, "yyyyMMdd");
        String fileName;
        // For contentType 3 the current episode is read at episodeIndex, so that position must
        // already be valid.
        if (contentType == 3) {
            SeriesBean current = (SeriesBean) episodes.get(episodeIndex);
            fileName = videoInfo.getTitle() + "_S" + current.getSeason_number() + ".E" + current.getEpisode_number();
        } else {
            fileName = videoInfo.getTitle() + "";
        }

        // The name is a fixed prefix, the device id, the yyyyMMdd date and the title, ending in
        // ".mp4". Episodes add a suffix; for example "Title", season 1 episode 2 becomes
        // "Title_S1.E2.mp4".
        binding.fileNameText.setText("spiderman_" + deviceId + "/" + date + "/" + fileName + ".mp4");
        // The size line starts as the runtime only; StreamProgressListener later rewrites it as
        // "size - runtime" once the length is known.
        binding.fileSizeText.setText(ScreenUtils2.formatRuntime(videoInfo.getRuntime()));
    }

    public final void openCastDetail(View it, int pos) {
        Intent intent = new Intent(activity, CastAndCrewDetailActivity.class);
        // castAndCrew items are passed as Parcelable extras under "cast_crew".
        intent.putExtra("cast_crew", (Parcelable) castAndCrew.get(pos));
        castLauncher.launch(intent);
    }

    /**
     * Runs on a background thread. The record is found by videoId and the selected-roles JSON; for
     * a series, videoId is the episode's id as set in loadCurrentEpisode.
     */
    public final void loadRecord() {
        String tagJson = PrefsManager.getInstance().getString("flutter.selectRoles", "");
        RecordEntity record = PlayRecordRepository.getInstance(activity).findRecord(videoId, tagJson);
        // Without a record, playback starts at 0, with no subtitle delay (null) and hardware
        // decoding on (1).
        resumePosition = record != null ? record.getPlayTime() : 0;
        subtitleDelay = record != null ? record.getSubtitleDelay() : null;
        hardwareDecode = record != null && record.getHardwareDecode() != null ? record.getHardwareDecode() : 1;
        List sources;
        // Films take their sources from the details already loaded. Series fetch the episode's
        // sources by series id and episode video id.
        if (contentType == 2) {
            sources = videoInfo.getVideoSources();
        } else {
            sources = CommonUtils.fetchVideoSources(videoInfo.getId(), videoId);
        }
        trackManager.setSources(sources);
        // The chosen summary and resumePosition are handed over together by startPlaybackAt.
        sourceSummary = CommonUtils.selectBitrateSource(sources);
        activity.runOnUiThread(this::startPlaybackAt);
    }

    public final void startPlaybackAt() {
        // Nothing starts if playerListener is still null at this point.
        if (playerListener != null) {
            playerListener.onSourceReady(resumePosition, sourceSummary);
        }
    }

    public final void resolveCover() {
        String cover;
        if (contentType == 2) {
            // -1 marks the film case, and showEpisodePopup returns at once for it.
            episodeIndex = -1;
            cover = backdropPath;
        } else {
            // This is the position of the episode whose video id equals videoId. The cover falls
            // back from that episode's own cover to the wide backdrop and then to the plain
            // backdrop.
            episodeIndex = episodes.indexOf(Stream.of(episodes).filter(given -> isCurrentVideo((SeriesBean) given)).findFirst().orElse(null));
            cover = ((SeriesBean) episodes.get(episodeIndex)).getCover();
            if (cover == null || cover.isEmpty()) {
                cover = videoInfo.getWideBackdropPath();
                if (cover == null || cover.isEmpty()) {
                    cover = videoInfo.getBackdropPath();
                }
            }
        }
        // The image load is posted to the UI thread because this runs on the loader thread.
        loadArtworkAsync(cover);
    }

    public final boolean isCurrentVideo(SeriesBean it) {
        return it.getVideoId() == videoId;
    }

    public final boolean isSameVideo(DownloadFile file) {
        // getVideoId is boxed here; equals compares it with the autoboxed videoId by value.
        return file.getVideoId().equals(videoId);
    }

    public final void loadSimilarVideos(String sourceUrl, VideoJoinAdapter adapter, String tagsJson) {
        // A non-null sourceUrl makes this a search request; otherwise the request is built from
        // the video's tag ids or the selected role ids.
        if (sourceUrl != null) {
            ApiRepository.getInstance().search(sourceUrl, new DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    BaseModel response = (BaseModel) result;
                    if (response != null && response.getData() != null) {
                        // The response data is serialised again and parsed into VideoJoin items.
                        // Only the first six are kept: 10 results give 6, and 4 give 4.
                        List list = new Gson().fromJson(new Gson().toJson(response.getData()), new TypeToken<List<VideoJoin>>() {
                        }.getType());
                        similarVideos.addAll(list.subList(0, Math.min(list.size(), 6)));
                        // The list is added to on the callback thread, and the adapter is notified
                        // on the UI thread.
                        activity.runOnUiThread(adapter::notifyDataSetChanged);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    VideoLog.error(errorMsg);
                }
            });

            return;
        }

        List tags = videoInfo.getTags();
        // Tag ids are sent as strings; with no tags the list is empty.
        List tagIds = tags != null ? Stream.of(tags)
                .map(given -> String.valueOf(((CmsTags) given).getId())).toList() : new ArrayList<>();
        List roleIds = new Gson().fromJson(tagsJson, new TypeToken<List<Integer>>() {
        }.getType());

        // When role ids are present, only they are sent and the tags are passed as null. When
        // roleIds is null or empty, the tag ids are sent instead.
        ApiRepository.getInstance().getReleasedVideos(roleIds != null && !roleIds.isEmpty() ? null : tagIds, contentType, roleIds == null || roleIds.isEmpty() ? null : roleIds, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseModel response = (BaseModel) result;
                if (response != null && response.getData() != null) {
                    Gson gson = new Gson();
                    // Here the results sit under a "list" key of the response map, whereas the
                    // search response's data is the list itself.
                    Map similar = gson.fromJson(gson.toJson(response.getData()), Map.class);
                    if (similar != null && !similar.isEmpty() && similar.containsKey("list") && similar.get("list") != null) {
                        List list = new Gson().fromJson(gson.toJson(similar.get("list")), new TypeToken<List<VideoJoin>>() {
                        }.getType());
                        similarVideos.addAll(list.subList(0, Math.min(list.size(), 6)));
                        activity.runOnUiThread(adapter::notifyDataSetChanged);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                VideoLog.error(errorMsg);
            }
        });
    }

    /**
     * Blocks the calling thread on a one-count latch until either callback fires. A null result,
     * from onError or from empty data, finishes the activity and returns false; an interrupted
     * wait returns false without finishing it.
     */
    public final boolean loadVideoInfo() {
        // 在后台线程中同步等待接口结果，再反序列化为 VideoInfoBean
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<VideoInfoBean> resultRef = new AtomicReference<>();
        ApiRepository.getInstance().getVideoInfo(videoId, contentType, new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseModel room = (BaseModel) result;
                if (room != null && room.getData() != null) {
                    Gson gson = new Gson();
                    VideoInfoBean info = gson.fromJson(gson.toJson(room.getData()), VideoInfoBean.class);
                    // The AtomicReference carries the parsed details from the callback thread to
                    // the waiting thread.
                    resultRef.set(info);
                } else resultRef.set(null);
                // countDown comes last in each callback, so the result is stored before await
                // returns.
                latch.countDown();
            }

            @Override
            public void onError(String errorMsg) {
                resultRef.set(null);
                latch.countDown();
            }
        });

        try {
            latch.await();
            videoInfo = resultRef.get();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        if (videoInfo == null) {
            activity.finish();
            return false;
        }
        loadCastAndCrew();

        if (videoInfo.getSourceType() == 3 && videoInfo.getSeasons() != null) {
            // Only type 3 details with a season list set seasons. The list is sorted ascending, so
            // its last entry is the highest season.
            seasons = (ArrayList) videoInfo.getSeasons();
            Collections.sort(seasons);
        }
        // resolveCover uses backdropPath as the film cover.
        backdropPath = videoInfo.getBackdropPath();
        return true;
    }

    public final void loadCastAndCrew() {
        // A fresh list on each load: creators first, then actors. Null or empty groups are
        // skipped.
        castAndCrew = new ArrayList();
        List<CmsCredits> creators = videoInfo.getCreators();
        if (creators != null && !creators.isEmpty()) {
            castAndCrew.addAll(creators);
        }

        List<CmsCredits> actors = videoInfo.getActors();
        if (actors != null && !actors.isEmpty()) {
            castAndCrew.addAll(actors);
        }
    }

    public final boolean loadCurrentEpisode() {
        // The season-arrow update is posted; it reads seasons, which loadVideoInfo has just set
        // for a series.
        activity.runOnUiThread(this::updateSeasonVisibility);
        // A null episode finishes the activity. Otherwise videoId is replaced with the episode's
        // own video id, so the later steps work on that episode.
        SeriesBean current = findResumeEpisode();
        if (current == null) {
            activity.finish();
            return false;
        }

        videoId = current.getVideoId();
        return true;
    }

    public final void updateSeasonVisibility() {
        binding.seasonArrow.setVisibility(seasons.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public final SeriesBean findResumeEpisode() {
        // Without a starting episode id (0 or below), the last season is loaded and the episode
        // from the first play record is chosen, falling back to that season's first episode.
        if (initialEpisodeId <= 0) {
            String tagJson = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            List records = PlayRecordRepository.getInstance(activity).findRecords(videoId, tagJson);
            // Because loadVideoInfo sorted the list, this is the highest season number.
            int lastSeason = (Integer) seasons.get(seasons.size() - 1);
            List episodeList = CommonUtils.loadSeriesWithProgress(videoInfo.getId(), null, lastSeason);
            if (episodeList == null || episodeList.isEmpty()) {
                return null;
            }

            episodes.clear();
            episodes.addAll(episodeList);
            SeriesBean fallback = (SeriesBean) episodes.get(0);
            if (records == null || records.isEmpty()) {
                return fallback;
            }
            RecordEntity record = (RecordEntity) records.get(0);
            // Only the first record is consulted; if its video is not in this season, the first
            // episode is used.
            return (SeriesBean) Stream.of(episodes).filter(given -> matchesRecord(record, (SeriesBean) given)).findFirst().orElse(fallback);
        }

        episodes.clear();
        // With a starting id, the series is loaded by episode id with no season given.
        List episodeList = CommonUtils.loadSeriesWithProgress(videoInfo.getId(), initialEpisodeId, null);
        if (episodeList == null || episodeList.isEmpty()) {
            return null;
        }

        episodes.addAll(episodeList);
        // The episode matching initialEpisodeId is chosen, or the first loaded one if none
        // matches.
        return (SeriesBean) Stream.of(episodes).filter(given -> isResumeEpisode((SeriesBean) given)).findFirst().orElse(episodes.get(0));
    }

    public final boolean isResumeEpisode(SeriesBean it) {
        return it.getVideoId() == initialEpisodeId;
    }

    public void loadArtworkAsync(String v) {
        // Callers run on the loader thread, so the image load is posted to the UI thread.
        activity.runOnUiThread(() -> loadArtwork(v));
    }

    public final void loadArtwork(String v) {
        if (videoView == null) {
            return;
        }

        // Nothing loads once the playback state is above 1 or the activity is going away;
        // ArtworkTarget repeats the state check when the image arrives.
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || videoView.getPlaybackState() > 1) {
            return;
        }

        if (v != null && !v.isEmpty()) {
            // 加载封面图
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565);
            // Paths without an http or https scheme are treated as relative and get the image host
            // prefix. The result goes to an ArtworkTarget rather than straight to a view.
            Glide.with(MyApplication.getAppContext()).load(!v.startsWith("http://") && !v.startsWith("https://") ? "https://image.tmdb.org/t/p/w500" + v : v).apply(options).into(new ArtworkTarget(this));
        } else {
            // A null or empty path shows the bundled bg_login image.
            videoView.setDrawableArtwork(androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.mipmap.bg_login));
        }
    }

    public final void showEpisodePopup(boolean showDownloadAll) {
        // episodeIndex is set on the loader thread once the episodes are resolved.
        if (episodeIndex < 0 || episodeIndex >= episodes.size()) return;
        // curEpisode is an episode number, not a position; setupEpisodeList highlights the row by
        // matching it.
        int curEpisode = ((SeriesBean) episodes.get(episodeIndex)).getEpisode_number();
        AutoSize.autoConvertDensityOfGlobal(activity);
        PopupEpisodesBinding popupBinding = PopupEpisodesBinding.inflate(activity.getLayoutInflater());
        LinearLayout root = popupBinding.getRoot();
        // Height in dp: with more than 24 episodes (paged), 1215 with the download bar or 1020
        // without; with 24 or fewer, 1100 or 900.
        int popupHeight = ScreenUtils2.dp2px(episodes.size() > 24 ? (showDownloadAll ? 1215.0F : 1020.0F) : showDownloadAll ? 1100.0F : 900.0F);
        episodePopup = ScreenUtils2.showPopup(activity, root, binding.playerLayout, popupHeight);
        popupBinding.titleText.setText(ConcurrentMapLookup.getValueByKey(showDownloadAll ? "download" : "episodes"));
        if (showDownloadAll) {
            popupBinding.downloadBar.setVisibility(View.VISIBLE);
            popupBinding.storageText.setVisibility(View.VISIBLE);
            popupBinding.downloadAllButton.setText(ConcurrentMapLookup.getValueByKey("download_all"));
            popupBinding.downloadSelectedButton.setText(ConcurrentMapLookup.getValueByKey("download_selected"));
            // The storage line fills "{1}" with the used space and "{2}" with the total space in
            // the localized template.
            popupBinding.storageText.setText(ConcurrentMapLookup.getValueByKey("used").replace("{1}", ScreenUtils2.getUsedSpace()).replace("{2}", ScreenUtils2.getTotalSpace()));
            popupBinding.downloadAllButton.setOnClickListener(this::onDownloadAllClick);
        } else {
            popupBinding.downloadBar.setVisibility(View.GONE);
            popupBinding.storageText.setVisibility(View.GONE);
        }

        // Six columns with vertical scrolling off on the grid itself, like the similar-videos
        // grid.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        GridSpacingDecoration decoration = new GridSpacingDecoration(6, 30, false);
        popupBinding.episodeList.addItemDecoration(decoration);
        popupBinding.episodeList.setLayoutManager(layoutManager);

        RecyclerView mEpisodes;
        TextView mDownloadSelected;
        int start, end;
        int page;
        // More than 24 episodes are split into pages of 20 picked from a page list; 24 or fewer
        // are shown together on one page.
        if (episodes.size() > 24) {
            popupBinding.pageList.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(activity);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popupBinding.pageList.setLayoutManager(manager);
            int marginStart = AppContextHolder.getInstance().getLocale().contains("ar") ? 30 : 0;
            int marginEnd = AppContextHolder.getInstance().getLocale().contains("ar") ? 0 : 30;
            EdgeSpacingDecoration decoration2 = new EdgeSpacingDecoration(0, 0, marginStart, marginEnd);
            popupBinding.pageList.addItemDecoration(decoration2);
            List mEpisodeRanges = this.buildEpisodeRanges(episodes);
            List ids = Stream.of(episodes).map(given -> ((SeriesBean) given).getVideoId()).toList();
            // The first position holding the current episode's video id; it equals episodeIndex
            // unless an earlier row has the same id.
            int selectedPosition = ids.indexOf(((SeriesBean) episodes.get(episodeIndex)).getVideoId());
            // For example, 30 episodes with the current one at position 25 give page 1, covering
            // positions 20 to 29.
            page = selectedPosition / 20;
            SelectableListAdapter adapter2 = new SelectableListAdapter(mEpisodeRanges, page, activity);
            popupBinding.pageList.setAdapter(adapter2);
            adapter2.setClickListener((v, pos) -> onEpisodePageSelected(adapter2, popupBinding, curEpisode, showDownloadAll, v, pos));
            // Posted so the page list scrolls after layout; scrollEpisodesTo turns the episode
            // position into its page.
            popupBinding.pageList.post(() -> scrollEpisodesTo(popupBinding, selectedPosition));

            // 初始显示当前剧集所在的一页（每页 20 集）
            start = page * 20;
            end = Math.min(episodes.size(), (page + 1) * 20);
            mEpisodes = popupBinding.episodeList;
            mDownloadSelected = popupBinding.downloadSelectedButton;
        } else {
            popupBinding.pageList.setVisibility(View.GONE);
            mEpisodes = popupBinding.episodeList;
            mDownloadSelected = popupBinding.downloadSelectedButton;
            start = 0;
            end = episodes.size();
            page = 0;
        }

        // Only the current page is handed over; page clicks swap it through onEpisodePageSelected.
        setupEpisodeList(mEpisodes, mDownloadSelected, episodes.subList(start, end), curEpisode, page, showDownloadAll);
        popupBinding.closeButton.setOnClickListener(this::onEpisodePopupClose);
    }

    public static void scrollEpisodesTo(PopupEpisodesBinding popupBinding, int index) {
        // An episode position is mapped to its page; for example position 25 gives page 1.
        popupBinding.pageList.scrollToPosition(index / 20);
    }

    /** 构建剧集范围标签列表 */
    public final List buildEpisodeRanges(List episodes) {
        List ranges = new ArrayList();
        int totalSize = episodes.size();
        if (totalSize == 0) {
            return ranges;
        }

        // The page count is the ceiling of size / 20; for example 41 episodes give 3 pages.
        int pageCount = (totalSize + 19) / 20;
        for (int i = 0; i < pageCount; i++) {
            int start = i * 20;
            int end = Math.min(start + 20 - 1, totalSize - 1);
            int startEp = ((SeriesBean) episodes.get(start)).getEpisode_number();
            int endEp = ((SeriesBean) episodes.get(end)).getEpisode_number();
            // Labels use episode numbers, not positions. A page with one episode shows a single
            // number, as the third page of 41 episodes does.
            String label = start == end ? startEp + "" : startEp + "-" + endEp;
            ranges.add(label);
        }

        return ranges;
    }

    /**
     * 设置单页的剧集列表
     */
    public final void setupEpisodeList(RecyclerView recyclerView, TextView downloadBtn, List episodes, int episodeNumber, int page, boolean isDownload) {
        // In download mode this collects getEpisodeId of every stored download of this series. The
        // adapter uses it to mark those rows, and onDownloadItemClick adds new picks to it.
        List downloadedVideoIds = new ArrayList();
        if (isDownload) {
            List downloadFiles = downloadManager.getDownloads(false);
            if (downloadFiles != null && !downloadFiles.isEmpty()) {
                for (Object downloadFile : downloadFiles) {
                    DownloadFile file = (DownloadFile) downloadFile;
                    if (Objects.equals(file.getVideoId(), videoInfo.getId())) {
                        downloadedVideoIds.add(file.getEpisodeId());
                    }
                }
            }
        }

        // The highlight is the first row whose episode number equals the current one, or -1 when
        // this page does not hold it.
        int pos = com.annimon.stream.IntStream.range(0, episodes.size()).filter(i -> isEpisodeNumber(episodes, episodeNumber, i))
                .findFirst().orElse(-1);
        EpisodeAdapter adapter = new EpisodeAdapter(episodes, pos, selectedSeason, downloadedVideoIds, activity);
        recyclerView.setAdapter(adapter);
        // episodeIds holds this page's picks only. It is created fresh each time a page is set up,
        // so switching pages starts the selection empty.
        List episodeIds = new ArrayList();
        // The download button is rebound for each page, so it sends that page's picks.
        downloadBtn.setOnClickListener((v) -> addSelectedToDownload(episodeIds, v));
        adapter.setClickListener((v, pos2) -> onDownloadItemClick(isDownload, downloadedVideoIds, episodes, episodeIds, adapter, downloadBtn, page, v, pos2));
    }


    public final void onDownloadAllClick(View v) {
        // Download-all sends every video id in the loaded season, not just the page on screen.
        List allEpisodeIds = Stream.of(episodes).map(given -> ((SeriesBean) given).getVideoId()).toList();
        addToDownloadList(allEpisodeIds);
        episodePopup.dismiss();
    }

    public final void onEpisodePopupClose(View v) {
        episodePopup.dismiss();
    }

    public final void addToDownloadAndNotify(List episodeIds) {
        // The same steps addToDownloadList runs directly on Wi-Fi, here run as the dialog's
        // callback.
        loadEpisodesInBackground(episodeIds);
        episodePopup.dismiss();
        DialogHelper.showSuccessToast(activity, ConcurrentMapLookup.getValueByKey("add_to_download"));
    }

    /** 后台逐集加入下载 */
    public void loadEpisodesInBackground(List episodeIds) {
        // A single new thread fetches the episodes' sources one after another, in list order.
        new Thread(() -> loadEpisodeSources(episodeIds)).start();
    }

    public final void loadEpisodeSources(List episodeIds) {
        for (Object episodeId : episodeIds) {
            int id = (Integer) episodeId;
            List sources = CommonUtils.fetchVideoSources(videoInfo.getId(), id);
            if (sources == null || sources.isEmpty()) {
                continue;
            }

            // The first source with isDefault 1 is used, or the first source when none is marked.
            CmsVideoSource defaultSource = (CmsVideoSource) (Stream.of(sources).anyMatch(given -> isDefaultSource((CmsVideoSource) given))
                    ? Stream.of(sources).filter(given -> isSourceDefault((CmsVideoSource) given)).findFirst().get() : sources.get(0));
            String playbackUrl = defaultSource.getVideoSource();
            // Each id must belong to an episode in episodes; otherwise get() throws and the
            // remaining ids are not processed.
            SeriesBean episode = (SeriesBean) Stream.of(episodes).filter(given -> isEpisodeOfVideo(id, (SeriesBean) given)).findFirst().get();
            // The summary is the title followed by "S<season>E<episode>"; for example "Title",
            // season 1 episode 2 gives "TitleS1E2".
            String summary = videoInfo.getTitle() + "S" + episode.getSeason_number() + "E" + episode.getEpisode_number();
            String tagJson = PrefsManager.getInstance().getString("flutter.selectRoles", "");
            // The store is called on the UI thread with the episode's id, cover and runtime (as a
            // number and as text), the chosen address, the series title and the summary.
            activity.runOnUiThread(() -> downloadManager.addDownload(videoInfo, id, episode.getCover(), episode.getRuntime(), String.valueOf(episode.getRuntime()), playbackUrl, videoInfo.getTitle(), summary, tagJson));
        }
    }

    public static boolean isEpisodeOfVideo(int id, SeriesBean it) {
        return it.getVideoId() == id;
    }

    public static boolean isDefaultSource(CmsVideoSource it) {
        return it.getIsDefault() == 1;
    }

    public static boolean isSourceDefault(CmsVideoSource it) {
        return it.getIsDefault() == 1;
    }

    public final boolean isSelectedSeason(Integer it) {
        // Integer == int unboxes, so this compares values.
        return it == selectedSeason;
    }

    public static String seasonLabel(Integer it) {
        return ConcurrentMapLookup.getValueByKey("season") + " " + it;
    }

    public final void addSelectedToDownload(List episodeIds, View v) {
        addToDownloadList(episodeIds);
    }

    public final void onDownloadItemClick(boolean isDownload, List downloadedVideoIds, List episodes, List episodeIds, EpisodeAdapter adapter, TextView downloadBtn, int page, View v, int pos) {
        if (isDownload) {
            // 下载模式：将未下载的剧集加入选中列表
            int selectedVideoId = ((SeriesBean) episodes.get(pos)).getVideoId();
            // Download mode: a tap on an episode not yet in downloadedVideoIds adds it to both
            // lists, and a second tap does nothing, so picks cannot be undone here. The button
            // shows the running count, for example "(3)" after three picks.
            if (!downloadedVideoIds.contains(selectedVideoId)) {
                downloadedVideoIds.add(selectedVideoId);
                episodeIds.add(selectedVideoId);
                adapter.setWatchedVideoIds(downloadedVideoIds);
                downloadBtn.setText(ConcurrentMapLookup.getValueByKey("download_selected") + "(" + episodeIds.size() + ")");
                downloadBtn.setBackgroundResource(R.drawable.shape_radius_red_select_12);
                downloadBtn.setTextColor(activity.getResources().getColor(R.color.white));
            }
        } else {
            // 播放模式：播放选中剧集
            if (playerListener != null) {
                adapter.setSelectedPosition(pos);
                // pos is relative to the page; page × 20 + pos is the position in the whole season
                // list (for example page 1, pos 4 gives 24). That position is used for the detail
                // list and its adapter.
                binding.episodeList.scrollToPosition(page * 20 + pos);
                episodeAdapter.setSelectedPosition(page * 20 + pos);
                playerListener.onEpisodeClick(((SeriesBean) episodes.get(pos)).getVideoId());
            }

            // The popup closes after a play tap even when no listener is set.
            episodePopup.dismiss();
        }
    }

    // ==================== 点击处理 ====================

    public static boolean isEpisodeNumber(List episodes, int episodeNumber, int it) {
        return ((SeriesBean) episodes.get(it)).getEpisode_number() == episodeNumber;
    }

    public final void onFullScreenClick(View btn) { toggleFullScreen(); }

    public final String createStreamUrl(String playUrl) {
        // 移除上一次生成的代理流
        if (streamKey != null && !streamKey.isEmpty()) {
            ApiProxy.getInstance(activity).cancelRequest(streamKey);
        }

        // A random UUID keys the new proxy stream. The proxy address is returned at once, while
        // the length is probed on another thread.
        streamKey = UUID.randomUUID().toString();
        String u = cacheManager.getProxyUrl(streamKey, playUrl);
        probeContentLengthAsync(u);
        return u;
    }

    public final void probeContentLengthAsync(String pathUrl) {
        new Thread(() -> probeContentLength(pathUrl)).start();
    }

    public final void probeContentLength(String pathUrl) {
        // Asks head2 for the Content-Length header; StreamProgressListener formats the value and
        // writes the size line.
        HttpClientHelper.head2(pathUrl, "Content-Length", new StreamProgressListener(this));
    }

    public final void onAudioSubtitleClick(View v) { openAudioSubtitleSettings(); }

    public static boolean matchesRecord(RecordEntity r, SeriesBean it) {
        // The boxed record id is unboxed for an int comparison.
        return it.getVideoId() == r.getVideoId().intValue();
    }

    public final void onSubtitleSettingsClick(View v) { showSubtitleSettings(); }

    public final void onLockToggle(View v) { toggleSpeedPopup(); }

    /**
     * Bound to the download button. Source type 3 opens the episode popup in download mode;
     * anything else downloads the single video. Nothing happens until videoInfo is loaded.
     */
    public final void onNextClick(View v) {
        if (videoInfo == null) {
            return;
        }

        if (videoInfo.getSourceType() == 3) {
            showEpisodePopup(true);
        } else {
            startDownloadOrPlayback();
        }
    }

    public final void onVideoRatioClick(View v) { showRatioMenu(); }

    public final void onNextButtonClick(View v) { playNextEpisode(); }

    public final void onTrackPopupClick(View v) { toggleTrackPopup(); }

    public final void onQualityClick(View v) { toggleTrackPopup(); }

    /** 快退 15 秒 */
    public final void onRewindClick(View v) {
        int pos = videoView.getCurrentPosition();
        // Clamped at 0; for example, a rewind at 10,000 ms lands at 0 rather than at −5,000.
        videoView.seekTo(Math.max(pos - 15000, 0));
    }

    /** 快进 15 秒 */
    public final void onForwardClick(View v) {
        int pos = videoView.getCurrentPosition();
        // Clamped at the duration, so a skip within 15 s of the end lands exactly on the end.
        videoView.seekTo(Math.min(pos + 15000, videoView.getDuration()));
    }

    /** 全屏快退 15 秒 */
    public final void onFullRewindClick(View v) {
        int pos = videoView.getCurrentPosition();
        videoView.seekTo(Math.max(pos - 15000, 0));
    }

    /** 全屏快进 15 秒 */
    public final void onFullForwardClick(View v) {
        int pos = videoView.getCurrentPosition();
        videoView.seekTo(Math.min(pos + 15000, videoView.getDuration()));
    }

    /**
     * The bars are hidden while still unlocked; then locked is set and touch on the player layout
     * is disabled. The final toggleControls therefore takes the locked branch and shows the lock
     * overlay with the usual auto-hide.
     */
    public final void onLockClick(View v) {
        hideControls();
        locked = true;
        binding.playerLayout.setEnable(false);
        toggleControls();
    }

    public final void onEpisodeButtonClick(View v) { openEpisodesList(); }

    public final void onSpeedClick(View v) { toggleSpeedPopup(); }

    /**
     * Unlike resumeControls, nothing is scheduled here, so the bars stay up; playNextEpisode uses
     * this when there is nothing left to play.
     */
    public void showControlsNow() {
        if (isFullScreen) {
            fullControl.setVisibility(View.VISIBLE);
            fullControl.onShown();
        } else {
            portraitControl.setVisibility(View.VISIBLE);
            portraitControl.onShown();
        }
    }

    /** 解锁播放界面，恢复触摸控制 */
    public void unlockControls() {
        // The reverse of onLockClick: after unlocking, toggleControls finds the bars hidden and
        // shows them if the playback state is 3 or higher.
        binding.lockLayout.setVisibility(View.GONE);
        locked = false;
        binding.playerLayout.setEnable(true);
        toggleControls();
    }

    /**
     * The popups and episode lists bind their own handlers when they are built; these cover only
     * the detail layout and the two control bars.
     */
    public final void bindClickListeners() {
        binding.descriptionText.setOnClickListener(this::onDescriptionClick);
        binding.seasonSelector.setOnClickListener(this::onSeasonSelectorClick);
        binding.episodeSelector.setOnClickListener(this::onEpisodePickerClick);
        binding.downloadButton.setOnClickListener(this::onNextClick);
        binding.fullControl.getSetting().setOnClickListener(this::onSubtitleSettingsClick);
        binding.fullControl.getNext().setOnClickListener(this::onNextButtonClick);
        binding.fullControl.getVideoRatio().setOnClickListener(this::onVideoRatioClick);
        binding.fullControl.getSubtitle().setOnClickListener(this::onAudioSubtitleClick);
        binding.fullControl.getEpisode().setOnClickListener(this::onEpisodeButtonClick);
        binding.fullControl.getBtnQuality().setOnClickListener(this::onQualityClick);
        portraitControl.getBtnFullScreen().setOnClickListener(this::onFullScreenClick);
        fullControl.getBtnBack().setOnClickListener(this::onBackClick);
        portraitControl.getBtnPre().setOnClickListener(this::onRewindClick);
        portraitControl.getBtnNext().setOnClickListener(this::onForwardClick);
        fullControl.getBtnPre().setOnClickListener(this::onFullRewindClick);
        fullControl.getBtnNext().setOnClickListener(this::onFullForwardClick);
        fullControl.getLock().setOnClickListener(this::onLockClick);
        fullControl.getSpeed().setOnClickListener(this::onSpeedClick);
    }

    public final void onDescriptionClick(View v) {
        TextView description = binding.descriptionText;
        // Each tap toggles the description between 3 lines and unlimited lines.
        description.setMaxLines(description.getMaxLines() == 3 ? Integer.MAX_VALUE : 3);
    }

    public final void onSeasonSelectorClick(View v) { showSeasonPopup(); }

    public final void onEpisodePickerClick(View v) { showEpisodePopup(false); }

    /**
     * The full-screen back button leaves full screen; it does not close the screen.
     */
    public final void onBackClick(View btn) { exitFullScreen(); }

}
