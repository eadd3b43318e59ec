/*
 * Plays one live channel full screen and keeps three things in step with it: the channel list of
 * the current group used for stepping, the info panel and the programme guide. Every change of
 * channel goes through playChannel, which hands the channel to the nested ChannelPlayer, shows its
 * name and reloads the guide. Answers for group channels and for the guide are checked against the
 * current groupId or channel, so late answers for an earlier choice are dropped. ChannelPlayer
 * owns the video view's listener, the proxied stream and the retry timer, and its stop must run
 * before the screen goes away, which onDestroy does.
 */
package com.syvenor.ui.player.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syvenor.bean.EpgGroupBean;
import com.syvenor.bean.LiveEpgBean;
import com.syvenor.data.ApiProxy;
import com.syvenor.data.ApiRepository;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.utils.AnalyticsEvents;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.LiveViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import adapter.EpgGroupAdapter;
import adapter.LiveEpgAdapter;
import app.playrecord.PlayRecordRepository;

import databinding.ActivityLivePlayBinding;

import listener.OnItemClickListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

import xyz.abelardo.R;

/**
 * Full-screen player of one live channel ("channel", from CommonUtils.openLivePlayer, which has
 * already applied the login and expiry rule; "unique_key" only makes each launch intent distinct).
 * OK opens the channel list in pick mode (ChannelListActivity mode 1) and plays the channel it
 * returns with result 100; up and down step through the channels of the current group (the group
 * the list returned, favorites for -1); menu or the next key opens the programme guide by day.
 */
public class LivePlayActivity extends BaseActivity<LiveViewModel, ActivityLivePlayBinding> {
    /** CommonUtils.buildEpgGroups always puts today, with the loaded programmes, at index 2. */
    private static final int TODAY = 2;
    /**
     * Group id standing for the locally saved favorites rather than a server group.
     */
    private static final int FAVORITES_GROUP = -1;
    /**
     * The info panel hides five seconds after the last call to showInfo.
     */
    private static final long INFO_TIMEOUT_MS = 5000;

    /**
     * The channel on screen; onEpgLoaded compares against it by reference.
     */
    private CmsLiveChannel channel;
    private ChannelPlayer player;
    /**
     * Group of the playing channel, 0 when the channel has none.
     */
    private int groupId;
    private final List<CmsLiveChannel> groupChannels = new ArrayList<>();
    private final List<EpgGroupBean> epgGroups = new ArrayList<>();
    /**
     * Backing list of the programme adapter, holding a copy of one day's programmes.
     */
    private final List<LiveEpgBean> programs = new ArrayList<>();
    private EpgGroupAdapter dayAdapter;
    private LiveEpgAdapter programAdapter;
    /**
     * Index in the loaded guide list of the programme on air; -1 when none is on air or nothing is
     * loaded.
     */
    private int currentProgram = -1;
    private ActivityResultLauncher<Intent> channelListLauncher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideInfo = () -> binding.infoPanel.setVisibility(View.GONE);

    @Override
    public Class<LiveViewModel> getViewModelClass() {
        return LiveViewModel.class;
    }

    @Override
    public ActivityLivePlayBinding createViewBinding() {
        return ActivityLivePlayBinding.inflate(getLayoutInflater());
    }

    @Override
    public void configureWindow() {
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initViews() {
        // May be null; initData then closes the screen.
        channel = getIntent().getParcelableExtra("channel");
        dayAdapter = new EpgGroupAdapter(epgGroups, this);
        binding.dayList.setAdapter(dayAdapter);
        programAdapter = new LiveEpgAdapter(programs, this);
        binding.programList.setAdapter(programAdapter);
        channelListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onChannelPicked);
    }

    @Override
    public void initPlayer() {
        // playChannel uses this player, so it has to exist before initData runs.
        player = new ChannelPlayer(this, binding.videoView, binding.loadingView);
    }

