package com.syvenor.ui.live;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.syvenor.bean.LiveEpgBean;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.ui.main.HomeActivity;
import com.syvenor.ui.player.live.LivePlayActivity;
import com.syvenor.utils.CommonUtils;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.LiveViewModel;

import java.util.Date;
import java.util.List;

import callback.LiveCallback;

import databinding.ActivityLiveBinding;
import databinding.LiveMainBinding;

import xyz.abelardo.R;

/**
 * Live TV of the premium dashboard (its live card, after the card's login and expiry rule, then
 * the live players' own, CommonUtils.admitsLive: refused, it closes without playing, an expired
 * account going to Home's plans): a full-screen player under the live menu of
 * LiveChannelController (groups, settings and QR panes;
 * the channel side panel of LiveTvPresenter). The side panel starts the last watched channel (or,
 * without one, the first channel of the group it loads) and keeps its recent group current. OK or
 * menu opens the menu, up and down step through the side panel's channels, back closes the menu
 * and then the screen.
 */
public class LiveActivity extends BaseActivity<LiveViewModel, ActivityLiveBinding> implements LiveCallback {
    private static final long INFO_TIMEOUT_MS = 5000;

    private LiveMainBinding menuBinding;
    private final LiveChannelController controller = new LiveChannelController();
    private LivePlayActivity.ChannelPlayer player;
    private CmsLiveChannel channel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideInfo = () -> binding.infoPanel.setVisibility(View.GONE);

    @Override
    public Class<LiveViewModel> getViewModelClass() {
        return LiveViewModel.class;
    }

    @Override
    public ActivityLiveBinding createViewBinding() {
        return ActivityLiveBinding.inflate(getLayoutInflater());
    }

    @Override
    public void configureWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initViews() {
        menuBinding = LiveMainBinding.inflate(getLayoutInflater());
        binding.menuContainer.addView(menuBinding.getRoot());
    }

    @Override
    public void initPlayer() {
        player = new LivePlayActivity.ChannelPlayer(this, binding.videoView, binding.loadingView);
    }

    @Override
    public void initData() {
        // The card lets any logged-in account through; an expired one plays nothing here either.
        if (!CommonUtils.admitsLive(this)) {
            // An expired account is shown the subscription plans (Home takes the pending event) at once.
            if (CommonUtils.isLoggedIn()) {
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
            return;
        }
        controller.initialize(this, vm, menuBinding);
        controller.setCallback(this);
        // Shown without placing focus: the side panel has no groups yet; once they arrive it places
        // focus and plays the last watched channel (or its first group's first one).
        binding.menuContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorites may have changed on another screen.
        if (!isFinishing()) {
            controller.refreshSidePanel();
        }
    }

    @Override
    public void playChannel(CmsLiveChannel next) {
        if (next == null) return;
        channel = next;
        controller.setCurrentChannel(next);
        controller.getSidePanel().refreshRecentGroup();
        player.play(next);
        binding.channelName.setText(next.getTvgName());
        binding.epgText.setText("");
        if (binding.menuContainer.getVisibility() != View.VISIBLE) {
            showInfo();
        }
        loadEpg(next);
    }

    /**
     * The programme on air (and the next) goes to the menu's EPG column and the info line.
     */
    private void loadEpg(CmsLiveChannel target) {
        vm.loadEpg(target.getId() == null ? 0 : target.getId());
        vm.epgLive.observe(this, list -> onEpgLoaded(target, list));
    }

    private void onEpgLoaded(CmsLiveChannel target, List<LiveEpgBean> list) {
        if (target != channel) return;
        controller.updateEpg(list, true);
        LiveEpgBean onAir = null;
        if (list != null) {
            Date now = new Date();
            for (LiveEpgBean epg : list) {
                if (CommonUtils.isTimeInRange(epg.getStartTime(), epg.getEndTime(), now)) {
                    onAir = epg;
                    break;
                }
            }
        }
        if (onAir == null) {
            binding.epgText.setText(R.string.no_epg);
        } else {
            binding.epgText.setText(CommonUtils.formatSimpleEpgTime(onAir.getStartTime()) + " - "
                    + CommonUtils.formatSimpleEpgTime(onAir.getEndTime()) + "  " + onAir.getTitle());
        }
    }

    @Override
    public void onNextKey() {
        hideMenu();
    }

    @Override
    public void hideMenu() {
        binding.menuContainer.setVisibility(View.GONE);
        if (channel != null) {
            showInfo();
        }
    }

    private void showMenu() {
        binding.menuContainer.setVisibility(View.VISIBLE);
        binding.infoPanel.setVisibility(View.GONE);
        controller.updateEpgVisibility();
        controller.restoreFocus();
    }

    private void showInfo() {
        binding.infoPanel.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideInfo);
        handler.postDelayed(hideInfo, INFO_TIMEOUT_MS);
    }

    @Override
    public void onSubtitleChanged() {
        player.applySubtitles();
    }

    @Override
    public void onVideoRatioChanged(int ratio) {
        player.setRatio(ratio);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (binding.menuContainer.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
                showMenu();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                // The side panel steps from its current channel, so it needs one playing.
                if (channel == null) break;
                playChannel(controller.getSidePanel().previousChannel());
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                if (channel == null) break;
                playChannel(controller.getSidePanel().nextChannel());
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (binding.menuContainer.getVisibility() == View.VISIBLE && channel != null) {
            hideMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
        }
        controller.releasePanel();
        super.onDestroy();
    }
}
