/*
 * Drives the on-screen playback controls for a single video or a multi-season series, on top of an
 * IjkVideoView and the CustomSeekView control bar. init wires the buttons and starts a worker
 * thread that resolves video info, the episode list and the sources, then reports the chosen
 * source to the PlayerControlListener; UI changes from that thread are posted with runOnUiThread.
 * The bar hides itself through hideRunnable on the shared handler. Each dialog first hides the
 * bar, remembers the button that opened it in focusedView, and on back calls onPlaybackReady to
 * show the bar and restore focus. Subtitle size and background are stored in PrefsManager, while
 * subtitle delay, decode mode and speed live in fields.
 */
package com.syvenor.ui.player.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.syvenor.MyApplication;
import com.syvenor.bean.PlayerSettingBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.data.db.entity.CmsVideoSource;
import com.syvenor.ui.player.view.CustomSeekView;
import com.syvenor.utils.AppLogUtils;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.PreVideoLoadUtils;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.VideoLog;
import com.syvenor.utils.bean.BaseModel;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.HorizontalSpacingDecoration;

import adapter.PlayerSettingAdapter;

import callback.ChoiceListener;
import listener.OnItemClickListener;
import callback.PlayerControlListener;
import callback.QualityChangeListener;
import callback.SeekListener;
import listener.SeriesCallback;
import callback.TimeBar;

import androidx.appcompat.content.res.AppCompatResources;

import databinding.PlayerViewBinding;
import databinding.SettingsDialogBinding;
import databinding.SubtitleMenuBinding;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.annimon.stream.IntPair;
import stream.StreamQuery;

import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import xyz.abelardo.R;

/**
 * Implements ControllerListener so that CustomSeekView reports its visibility changes back through
 * onVisibilityChanged.
 */
public class PlayerController implements CustomSeekView.ControllerListener {

