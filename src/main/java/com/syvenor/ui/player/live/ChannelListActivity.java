package com.syvenor.ui.player.live;

import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.LiveViewModel;

import adapter.LiveChannelController;

import databinding.LiveBinding;

/**
 * Groups, their channels and the chosen channel's programmes, driven by the channel list
 * controller. Mode 0 (the live page) plays a clicked channel through CommonUtils.openLivePlayer;
 * mode 1 (the live player's picker, with the playing channel's "id" and "groupId") ends with result
 * 100 carrying the picked "groupId" and "channel".
 */
public class ChannelListActivity extends BaseActivity<LiveViewModel, LiveBinding> {
    private final LiveChannelController controller = new LiveChannelController();

    @Override
    public Class<LiveViewModel> getViewModelClass() {
        return LiveViewModel.class;
    }

    @Override
    public LiveBinding createViewBinding() {
        return LiveBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        controller.init(this, vm, binding, getIntent().getIntExtra("mode", 0));
    }
}