    @Override
    public void bindListeners() {
        // A tap on the picture opens the list the same way the OK key does.
        binding.videoView.setOnClickListener(v -> openChannelList());
        dayAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDay(position);
            }
        });
    }

    @Override
    public void initData() {
        if (channel == null) {
            finish();
            // Returning here keeps everything below from reading the null channel.
            return;
        }
        groupId = intOf(channel.getGroupId());
        loadGroupChannels();
        playChannel(channel);
    }

    private static int intOf(Integer value) {
        return value == null ? 0 : value;
    }

    private void playChannel(CmsLiveChannel next) {
        // The field is set before the guide request so onEpgLoaded accepts answers for this
        // channel.
        channel = next;
        // play stops the previous stream and files this channel in the history before opening it.
        player.play(next);
        binding.channelName.setText(next.getTvgName());
        showInfo();
        loadEpg(next);
    }

    private void showInfo() {
        binding.infoPanel.setVisibility(View.VISIBLE);
        // Removing the pending hide first makes each call restart the five-second timer.
        handler.removeCallbacks(hideInfo);
        handler.postDelayed(hideInfo, INFO_TIMEOUT_MS);
    }

    /**
     * The channels up and down step through: the favorites, or the group's channels.
     */
    private void loadGroupChannels() {
        groupChannels.clear();
        if (groupId == FAVORITES_GROUP) {
            // Favorites come straight from local storage, with no request or observer.
            groupChannels.addAll(PlayRecordRepository.getInstance(this).getFavoriteChannels());
            return;
        }
        // The group is captured so lists arriving after the group has changed are ignored.
        final int requested = groupId;
        vm.loadChannelsByGenre(requested);
        vm.channelsByGenreLive.observe(this, list -> {
            if (requested != groupId) return;
            groupChannels.clear();
            if (list != null) groupChannels.addAll(list);
        });
    }

    private void zap(int step) {
        // Nothing to step through, for example before the group's channels have arrived.
        if (groupChannels.isEmpty()) return;
        int index = -1;
        for (int i = 0; i < groupChannels.size(); i++) {
            // Matches by id; Objects.equals also handles null ids.
            if (Objects.equals(groupChannels.get(i).getId(), channel.getId())) {
                index = i;
                break;
            }
        }
        int size = groupChannels.size();
        // Wraps both ways: with 10 channels, index 0 and step -1 give (-1 % 10 + 10) % 10 = 9,
        // index 9 and step 1 give 0. A channel missing from the list jumps to the first one.
        int next = index < 0 ? 0 : ((index + step) % size + size) % size;
        playChannel(groupChannels.get(next));
    }

    private void openChannelList() {
        Intent intent = new Intent(this, ChannelListActivity.class);
        // Mode 1 is the pick mode; the playing channel's id and group go along with it.
        intent.putExtra("mode", 1);
        intent.putExtra("id", intOf(channel.getId()));
        intent.putExtra("groupId", groupId);
        channelListLauncher.launch(intent);
    }

    private void onChannelPicked(ActivityResult result) {
        Intent data = result.getData();
        // Only result 100 carries a picked channel; any other result keeps playing the current
        // one.
        if (result.getResultCode() != 100 || data == null) return;
        CmsLiveChannel picked = data.getParcelableExtra("channel");
        if (picked == null) return;
        // A missing group extra keeps the current group.
        int pickedGroup = data.getIntExtra("groupId", groupId);
        // The step list is reloaded only when the group really changed.
        if (pickedGroup != groupId) {
            groupId = pickedGroup;
            loadGroupChannels();
        }
        playChannel(picked);
    }

    private void loadEpg(CmsLiveChannel target) {
        // The old guide is cleared before the request so the previous channel's programmes never
        // show under the new one.
        binding.epgText.setText("");
        epgGroups.clear();
        dayAdapter.notifyDataSetChanged();
        programs.clear();
        programAdapter.notifyDataSetChanged();
        currentProgram = -1;
        vm.loadEpg(intOf(target.getId()));
        // The requested channel is captured so onEpgLoaded can tell whether it is still playing.
        vm.epgLive.observe(this, list -> onEpgLoaded(target, list));
    }

    private void onEpgLoaded(CmsLiveChannel target, List<LiveEpgBean> list) {
        // An answer for a channel that is no longer playing is dropped.
        if (target != channel) return;
        if (list == null || list.isEmpty()) {
            // Without programmes only the message shows and the day list stays empty.
            binding.epgText.setText(R.string.no_epg);
            return;
        }
        Date now = new Date();
        epgGroups.addAll(CommonUtils.buildEpgGroups(this, now, list));
        dayAdapter.notifyDataSetChanged();
        for (int i = 0; i < list.size(); i++) {
            // The first programme whose start and end contain the current time is taken as on air.
            if (CommonUtils.isTimeInRange(list.get(i).getStartTime(), list.get(i).getEndTime(), now)) {
                currentProgram = i;
                break;
            }
        }
        if (currentProgram >= 0) {
            LiveEpgBean onAir = list.get(currentProgram);
            binding.epgText.setText(CommonUtils.formatSimpleEpgTime(onAir.getStartTime()) + " - "
                    + CommonUtils.formatSimpleEpgTime(onAir.getEndTime()) + "  " + onAir.getTitle());
        } else {
            binding.epgText.setText(R.string.no_epg);
        }
        // Each new guide opens on today.
        showDay(TODAY);
    }

    /**
     * Shows a day's programmes; on today the one on air is highlighted.
     */
    private void showDay(int position) {
        // Out-of-range positions are ignored, which also covers an empty day list.
        if (position < 0 || position >= epgGroups.size()) return;
        dayAdapter.setSelectedPosition(position);
        programs.clear();
        List<LiveEpgBean> dayList = epgGroups.get(position).getEpgList();
        if (dayList != null) programs.addAll(dayList);
        // The on-air highlight applies only on today; other days show no selection.
        programAdapter.selectedPosition = position == TODAY ? currentProgram : -1;
        programAdapter.notifyDataSetChanged();
        if (position == TODAY && currentProgram >= 0) {
            binding.programList.scrollToPosition(currentProgram);
        }
    }

    private void showGuide() {
        binding.epgPanel.setVisibility(View.VISIBLE);
        binding.infoPanel.setVisibility(View.GONE);
        if (!epgGroups.isEmpty()) {
            // Moves the day list to today only when days are loaded.
            binding.dayList.setSelection(TODAY);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guide is open, or with no channel, keys go to the default handling so the
        // guide's own lists can be navigated.
        if (binding.epgPanel.getVisibility() == View.VISIBLE || channel == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                openChannelList();
                return true;
            // Up steps to the previous channel of the group, down to the next.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                zap(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                zap(1);
                return true;
            case KeyEvent.KEYCODE_MENU:
                showGuide();
                return true;
            default:
                // The next key opens the guide and the previous key brings back the info panel;
                // any other key gets the default handling.
                if (CommonUtils.isNextKey(keyCode)) {
                    showGuide();
                    return true;
                }
                if (CommonUtils.isPreviousKey(keyCode)) {
                    showInfo();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the guide first and leaves the screen only on a second press.
        if (binding.epgPanel.getVisibility() == View.VISIBLE) {
            binding.epgPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending hide so it cannot run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // stop reports the end of play and releases the stream.
            player.stop();
        }
        super.onDestroy();
    }

    /**
     * Plays live channels in an IjkVideoView the way the embedded live player does: turbo URLs go
     * through the proxy (and are released there), the saved live ratio applies, and an error
     * retries the stream up to five times a second apart. Each started channel is filed in the live
     * history (role ""), newest first by its watch time; a stall once the picture shows and the
     * end of each stream go to the analytics events. Live subtitles follow
     * "sp_live_subtitle_enable": when on, the stream's first text track is chosen; this player
     * offers no way to drop a chosen track, so turning them off shows from the next stream.
     */
    public static final class ChannelPlayer implements IMediaPlayer.Listener {
        /**
         * Budget of consecutive failed openings; refilled on each new channel and each successful
         * prepare.
         */
        private static final int RETRIES = 5;
        private static final int TRACK_TEXT = 3;

        private final Activity activity;
        private final IjkVideoView videoView;
        private final View loadingView;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Kept as one instance so removeCallbacks can cancel exactly the posted retry.
         */
        private final Runnable retry = this::retry;
        private CmsLiveChannel channel;
        /**
         * The channel's original URL while a stream is open, null after stopStream; stop and
         * stopStream use it to decide whether a finish report and a proxy release are due.
         */
        private String streamUrl;
        private int retriesLeft;
        /**
         * Uptime stamp taken when the stream opens; the first-frame, stall and finish reports all
         * measure from it.
         */
        private String startTime;

        public ChannelPlayer(Activity activity, IjkVideoView videoView, View loadingView) {
            this.activity = activity;
            this.videoView = videoView;
            this.loadingView = loadingView;
        }

        public CmsLiveChannel getChannel() {
            return channel;
        }

        public void play(CmsLiveChannel next) {
            // Stopping first reports the finish of the previous channel and frees its stream.
            stop();
            channel = next;
            retriesLeft = RETRIES;
            // History is written before opening, so a channel is filed even when it has no URL.
            saveHistory(next);
            // The server counts plays per channel (live/channels/play); the hot list ranks by them.
            ApiRepository.getInstance().reportChannelPlay(intOf(next.getId()));
            open();
        }

        private void open() {
            String url = channel.getUrl();
            // Without a URL streamUrl stays null, so a later stop makes no finish report and
            // releases nothing.
            if (url == null || url.isEmpty()) {
                loadingView.setVisibility(View.GONE);
                CommonUtils.showToastOnMain(activity, activity.getString(R.string.no_video_source));
                return;
            }
            streamUrl = url;
            // Turbo URLs are resolved to a proxy address; streamUrl keeps the original so the
            // proxy stream can be released later.
            String playUrl = url.startsWith("turbo://") ? ApiProxy.getInstance(activity).resolveTurboUrl(url) : url;
            startTime = DeviceInfo.getUptimeTimestamp();
            loadingView.setVisibility(View.VISIBLE);
            videoView.decode(1);
            // The saved live ratio applies to each opening; 4 is used when none is saved.
            videoView.setResizeMode(PrefsManager.getInstance().getInt("sp_live_video_ratio", 4));
            // Removing before adding leaves this player as the only listener.
            videoView.removeListener();
            videoView.addListener(this);
            videoView.setMediaSourceLive(new MediaSource(new HashMap<>(), Uri.parse(playUrl)), 0);
        }

        public void stop() {
            // A pending retry is cancelled so it cannot reopen a stream after stop.
            handler.removeCallbacks(retry);
            if (streamUrl != null) {
                // Leaving the channel (for another, or the screen) ends its play; the VOD player
                // passes the loaded size where the event names the player type.
                AnalyticsEvents.reportLivePlayFinish(videoView.getPlaybackState(), intOf(channel.getId()), channel.getTvgName(),
                        ScreenUtils2.formatSize(videoView.getTotalByte()), startTime);
            }
            stopStream();
        }

        public void setRatio(int ratio) {
            videoView.setResizeMode(ratio);
        }

        public void applySubtitles() {
            // Nothing to do when subtitles are off or a text track is already selected.
            if (!PrefsManager.getInstance().getBoolean("sp_live_subtitle_enable", true)
                    || videoView.getSelectedTrack(TRACK_TEXT) >= 0) {
                return;
            }
            // Only the first text track found is chosen.
            for (ITrackInfo track : videoView.getTrackInfo()) {
                if (track.getTrackType() == TRACK_TEXT) {
                    videoView.selectGroupTrack(TRACK_TEXT, track.getGroupIndex(), track.getIndex());
                    return;
                }
            }
        }

        private void retry() {
            // Guards a retry that fires when no channel has been set.
            if (channel == null) return;
            if (retriesLeft > 0) {
                retriesLeft--;
                // The failed stream is released before reopening; open resolves the URL again.
                stopStream();
                open();
            } else {
                // With the budget used up, the loading view hides and the no-source message shows.
                loadingView.setVisibility(View.GONE);
                CommonUtils.showToastOnMain(activity, activity.getString(R.string.no_video_source));
            }
        }

        private void stopStream() {
            // The listener is removed first so events from the stopping stream no longer reach
            // this player.
            videoView.removeListener();
            videoView.stop();
            videoView.release();
            if (streamUrl != null) {
                ApiProxy.getInstance(activity).releaseStream(streamUrl);
                streamUrl = null;
            }
        }

        private void saveHistory(CmsLiveChannel c) {
            // The null first argument leaves the id to storage; the watch time is in seconds, the
            // last argument in milliseconds.
            LiveHistory history = new LiveHistory(null, c.getId(), c.getTvgName(), c.getTvgLogo(), c.getGroupId(),
                    c.getGroupTitle(), c.getExtra(), c.getRegion(), c.getUrl(),
                    (int) (System.currentTimeMillis() / 1000), "", DeviceInfo.getCurrentTimestampMillis());
            PlayRecordRepository.getInstance(activity).saveLiveHistory(history);
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // A successful prepare refills the retry budget.
            retriesLeft = RETRIES;
            // Subtitles are chosen here because the track list is known only once the stream is
            // prepared.
            applySubtitles();
            AnalyticsEvents.reportLiveFirstFrame(intOf(channel.getId()), channel.getTvgName(), startTime, DeviceInfo.getUptimeTimestamp());
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            // A live stream has no end.
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            handler.removeCallbacks(retry);
            // Each error cancels the pending retry and schedules one a second later, so a burst of
            // errors costs one retry.
            handler.postDelayed(retry, 1000);
            // Returning true marks the error as handled by this player.
            return true;
        }

        @Override
        public void onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // Buffering while the picture shows is a stall; the opening's own loading is not.
                if (loadingView.getVisibility() != View.VISIBLE) {
                    AnalyticsEvents.reportLiveStuck(intOf(channel.getId()), channel.getTvgName(), startTime);
                }
                // Buffering shows the loading view whether or not it counted as a stall.
                loadingView.setVisibility(View.VISIBLE);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END || what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Either the end of buffering or the first rendered frame hides the loading view.
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLog(IMediaPlayer mp, String message) {
            // Player log lines are not kept.
        }
    }
}