    /**
     * Static, so it can be passed as a method reference. It uses the application context, so it
     * needs no activity field.
     */
    public static void showNoSourceToast() {
        Toast.makeText(MyApplication.getAppContext(), "No video source", Toast.LENGTH_SHORT).show();
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the controller; the auto-hide timer runs there.
     */
    public final Handler handler = new Handler();
    /**
     * Set by loadData on the worker thread. It is null until then, and stays null when the lookup
     * fails; titles, seasons and episode loads read it.
     */
    public VideoInfoBean videoInfo;
    public PlayerControlListener listener;
    public Activity activity;
    public PlayerViewBinding binding;
    /**
     * Id of the video now playing. playEpisode compares against it to ignore a request for the
     * same episode, and startPlayback updates it after a successful switch.
     */
    public int currentVideoId;

    /**
     * Clearing the remembered button makes the next restoreFocus fall back to the play button.
     */
    public final Runnable hideRunnable = () -> {
        hideControlsNow();
        focusedView = null;
    };

    public CustomSeekView seekView;
    public IjkVideoView videoView;
    public ImageView playPauseIcon;
    // Cache season numbers
    public List<Integer> seasons = new ArrayList<>();
    /**
     * Position of the playing episode within seriesList, or -1 until loadData finds it. It drives
     * the episode label, next-episode handling and progress saving.
     */
    public int seriesIndex = -1;
    /**
     * Holds only the current season's episodes. It is replaced when playEpisode crosses into the
     * next season or when the picker returns another season.
     */
    public List<SeriesBean> seriesList;

    /**
     * Season of the episodes in seriesList; playEpisode looks it up in the sorted seasons list to
     * find the following season.
     */
    public int seasonNumber;
    /**
     * Image used for the artwork; loadData sets it from the wide backdrop when present, otherwise
     * from the backdrop.
     */
    public String coverUrl;
    public QualityMenu qualityMenu;

    public final List<String> speedOptions = ScreenUtils2.getSpeedOptions();

    /**
     * Index into speedOptions that the speed dialog preselects; it starts at 2 and follows each
     * selection.
     */
    public int speedIndex = 2;
    public View focusedView;

    /**
     * 1 means hardware decoding is on and 0 means off. init overwrites this default with the
     * decodeType from PreVideoLoadUtils.
     */
    public int hardwareAcceleration = 1;


    /**
     * Delay in seconds, kept at one decimal place; null is read as 0.0 everywhere.
     */
    public Double subtitleDelay;

    /**
     * Must run before the other methods, because it assigns binding, seekView, videoView and
     * qualityMenu, which they dereference. The data load runs on a new thread because getVideoInfo
     * can block inside fetchVideoInfo for up to 10 seconds.
     */
    public void init(Activity act, PlayerViewBinding b, IjkVideoView v, ImageView pauseIcon, int videoId, int seriesId, Double delay) {
        binding = b;
        seekView = b.seekView;
        activity = act;
        seekView.setVideoView(v);
        seekView.setControllerListener(this);
        videoView = v;
        subtitleDelay = delay;
        playPauseIcon = pauseIcon;
        currentVideoId = videoId;
        hardwareAcceleration = PreVideoLoadUtils.getInstance().decodeType;

        qualityMenu = new QualityMenu(activity, seekView.getBtnQuality());

        if (SettingsManager.getInstance().isTablet) {
            seekView.getIvBack().setVisibility(View.VISIBLE);
        }
        bindListeners();
        new Thread(() -> loadData(seriesId, videoId, activity, b)).start();
    }

    /**
     * Routes each control-bar button to its handler below. The seek listener cancels auto-hide
     * while a scrub is in progress and restarts the 5-second timer when it ends, so the bar cannot
     * hide mid-scrub.
     */
    public final void bindListeners() {
        playPauseIcon.setOnClickListener(this::onPlayIconClick);
        seekView.getBtnPlay().setOnClickListener(this::onPlayButtonClick);
        seekView.getBtnSubtitle().setOnClickListener(this::onSubtitleClick);
        seekView.getBtnAudio().setOnClickListener(this::onAudioClick);
        seekView.getBtnNext().setOnClickListener(this::onNextClick);
        seekView.getBtnSeries().setOnClickListener(this::onSeriesClick);
        seekView.getBtnQuality().setOnClickListener(this::onQualityClick);
        seekView.getBtnSpeed().setOnClickListener(this::onSpeedClick);
        seekView.getBtnRatio().setOnClickListener(this::onRatioClick);
        seekView.getBtnFeedback().setOnClickListener(this::onFeedbackClick);
        seekView.getBtnSetting().setOnClickListener(this::onSettingClick);
        seekView.getBtnTvSetting().setOnClickListener(this::onTvSettingClick);
        seekView.setSeekListener(new SeekListener() {
            @Override
            public void onScrubMove(TimeBar timebar, long position) {
            }

            @Override
            public void onScrubStart(TimeBar timebar, long position) {
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onScrubStop(TimeBar timebar, long position, boolean canceled) {
                scheduleAutoHide();
            }
        });
    }

    public final void onPlayButtonClick(View view) {
        togglePlayPause();
    }

    public final void onAudioClick(View view) {
        listener.OnBtnAudioClickListener(view);
    }

    public final void onNextClick(View view) {
        playNext();
    }

    public final void onSeriesClick(View view) {
        focusedView = view;
        showSeriesDialog();
    }

    public final void onQualityClick(View view) {
        focusedView = view;
        showQualityDialog();
    }

    public final void onSpeedClick(View view) {
        focusedView = view;
        showSpeedDialog();
    }

    public final void onRatioClick(View view) {
        focusedView = view;
        showRatioDialog();
    }

    public final void onFeedbackClick(View view) {
        focusedView = view;
        openFeedback();
    }

    public final void onSettingClick(View view) {
        showSubtitleMenu();
    }

    public final void onTvSettingClick(View view) {
        showSettingsDialog();
    }

    /**
     * Builds the TV settings dialog with four rows keyed by id: 1 subtitle delay, 2 subtitle size,
     * 3 subtitle background, 4 hardware decoding. D-pad up and down change only the in-memory
     * rows. Nothing is stored until OK or Enter runs applySetting on every row, and Back closes
     * without applying the edits.
     */
    public final void showSettingsDialog() {
        // Skipped when the activity is finishing or destroyed, so the dialog is never attached to
        // a window that is going away.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            SettingsDialogBinding dialogBinding = SettingsDialogBinding.inflate(LayoutInflater.from(activity));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
            builder.setView(dialogBinding.getRoot());
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Dims the activity to 40% while the dialog is open; onSettingsDialogDismiss brings it
            // back to full opacity.
            ScreenUtils2.setBackgroundAlpha(activity, 0.4F);
            dialog.setOnDismissListener(this::onSettingsDialogDismiss);
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Fixed dialog size of 1400 by 660 dp, converted to pixels.
            attributes.width = ScreenUtils2.dp2px(1400.0F);
            attributes.height = ScreenUtils2.dp2px(660.0F);
            dialog.getWindow().setAttributes(attributes);
            // Immersive full screen: hide status and navigation bars
            int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiFlags);
            // Re-applies the immersive flags each time the system bars change visibility, so they
            // do not stay visible.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> keepSystemUiHidden(decorView, uiFlags, visibility));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int spacing = ScreenUtils2.dp2px(10.0F);
            HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(spacing, 0, 0);
            dialogBinding.settingsList.addItemDecoration(decoration);
            dialogBinding.settingsList.setSelectedItemAtCentered(true);
            dialogBinding.settingsList.setAnimation(null);
            List<PlayerSettingBean> settings = new ArrayList<>();
            // Delay row text has the form sign, space, absolute value, " s". For example, 0.5
            // gives "+ 0.5 s", -0.3 gives "- 0.3 s" and 0.0 gives " 0.0 s". The key handler and
            // applySetting parse this exact shape back into a number.
            double delay = subtitleDelay == null ? 0.0 : subtitleDelay;
            String delayText = String.format("%s %s s", delay > 0.0 ? "+" : delay == 0.0 ? "" : "-", Math.abs(delay));
            settings.add(new PlayerSettingBean(1, null, delayText, activity.getString(R.string.subtitle_delay)));
            // Size is stored as 43, 48 or 53. The row shows 43 as small, 48 (also the default) as
            // medium and any other value as large.
            int size = PrefsManager.getInstance().getInt("sp_subtitle_size", 48);
            List<String> sizeValues = new ArrayList<>();
            sizeValues.add(activity.getString(R.string.small));
            sizeValues.add(activity.getString(R.string.medium));
            sizeValues.add(activity.getString(R.string.large));
            String sizeText = size == 43 ? activity.getString(R.string.small)
                    : size == 48 ? activity.getString(R.string.medium) : activity.getString(R.string.large);
            settings.add(new PlayerSettingBean(2, sizeValues, sizeText, activity.getString(R.string.subtitle_size)));
            List<String> bgValues = new ArrayList<>();
            bgValues.add(activity.getString(R.string.off));
            bgValues.add(activity.getString(R.string.on));
            String bgText = PrefsManager.getInstance().getInt("sp_subtitle_bg_enable", 0) == 1
                    ? activity.getString(R.string.on) : activity.getString(R.string.off);
            settings.add(new PlayerSettingBean(3, bgValues, bgText, activity.getString(R.string.subtitle_bg)));
            List<String> decodeValues = new ArrayList<>();
            decodeValues.add(activity.getString(R.string.off));
            decodeValues.add(activity.getString(R.string.on));
            // Shown from the field and not from prefs, so it reflects changes already made in the
            // subtitle menu.
            String decodeText = hardwareAcceleration == 1 ? activity.getString(R.string.on) : activity.getString(R.string.off);
            settings.add(new PlayerSettingBean(4, decodeValues, decodeText, activity.getString(R.string.hardware_acceleration)));
            PlayerSettingAdapter adapter = new PlayerSettingAdapter(settings, activity);
            dialogBinding.settingsList.setAdapter(adapter);
            // Posted so that it runs after the list has laid out; before layout,
            // findViewByPosition(0) returns null and no row would get focus.
            dialogBinding.settingsList.post(() -> focusFirstSetting(dialogBinding));
            adapter.setOnItemClickListener(new OnItemClickListener() {
                // Acts only on ACTION_DOWN events, so one key press makes exactly one edit.
                @Override
                public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                    // Up/down changes the value of the focused setting
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Delay step: strip " s" and both signs, restore the sign from the text,
                        // add 0.1 and round. For example, "- 0.1 s" becomes -0.1 + 0.1 = 0.0 and
                        // is shown as " 0.0 s"; "+ 0.2 s" gives 0.30000000000000004, which rounds
                        // to 0.3.
                        PlayerSettingBean setting = settings.get(position);
                        if (setting.getId() == 1) {
                            String number = setting.getDefaultValue().replace(" s", "").replace("+", "").replace("-", "");
                            try {
                                double parsed = Double.parseDouble(number);
                                double value = (setting.getDefaultValue().contains("-") ? -parsed : parsed) + 0.1;
                                // Locale.US keeps a dot as the decimal separator, so
                                // Double.parseDouble can read the rounded text back.
                                double rounded = Double.parseDouble(String.format(Locale.US, "%.1f", value));
                                String sign = rounded > 0.0 ? "+" : rounded == 0.0 ? "" : "-";
                                setting.setDefaultValue(String.format("%s %s s", sign, Math.abs(rounded)));
                                adapter.notifyItemChanged(position);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Up cycles backwards through the row's choices and wraps from the
                            // first to the last. A value not found in the list (index -1) also
                            // lands on the last choice.
                            List<String> values = setting.getValues();
                            int index = values.indexOf(setting.getDefaultValue());
                            if (index > 0) {
                                index--;
                            } else {
                                index = values.size() - 1;
                            }
                            setting.setDefaultValue(values.get(index));
                            adapter.notifyItemChanged(position);
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PlayerSettingBean setting = settings.get(position);
                        if (setting.getId() == 1) {
                            String number = setting.getDefaultValue().replace(" s", "").replace("+", "").replace("-", "");
                            try {
                                double parsed = Double.parseDouble(number);
                                double value = (setting.getDefaultValue().contains("-") ? -parsed : parsed) - 0.1;
                                double rounded = Double.parseDouble(String.format(Locale.US, "%.1f", value));
                                String sign = rounded > 0.0 ? "+" : rounded == 0.0 ? "" : "-";
                                setting.setDefaultValue(String.format("%s %s s", sign, Math.abs(rounded)));
                                adapter.notifyItemChanged(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Down cycles forwards and wraps from the last to the first. A value
                            // not found (index -1) becomes the first choice.
                            List<String> values = setting.getValues();
                            int index = values.indexOf(setting.getDefaultValue());
                            int next = index < values.size() - 1 ? index + 1 : 0;
                            setting.setDefaultValue(values.get(next));
                            adapter.notifyItemChanged(position);
                        }
                    }
                    // Back closes the dialog, OK/Enter applies all settings and closes it
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                        // Up, down and any other key leave through the default handler here, so
                        // the key event is still passed on after a value is edited.
                        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                                || event.getAction() != KeyEvent.ACTION_DOWN) {
                            return OnItemClickListener.super.onItemKey(view, keyCode, event, position);
                        }
                        // Every row is applied, including unchanged ones, so prefs and the
                        // subtitle view are rewritten on each confirmation.
                        for (PlayerSettingBean bean : settings) {
                            applySetting(bean);
                        }
                    }
                    // Reached for Back (without applying) and for OK/Enter (after applying);
                    // returning true consumes the key.
                    dialog.dismiss();
                    return true;
                }
            });
        }
    }

    /**
     * Ignores the reported visibility and always restores the given flags.
     */
    public static void keepSystemUiHidden(View view, int flags, int visibility) {
        view.setSystemUiVisibility(flags);
    }

    public static void focusFirstSetting(SettingsDialogBinding dialogBinding) {
        RecyclerView.LayoutManager layoutManager = dialogBinding.settingsList.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        View view = layoutManager.findViewByPosition(0);
        if (view != null) {
            view.requestFocus();
        }
    }

    public final void onSettingsDialogDismiss(DialogInterface dialog) {
        ScreenUtils2.setBackgroundAlpha(activity, 1.0F);
    }

    /**
     * Turns one confirmed row into state. Id 2 stores and applies the text size (small 43, medium
     * 48, anything else 53). Id 3 stores 1 or 0 and sets the subtitle background. Id 4 updates
     * hardwareAcceleration and notifies the listener. Id 1 parses the delay text back into
     * subtitleDelay. Other ids are ignored.
     */
    public final void applySetting(PlayerSettingBean bean) {
        if (bean.getId() == 2) {
            int size;
            if (bean.getDefaultValue().equals(activity.getString(R.string.small))) {
                size = 43;
            } else if (bean.getDefaultValue().equals(activity.getString(R.string.medium))) {
                size = 48;
            } else {
                size = 53;
            }
            PrefsManager.getInstance().putInt("sp_subtitle_size", size);
            binding.subtitleView.setTextSize(size);
        } else if (bean.getId() == 3) {
            if (bean.getDefaultValue().equals(activity.getString(R.string.on))) {
                PrefsManager.getInstance().putInt("sp_subtitle_bg_enable", 1);
                binding.subtitleView.setBackgroundColor(ContextCompat.getColor(activity, R.color.subtitle_bg));
            } else {
                PrefsManager.getInstance().putInt("sp_subtitle_bg_enable", 0);
                binding.subtitleView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            }
        } else if (bean.getId() == 4) {
            hardwareAcceleration = bean.getDefaultValue().equals(activity.getString(R.string.on)) ? 1 : 0;
            if (listener != null) {
                listener.onDecodeChanged(hardwareAcceleration);
            }
        } else if (bean.getId() == 1) {
            // Example: "- 0.4 s" strips down to "0.4", the minus in the text restores -0.4, and
            // -0.4 is stored.
            String number = bean.getDefaultValue().replace(" s", "").replace("+", "").replace("-", "");
            try {
                double parsed = Double.parseDouble(number);
                subtitleDelay = Double.valueOf(String.format(Locale.US, "%.1f",
                        bean.getDefaultValue().contains("-") ? -parsed : parsed));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public final void onPlayIconClick(View v) {
        togglePlayPause();
    }

    /**
     * Shows the bar, arms the 5-second hide timer and returns focus. Every dialog's back or cancel
     * path calls it.
     */
    public void onPlaybackReady() {
        scheduleAutoHide();
        seekView.show();
        restoreFocus();
    }

    /**
     * Removing the pending callback first means repeated calls restart the countdown instead of
     * queueing several hides.
     */
    public void scheduleAutoHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000L);
    }

    /**
     * Looks only at the current season's list, so the last episode of any season counts as last.
     * It is also true when there is no list.
     */
    public boolean isLastEpisode() {
        return seriesList == null || seriesList.isEmpty() || seriesIndex == seriesList.size() - 1;
    }

    public void setQualityListener(QualityChangeListener listener) {
        qualityMenu.setListener(listener);
    }

    /**
     * Focus goes once to the button that opened the last dialog, and then that memory is cleared.
     */
    public void restoreFocus() {
        if (focusedView != null) {
            focusedView.requestFocus();
            focusedView = null;
        } else {
            seekView.getBtnPlay().requestFocus();
        }
    }


    /**
     * Switches both play icons to the paused look and shows the central icon. Stopping auto-hide
     * keeps the bar on screen while paused.
     */
    public void pause() {
        videoView.pause();
        playPauseIcon.setImageResource(R.mipmap.play);
        setPlayButtonIcon(false);
        playPauseIcon.setVisibility(View.VISIBLE);
        stopAutoHide();
    }

    /**
     * Reverse of pause: hides the central icon and restarts the hide countdown.
     */
    public void resume() {
        videoView.start();
        playPauseIcon.setImageResource(R.mipmap.pause);
        setPlayButtonIcon(true);
        playPauseIcon.setVisibility(View.GONE);
        scheduleAutoHide();
    }

    /**
     * When the bar is visible it is hidden. Otherwise it is shown only once the player reports a
     * state above 0.
     */
    public void toggleController() {
        if (seekView.getVisibility() == View.VISIBLE) {
            hideControlsNow();
        } else if (videoView.getPlaybackState() > 0) {
            onPlaybackReady();
        }
    }

    public void stopAutoHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Returns the first available of: the loaded videoInfo that has an id, the info preloaded in
     * PreVideoLoadUtils, or a blocking API fetch. For example, seriesId 0 and videoId 57 request
     * id 57 with type 2, while seriesId 9 requests id 9 with type 3. Can return null when the
     * fetch fails or times out.
     */
    public final VideoInfoBean getVideoInfo(int seriesId, int videoId) {
        if (videoInfo != null && videoInfo.getId() != null) {
            return videoInfo;
        }
        // A series is requested by its series id with type 3, a single video by its video id with type 2
        int id = seriesId > 0 ? seriesId : videoId;
        int type = seriesId > 0 ? 3 : 2;
        VideoInfoBean video = PreVideoLoadUtils.getInstance().videoInfo;
        if (video == null) {
            // Fetch video info from API
            video = fetchVideoInfo(id, type);
        }
        return video;
    }

    public final void openFeedback() {
        this.hideControlsNow();
        DialogHelper.showQrCodeDialog(activity);
    }

    /**
     * Returns an empty string while videoInfo is not loaded.
     */
    public String getImdbId() {
        if (videoInfo == null) return "";
        return videoInfo.getImdbId();
    }

    /**
     * A video with no episode list gets the no-source toast, and the last episode of the season
     * gets the last-video toast; otherwise playback moves to the next index. Toasts go through
     * runOnUiThread so callers can be on any thread.
     */
    public final void playNext() {
        hideControlsNow();
        if (isSeriesEmpty()) {
            activity.runOnUiThread(this::showNoVideoSource);
            return;
        }
        if (isLastEpisode()) {
            activity.runOnUiThread(this::showLastVideoToast);
            return;
        }
        playEpisode(seriesIndex + 1);
    }

    public int getCurrentIndex() {
        return seriesIndex;
    }

    public List<SeriesBean> getSeriesList() {
        return seriesList;
    }

    public boolean isSeriesEmpty() {
        return seriesList == null || seriesList.isEmpty();
    }

    public void setListener(PlayerControlListener listener) {
        this.listener = listener;
    }

    /**
     * Shown by playNext when the current season has no later episode.
     */
    public final void showLastVideoToast() {
        Toast.makeText(MyApplication.getAppContext(), activity.getApplicationContext().getString(R.string.last_video), Toast.LENGTH_SHORT).show();
    }

    /**
     * Labels are built from qualityMenu.sources in list order, so the chosen position indexes
     * straight back into that list. The current selectedIndex is preselected.
     */
    public final void showQualityDialog() {
        hideControlsNow();
        List qualities = StreamQuery.of(qualityMenu.sources).map(item -> qualityLabel((CmsVideoSource) item)).toList();
        DialogHelper.showListDialog(activity, qualities, qualityMenu.selectedIndex, new ChoiceListener() {
            @Override
            public void onBack() {
                ChoiceListener.super.onBack();
                onPlaybackReady();
            }

            @Override
            public void onSelect(int position) {
                if (qualityMenu.selectedIndex == position) return; // 重复点击不处理
                // The selection is recorded before the listener is told. The button text follows
                // the same rule as qualityLabel, while "sp_vod_bitrate" stores an empty string for
                // a source without a quality label.
                qualityMenu.selectedIndex = position;

                CmsVideoSource video = (CmsVideoSource) qualityMenu.sources.get(position);
                seekView.getBtnQuality().setText(video.getSourceQuality() != null && !video.getSourceQuality().isEmpty()
                        ? video.getSourceQuality() : "Source - " + (qualityMenu.selectedIndex + 1));
                PrefsManager.getInstance().putString("sp_vod_bitrate", video.getSourceQuality() != null && !video.getSourceQuality().isEmpty()
                        ? video.getSourceQuality() : "");
                if (qualityMenu.qualityChangeListener != null) {
                    // Only the new source is handed over; switching the stream is left to the
                    // QualityChangeListener.
                    qualityMenu.qualityChangeListener.onSourceChanged(video.getVideoSource());
                }
            }
        });
    }

    /**
     * The label order and the key lookup in onSelect both iterate the same map, so position n maps
     * to the n-th key. The saved ratio key picks the preselected row; when that key is not in the
     * map, the index is -1.
     */
    public final void showRatioDialog() {
        hideControlsNow();
        Map<Integer, String> ratios = CommonUtils.getAspectRatioMap(activity);

        List<String> labels = new ArrayList<>();
        for (Map.Entry<Integer, String> e : ratios.entrySet()) {
            labels.add(e.getValue());
        }
        int checkRatio = PrefsManager.getInstance().getInt("sp_vod_video_ratio", 0);
        String checked = ratios.get(checkRatio);
        int index = labels.indexOf(checked);
        DialogHelper.showListDialog(activity, labels, index, new ChoiceListener() {
            @Override
            public void onBack() {
                ChoiceListener.super.onBack();
                onPlaybackReady();
            }

            @Override
            public void onSelect(int position) {
                Integer[] ratioKeys = ratios.keySet().toArray(new Integer[0]);
                int ratio = ratioKeys[position];
                PrefsManager.getInstance().putInt("sp_vod_video_ratio", ratio);
                // The stored map key is applied directly as the resize mode.
                videoView.setResizeMode(ratio);
            }
        });
    }

    /**
     * Shown by playNext when there is no episode list.
     */
    public final void showNoVideoSource() {
        Toast.makeText(MyApplication.getAppContext(), activity.getApplicationContext().getString(R.string.no_video_source), Toast.LENGTH_SHORT).show();
    }

    /**
     * Example: the third source with no quality text is labelled "Source - 3" (list index 2, plus
     * 1).
     */
    public final String qualityLabel(CmsVideoSource v) {
        String q = v.getSourceQuality();
        if (q == null || q.isEmpty()) {
            return "Source - " + (qualityMenu.sources.indexOf(v) + 1);
        }
        return q;
    }

    /**
     * Shown by playEpisode when the current season is already the last entry in seasons.
     */
    public final void showLastVideoMessage() {
        Toast.makeText(MyApplication.getAppContext(), activity.getApplicationContext().getString(R.string.last_video), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown by playEpisode when the next season loads no episodes.
     */
    public final void showNoSourceMessage() {
        Toast.makeText(MyApplication.getAppContext(), activity.getApplicationContext().getString(R.string.no_video_source), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown by startPlayback when no source is found for the chosen episode.
     */
    public final void showEpisodeSourceMissing() {
        Toast.makeText(MyApplication.getAppContext(), activity.getApplicationContext().getString(R.string.no_video_source), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the bar with the timer armed and puts focus on the time bar, so the user can seek
     * right away.
     */
    public void focusTimeBar() {
        scheduleAutoHide();
        seekView.show();
        seekView.getTimeBar().requestFocus();
    }

    /**
     * Re-arms the hide timer whenever CustomSeekView becomes visible; nothing is needed when it
     * hides.
     */
    @Override
    public void onVisibilityChanged(View controlView, boolean visible) {
        if (visible) {
            scheduleAutoHide();
        }
    }


    /**
     * Uses seekView.hide, unlike hideControlsNow, which also cancels the pending timer and calls
     * hideNow.
     */
    public void hideController() {
        seekView.hide();
    }

    public void setPlayButtonIcon(boolean isPlaying) {
        seekView.setPlayButtonIcon(isPlaying);
    }

    /**
     * Uses the episode cover when it is present, otherwise the show backdrop. It needs seriesList,
     * seriesIndex and videoInfo to be set.
     */
    public void updateCover() {
        coverUrl = seriesList.get(seriesIndex).getCover() != null && !seriesList.get(seriesIndex).getCover().isEmpty() ? seriesList.get(seriesIndex).getCover() : videoInfo.getBackdropPath();
    }

    /**
     * A request for the episode already playing is ignored. An index past the end moves to the
     * next season: seasons is sorted ascending, so if seasonNumber is its last entry there is no
     * next season. For example, seasons [1, 2, 3] with seasonNumber 2 give nextSeasonNumber 3,
     * whose episodes replace seriesList, starting at index 0.
     */
    public void playEpisode(int newIndex) {
        scheduleAutoHide();
        if (newIndex < seriesList.size() && currentVideoId == seriesList.get(newIndex).getVideoId()) return;
        if (seriesList != null && !seriesList.isEmpty()) {
            if (newIndex >= seriesList.size()) {
                if (seasonNumber == seasons.get(seasons.size() - 1)) {
                    activity.runOnUiThread(this::showLastVideoMessage);
                    return;
                }
                // Stays 0 when seasonNumber is not found in seasons.
                int nextSeasonNumber = 0;
                for (int i = 0; i < seasons.size(); i++) {
                    if (seasons.get(i) == seasonNumber && i < seasons.size() - 1) {
                        nextSeasonNumber = seasons.get(i + 1);
                        break;
                    }
                }
                // Loaded on the calling thread. A null or empty result stops with a toast and
                // leaves the current season untouched.
                List<SeriesBean> nextSeason = CommonUtils.loadSeriesWithProgress(videoInfo.getId(), 0, nextSeasonNumber);
                if (nextSeason == null || nextSeason.isEmpty()) {
                    activity.runOnUiThread(this::showNoSourceMessage);
                    return;
                }
                seriesList = nextSeason;
                seriesIndex = 0;
                seasonNumber = nextSeasonNumber;
                new Thread(() -> startPlayback(0)).start();
                return;
            }
            new Thread(() -> startPlayback(newIndex)).start();
        }
    }

    /**
     * Runs on a thread started by playEpisode. It fetches the sources for the episode's video id
     * and picks one by bitrate. seriesIndex and currentVideoId are committed only when a source is
     * found, so a failed lookup leaves the current episode as it was.
     */
    public final void startPlayback(int index) {
        String sources = CommonUtils.selectBitrateSource(CommonUtils.fetchVideoSources(videoInfo.getId(), seriesList.get(index).getVideoId()));
        if (sources != null && !sources.isEmpty()) {
            // Position and duration are read before the switch, so the listener gets the outgoing
            // episode's progress together with the new episode's saved position.
            int currentPosition = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            seriesIndex = index;
            int videoId = seriesList.get(index).getVideoId();
            currentVideoId = videoId;
            updateEpisodeLabel();
            listener.onSeriesEpisodeChanged(videoId, sources, currentPosition, duration, seriesList.get(index).getCurrentDuration());
        } else {
            activity.runOnUiThread(this::showEpisodeSourceMissing);
        }
    }

    /**
     * Runs on the thread started by init. For source type 2 the sources come straight from the
     * info. Other types load the current season's episodes with progress, find the requested
     * episode by video id, and fetch that episode's sources. In both cases qualityMenu gets the
     * list and the listener gets the source chosen by selectBitrateSource.
     */
    public final void loadData(int seriesId, int videoId, Activity activity, PlayerViewBinding binding) {
        VideoInfoBean bean = getVideoInfo(seriesId, videoId);
        videoInfo = bean;
        if (bean == null) {
            AppLogUtils.getInstance().log("VideoDetailInfo is null, videoId: " + videoId);
            return;
        }
        coverUrl = bean.getWideBackdropPath() != null && !videoInfo.getWideBackdropPath().isEmpty()
                ? videoInfo.getWideBackdropPath() : videoInfo.getBackdropPath();
        // The play is reported once per load, before any source is resolved.
        ApiRepository.getInstance().reportPlay(videoInfo.getId(), videoInfo.getSourceType());
        // Source type 2 is a single video without episodes
        if (videoInfo.getSourceType().intValue() == 2) {
            activity.runOnUiThread(this::hideNextButton);
            qualityMenu.setSources(videoInfo.getVideoSources());
            if (listener != null) {
                listener.onUrlResolved(CommonUtils.selectBitrateSource(videoInfo.getVideoSources()));
            }
        } else {
            List<SeriesBean> list = CommonUtils.loadSeriesWithProgress(videoInfo.getId(), videoId, null);
            seriesList = list;
            if (list == null || list.isEmpty()) {
                VideoLog.debug("SeriesBean list is null or empty, seriesId: " + seriesId + ", videoId: " + videoId);
                return;
            }
            // The season of the first loaded episode becomes the current season.
            seasonNumber = seriesList.get(0).getSeason_number();
            // Sorted in place, ascending; playEpisode relies on the last element being the highest
            // season.
            Collections.sort(seasons = videoInfo.getSeasons());
            // Position of the requested videoId within the loaded list.
            seriesIndex = ((IntPair) StreamQuery.of(seriesList)
                    .findIndexed((index, item) -> ((SeriesBean) item).getVideoId() == videoId).get()).getFirst();
            List episodeSources = CommonUtils.fetchVideoSources(videoInfo.getId(), seriesList.get(seriesIndex).getVideoId());
            qualityMenu.setSources(episodeSources);
            if (listener != null) {
                listener.onUrlResolved(CommonUtils.selectBitrateSource(episodeSources));
            }
            // Episode buttons and the label are view updates, so they are posted to the UI thread
            // from this worker.
            activity.runOnUiThread(() -> showSeriesButtons(binding));
            activity.runOnUiThread(this::updateEpisodeLabel);
        }
    }

    /**
     * Turns the callback API into a blocking call. The callback stores the result and counts the
     * latch down on both success and error, and the caller waits up to 10 seconds. Returns null on
     * error, empty data, timeout or interruption.
     */
    public VideoInfoBean fetchVideoInfo(int id, int type) {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<VideoInfoBean> resultRef = new AtomicReference<>();
        ApiRepository.getInstance().getVideoInfo(id, type, new DataCallback() {
            public void handleResult(BaseModel data) {
                if (data != null && data.getData() != null) {
                    // Round-trips the generic payload through JSON to convert it into a
                    // VideoInfoBean.
                    VideoInfoBean bean = new Gson().fromJson(new Gson().toJson(data.getData()), VideoInfoBean.class);
                    resultRef.set(bean);
                }
                latch.countDown();
            }

            @Override
            public void onError(String errorMsg) {
                latch.countDown();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((BaseModel) result);
            }
        });

        try {
            // A timeout is not checked separately: resultRef is simply still null.
            latch.await(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        return resultRef.get();
    }

    public final void showSpeedDialog() {
        hideControlsNow();

        DialogHelper.showListDialog(activity, speedOptions, speedIndex, new ChoiceListener() {
            @Override
            public void onBack() {
                ChoiceListener.super.onBack();
                onPlaybackReady();
            }

            @Override
            public void onSelect(int index) {
                speedIndex = index;

                // The label minus "x" and "(Normal)" must parse as a float; for example, "1.5x"
                // gives 1.5.
                float speed = Float.parseFloat(speedOptions.get(index)
                        .replace("x", "").replace("(Normal)", ""));
                videoView.setSpeed(speed);
            }
        });
    }


    /**
     * Drops the listener and activity references and releases the quality menu.
     */
    public void release() {
        this.listener = null;
        this.activity = null;
        qualityMenu.release();
    }


    /**
     * Needs an episode list; without one it shows a toast and returns.
     */
    public final void showSeriesDialog() {
        if (isSeriesEmpty()) {
            activity.runOnUiThread(PlayerController::showNoSourceToast);
            return;
        }
        hideControlsNow();
        int currentPosition = videoView.getCurrentPosition();
        int videoDuration = videoView.getDuration();
        // Saves the current progress into the playing episode, so the list handed to the picker is
        // up to date.
        seriesList.get(seriesIndex).setCurrentDuration(currentPosition);
        seriesList.get(seriesIndex).setRuntime(videoDuration);
        DialogHelper.showSeasonPickerDialog(activity, videoInfo.getId(), seasons, seasonNumber, seriesList, seriesIndex, new SeriesCallback() {
            @Override
            public void onCancel() {
                SeriesCallback.super.onCancel();
                onPlaybackReady();
            }

            @Override
            public void onSeriesSelected(List list, SeriesBean bean) {
                seriesList = list;
                seasonNumber = bean.getSeason_number();
                StreamQuery query = StreamQuery.of(seriesList);
                IntPair alinq = (IntPair) query.findIndexed((index, item) -> ((SeriesBean) item).getVideoId() == bean.getVideoId()).get();
                int templateIndex = alinq.getFirst();
                playEpisode(templateIndex);
            }
        });
    }


    public void togglePlayPause() {
        // Ignore until the player is prepared
        if (videoView.getPlaybackState() <= 2) {
            return;
        }
        if (videoView.isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Posts to the UI thread because its caller, updateEpisodeLabel, can also run on worker
     * threads.
     */
    public void loadArtworkAsync(String coverUrl) {
        activity.runOnUiThread(() -> loadArtwork(coverUrl));
    }


    /**
     * Single videos have no next episode; refreshing the label clears the episode line and loads
     * the artwork.
     */
    public final void hideNextButton() {
        seekView.getBtnNext().setVisibility(View.GONE);
        updateEpisodeLabel();
    }

    /**
     * Static because it only needs the binding passed in.
     */
    public static void showSeriesButtons(PlayerViewBinding binding) {
        binding.seekView.getBtnSeries().setVisibility(View.VISIBLE);
        binding.seekView.getBtnNext().setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the pending timer as well as hiding, so a stale timer cannot fire later.
     */
    public void hideControlsNow() {
        handler.removeCallbacks(hideRunnable);
        seekView.hideNow();
    }


    /**
     * Unlike the settings dialog, each control here applies and stores its change at once. The
     * activity window is dimmed to 50% opacity while the popup is open, and restoreWindowAlpha
     * resets it on dismiss.
     */
    public final void showSubtitleMenu() {
        hideControlsNow();
        SubtitleMenuBinding menuBinding = SubtitleMenuBinding.inflate(activity.getLayoutInflater());
        // Set popup width
        int width = (int) (binding.getRoot().getResources().getDisplayMetrics().widthPixels * 0.4);
        // 40% of the screen width and full height; the focusable flag lets the popup take key
        // input.
        PopupWindow popupWindow = new PopupWindow(menuBinding.getRoot(), width, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Align to the right of the page
        popupWindow.showAtLocation(binding.getRoot(), Gravity.END, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = this.activity.getWindow().getAttributes();
        wlp.alpha = 0.5F;
        this.activity.getWindow().setAttributes(wlp);
        popupWindow.setOnDismissListener(this::restoreWindowAlpha);
        // Hide system navigation and status bars
        menuBinding.getRoot().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Delay buttons change subtitleDelay in 0.1-second steps and refresh the text after each
        // step.
        updateDelayText(menuBinding.tvDelay);
        menuBinding.btnDelayMinus.setOnClickListener(v -> decreaseSubtitleDelay(menuBinding, v));
        menuBinding.btnDelayPlus.setOnClickListener(v -> increaseSubtitleDelay(menuBinding, v));

        updateSubtitleSizeSelection(menuBinding);

        menuBinding.viewSmall.setOnClickListener(v -> onSubtitleSmallClick(menuBinding, v));
        menuBinding.tvSmall.setOnClickListener(v -> onSubtitleSmallClickAlt(menuBinding, v));

        menuBinding.viewMedium.setOnClickListener(v -> onSubtitleMediumClick(menuBinding, v));
        menuBinding.tvMedium.setOnClickListener(v -> onSubtitleMediumClickAlt(menuBinding, v));

        menuBinding.viewLarge.setOnClickListener(v -> onSubtitleLargeClick(menuBinding, v));
        menuBinding.tvLarge.setOnClickListener(v -> onSubtitleLargeClickAlt(menuBinding, v));

        int enable = PrefsManager.getInstance().getInt("sp_subtitle_bg_enable", 0);
        menuBinding.ivSubtitleBgSwitch.setImageResource(enable == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        menuBinding.ivSubtitleBgSwitch.setOnClickListener(v -> toggleSubtitleBackground(menuBinding, v));

        menuBinding.ivHardwareSwitch.setImageResource(hardwareAcceleration == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        menuBinding.ivHardwareSwitch.setOnClickListener(v -> toggleHardwareAcceleration(menuBinding, v));
    }


    /**
     * Dismiss listener for the subtitle popup; returns the activity window to full opacity.
     */
    public final void restoreWindowAlpha() {
        WindowManager.LayoutParams wlp = this.activity.getWindow().getAttributes();
        wlp.alpha = 1.0F;
        this.activity.getWindow().setAttributes(wlp);
    }


    /**
     * Rounded to one decimal after each step, so repeated 0.1 steps don't drift; the same applies
     * to increaseSubtitleDelay.
     */
    public final void decreaseSubtitleDelay(SubtitleMenuBinding menuBinding, View view) {
        Double valueDouble = subtitleDelay == null ? 0.0 : subtitleDelay;
        valueDouble -= 0.1;
        subtitleDelay = Double.valueOf(String.format(Locale.US, "%.1f", valueDouble));
        updateDelayText(menuBinding.tvDelay);
    }

    /**
     * Example: 0.2 + 0.1 = 0.30000000000000004, which is stored as 0.3.
     */
    public final void increaseSubtitleDelay(SubtitleMenuBinding menuBinding, View view) {
        Double valueDouble = subtitleDelay == null ? 0.0 : subtitleDelay;
        valueDouble += 0.1;
        subtitleDelay = Double.valueOf(String.format(Locale.US, "%.1f", valueDouble));
        updateDelayText(menuBinding.tvDelay);
    }


    // Subtitle text sizes: 43 small, 48 medium, 53 large
    public final void onSubtitleSmallClick(SubtitleMenuBinding binding, View view) {
        PrefsManager.getInstance().putInt("sp_subtitle_size", 43);
        updateSubtitleSizeSelection(binding);
        this.binding.subtitleView.setTextSize(43);
    }

    /**
     * Same as the circle click, but bound to the text label.
     */
    public final void onSubtitleSmallClickAlt(SubtitleMenuBinding binding, View view) {
        PrefsManager.getInstance().putInt("sp_subtitle_size", 43);
        updateSubtitleSizeSelection(binding);
        this.binding.subtitleView.setTextSize(43);
    }

    public final void onSubtitleMediumClick(SubtitleMenuBinding binding, View view) {
        PrefsManager.getInstance().putInt("sp_subtitle_size", 48);
        updateSubtitleSizeSelection(binding);
        this.binding.subtitleView.setTextSize(48);
    }

    public final void onSubtitleMediumClickAlt(SubtitleMenuBinding binding, View view) {
        PrefsManager.getInstance().putInt("sp_subtitle_size", 48);
        updateSubtitleSizeSelection(binding);
        this.binding.subtitleView.setTextSize(48);
    }

    public final void onSubtitleLargeClick(SubtitleMenuBinding binding, View view) {
        PrefsManager.getInstance().putInt("sp_subtitle_size", 53);
        updateSubtitleSizeSelection(binding);
        this.binding.subtitleView.setTextSize(53);
    }

    public final void onSubtitleLargeClickAlt(SubtitleMenuBinding binding, View view) {
        PrefsManager.getInstance().putInt("sp_subtitle_size", 53);
        updateSubtitleSizeSelection(binding);
        this.binding.subtitleView.setTextSize(53);
    }

    /**
     * The stored flag decides the direction, so the switch stays in line with the settings
     * dialog's background row.
     */
    public final void toggleSubtitleBackground(SubtitleMenuBinding menuBinding, View view) {
        int enable = PrefsManager.getInstance().getInt("sp_subtitle_bg_enable", 0);
        if (enable == 1) {
            PrefsManager.getInstance().putInt("sp_subtitle_bg_enable", 0);
            menuBinding.ivSubtitleBgSwitch.setImageResource(R.mipmap.switch_off);
            binding.subtitleView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        } else {
            PrefsManager.getInstance().putInt("sp_subtitle_bg_enable", 1);
            binding.subtitleView.setBackgroundColor(ContextCompat.getColor(activity, R.color.subtitle_bg));
            menuBinding.ivSubtitleBgSwitch.setImageResource(R.mipmap.switch_on);
        }
    }

    /**
     * Flips between 1 and 0; the listener is told and decides how to apply the new decode mode.
     */
    public final void toggleHardwareAcceleration(SubtitleMenuBinding menuBinding, View view) {
        hardwareAcceleration = (hardwareAcceleration == 1) ? 0 : 1;
        menuBinding.ivHardwareSwitch.setImageResource(hardwareAcceleration == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        if (listener != null) {
            listener.onDecodeChanged(hardwareAcceleration);
        }
    }

    /**
     * Highlights exactly one size: 43 small, 48 medium, any other value large, the same mapping
     * the settings dialog uses.
     */
    public final void updateSubtitleSizeSelection(SubtitleMenuBinding menuBinding) {
        int size = PrefsManager.getInstance().getInt("sp_subtitle_size", 48);
        if (size == 43) {
            menuBinding.viewSmall.setBackgroundResource(R.drawable.shape_circle_subtitle_select);
            menuBinding.viewMedium.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            menuBinding.viewLarge.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            menuBinding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.white));
            menuBinding.tvMedium.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            menuBinding.tvLarge.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
        } else if (size == 48) {
            menuBinding.viewSmall.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            menuBinding.viewMedium.setBackgroundResource(R.drawable.shape_circle_subtitle_select);
            menuBinding.viewLarge.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            menuBinding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            menuBinding.tvMedium.setTextColor(ContextCompat.getColor(activity, R.color.white));
            menuBinding.tvLarge.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
        } else {
            menuBinding.viewSmall.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            menuBinding.viewMedium.setBackgroundResource(R.drawable.shape_circle_subtitle_unselect);
            menuBinding.viewLarge.setBackgroundResource(R.drawable.shape_circle_subtitle_select);
            menuBinding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            menuBinding.tvMedium.setTextColor(ContextCompat.getColor(activity, R.color.black_9));
            menuBinding.tvLarge.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    /**
     * Example: seriesIndex 4 in season 2 with the name "Pilot" gives "S2.E5 · Pilot"; the episode
     * number is the list position plus 1. Without a list, only the title remains. It always ends
     * by loading artwork from coverUrl.
     */
    public void updateEpisodeLabel() {
        if (seriesList == null || seriesList.isEmpty()) {
            activity.runOnUiThread(this::clearEpisodeTitle);
        } else {
            StringBuilder builder = new StringBuilder();
            // An out-of-range index leaves the builder empty, so setTitles hides the second line.
            if (seriesIndex >= 0 && seriesIndex < seriesList.size()) {
                builder.append("S").append(seriesList.get(seriesIndex).getSeason_number()).append(".").append("E").append(seriesIndex + 1).append(" · ").append(seriesList.get(seriesIndex).getName() == null ? "" : seriesList.get(seriesIndex).getName());
            }

            activity.runOnUiThread(() -> updateTitleWithEpisode(builder));
        }

        loadArtworkAsync(coverUrl);
    }

    /**
     * Produces the same text shape as the settings dialog's delay row.
     */
    public final void updateDelayText(TextView tvDelay) {
        Double value = subtitleDelay == null ? 0.0 : subtitleDelay;
        String sign = value > 0.0 ? "+" : (value == 0.0 ? "" : "-");
        // Format: "+ 0.1 s", "- 0.1 s", " 0.0 s"
        tvDelay.setText(String.format("%s %s s", sign, Math.abs(value)));
    }

    public final void clearEpisodeTitle() {
        setTitles(videoInfo.getTitle(), "");
    }

    /**
     * A null or empty subtitle hides the second line instead of showing it blank.
     */
    public void setTitles(String main, String sub) {
        seekView.getTitleView().setText(main);
        if (sub != null && !sub.isEmpty()) {
            seekView.getSecondTitleView().setVisibility(View.VISIBLE);
            seekView.getSecondTitleView().setText(sub);
        } else {
            seekView.getSecondTitleView().setVisibility(View.GONE);
        }
    }

    public final void updateTitleWithEpisode(StringBuilder builder) {
        setTitles(videoInfo.getTitle(), builder.toString());
    }

    /**
     * Must run on the UI thread, since Glide's into() must be called there; loadArtworkAsync posts
     * it. An empty cover falls back to a bundled drawable.
     */
    public final void loadArtwork(String epCover) {
        if (videoView == null) return;
        if (epCover == null || epCover.isEmpty()) {
            // Artwork is only shown before playback has started
            if (videoView.getPlaybackState() <= 1) {
                videoView.setDrawableArtwork(AppCompatResources.getDrawable(activity, R.mipmap.bg_login));
            }
            return;
        }

        if (videoView.getPlaybackState() <= 1) {
            // Skips the memory cache but keeps the disk cache, and decodes as RGB_565, which uses
            // 2 bytes per pixel instead of 4.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .format(DecodeFormat.PREFER_RGB_565);
            // Full http or https URLs are used as they are; anything else is treated as a path on
            // a fixed image host.
            String url = epCover.startsWith("http://") || epCover.startsWith("https://") ? epCover : "https://image.tmdb.org/t/p/w500" + epCover;
            // Uses the application context, so the request is not tied to the activity;
            // ArtworkTarget checks the playback state again when the image arrives.
            Glide.with(MyApplication.getAppContext()).load(url)
                    .apply(options).into(new ArtworkTarget(PlayerController.this));
        }
    }

    public final void onSubtitleClick(View view) {
        listener.OnBtnSubtitleClickListener(view);
    }
}
