/*
 * Drives the live-TV side menu with two panes, a group/menu pane and a channel pane, which it
 * swaps in and out of the shared flNavigation and flContent containers of the main binding.
 * initialize must run first: it inflates the menu, group-list, settings and QR panels, creates the
 * adapters, starts loading groups and only then binds listeners, because bindClickListeners uses
 * the group adapter that setupRecyclerViews creates. Group data goes from the view model's
 * groupData into applyGroups. That method keeps a full copy in groupInfos for the toggle list and
 * gives the selected groups, plus fixed search, recent and favourite entries, to the side-panel
 * presenter. Toggling groups or refreshing channels only sets needsReload, and the reload happens
 * the next time the channel pane is shown. Settings choices are written to PrefsManager and
 * reported through the LiveCallback.
 */
package com.syvenor.ui.live;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvenor.bean.LiveEpgBean;
import com.syvenor.data.db.bean.GroupInfo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.LiveManager;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.view.DialogHelper;
import com.syvenor.view.VerticalSpacingDecoration;
import com.syvenor.viewmodel.LiveViewModel;

import adapter.EpgDetailAdapter;

import callback.LiveCallback;

import databinding.LiveListBinding;
import databinding.LiveMainBinding;
import databinding.MenuBinding;
import databinding.QrPanelBinding;
import databinding.SettingsPanelBinding;

import adapter.GroupInfoAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import listener.OnItemClickListener;

import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

/**
 * The activity is held only through a weak reference, and the methods here that dereference
 * activityRef.get() expect the activity to still exist; a cleared reference would make them throw
 * a NullPointerException.
 */
public class LiveChannelController {

    /**
     * Pane ids for selectPane. currentPane starts at -1, so the first selectPane call always runs,
     * whichever pane it asks for.
     */
    private static final int PANE_GROUP = 0;
    private static final int PANE_CHANNEL = 1;

    /**
     * Menu item ids. updateMenuSelection marks exactly one of the three menu items selected, based
     * on menuTab.
     */
    private static final int MENU_GROUPS = 0;
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_QR = 2;

    private WeakReference<AppCompatActivity> activityRef;
    private LiveViewModel viewModel;
    private LiveMainBinding binding;
    private TvRecyclerView channelList;
    /**
     * Maps ratio preference values to display labels. The ratio dialog builds its list from the
     * entries and maps a picked index back through the keys, so both rely on the same iteration
     * order of this unchanged map.
     */
    private Map<Integer, String> ratioMap;

    private MenuBinding menuBinding;
    private LiveListBinding listBinding;
    private SettingsPanelBinding settingsBinding;
    private QrPanelBinding qrBinding;

    private TvRecyclerView groupList;
    /**
     * Holds a clone of every loaded group, selected or not, so the user can toggle any of them.
     * Positions in this list are the adapter positions used by the click and key handlers.
     */
    private final List<GroupInfo> groupInfos = new ArrayList<>();
    private GroupInfoAdapter groupAdapter;
    private EpgDetailAdapter channelAdapter;
    /**
     * Holds at most two entries, the current programme and the one after it, filled by updateEpg.
     */
    private final List<LiveEpgBean> epgBeans = new ArrayList<>();

    private int currentPane = -1;
    private int menuTab = MENU_GROUPS;
    /**
     * Set when group selection or channel data has changed. showChannelPane consumes it and
     * reloads the groups once.
     */
    private boolean needsReload = false;
    private LiveCallback callback;

    private final LiveTvPresenter sidePanel = new LiveTvPresenter();

    /**
     * Both lists are replaced on each applyGroups and passed to the side panel; clearRecent
     * empties recentList in place.
     */
    private List<CmsLiveChannel> favoriteList = new ArrayList<>();
    private List<CmsLiveChannel> recentList = new ArrayList<>();

    public void releasePanel() {
        sidePanel.releasePanel();
    }

    public LiveTvPresenter getSidePanel() {
        return sidePanel;
    }

    /**
     * The order of calls matters. The channel pane is attached first, setupRecyclerViews creates
     * groupAdapter, and only after that can bindClickListeners attach a listener to it.
     */
    public void initialize(AppCompatActivity activity, LiveViewModel liveViewModel, LiveMainBinding controlsBinding) {
        this.activityRef = new WeakReference<>(activity);
        this.viewModel = liveViewModel;
        this.channelList = controlsBinding.rvEpg;
        this.binding = controlsBinding;
        this.ratioMap = CommonUtils.getAspectRatioMap(activity);

        // The presenter receives this controller and the same binding before any panel is
        // inflated.
        sidePanel.init(activity, viewModel, binding, this);

        // The four panels are inflated without a parent and are attached later by swapping them
        // into flNavigation or flContent.
        menuBinding = MenuBinding.inflate(activity.getLayoutInflater());
        listBinding = LiveListBinding.inflate(activity.getLayoutInflater());
        settingsBinding = SettingsPanelBinding.inflate(activity.getLayoutInflater());
        qrBinding = QrPanelBinding.inflate(activity.getLayoutInflater());

        menuBinding.tvVersion.setText(activity.getString(R.string.version) + ": 2.1.8");

        groupList = listBinding.rvGroups;

        // Which QR images show depends on the build variant string; only the "zoku" variant shows
        // the second image and its caption.
        if (!ScreenUtils2.getBuildVariant().equals("rogue")) {
            qrBinding.ivQrCode.setImageResource(R.mipmap.qrcode);
        }
        if (ScreenUtils2.getBuildVariant().equals("zoku")) {
            qrBinding.ivQrWhat.setImageResource(R.mipmap.qr_what);
            qrBinding.ivQrWhat.setVisibility(View.VISIBLE);
            qrBinding.tvQrWhat.setVisibility(View.VISIBLE);
        } else {
            qrBinding.ivQrWhat.setVisibility(View.GONE);
            qrBinding.tvQrWhat.setVisibility(View.GONE);
        }

        selectPane(PANE_CHANNEL);
        setupRecyclerViews();
        loadChannelGroups();
        bindTabListeners();
        bindClickListeners();
    }

    /**
     * Shows the loading indicator, starts the load and observes groupData. applyGroups removes the
     * observer on its first delivery, so each call handles a single result.
     */
    public void loadChannelGroups() {
        CommonUtils.showLoading(activityRef.get());
        viewModel.loadGroups();
        viewModel.groupData.observe(activityRef.get(), this::applyGroups);
    }

    public void bindTabListeners() {
        binding.tabMenu.setOnClickListener(this::onGroupTabClick);
        binding.tabMenu.setOnKeyListener(this::onGroupTabKey);
        binding.tabChannels.setOnClickListener(this::onChannelTabClick);
        binding.tabChannels.setOnKeyListener(this::onChannelTabKey);
    }

    private void bindClickListeners() {
        // A click flips the group's selection in LiveManager, redraws only that row and marks a
        // reload as pending. The side panel is not rebuilt until the channel pane is shown again.
        groupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GroupInfo groupInfo = groupInfos.get(position);
                LiveManager.getInstance().toggleGroup(groupInfo.getId());
                groupAdapter.notifyItemChanged(position);
                needsReload = true;
            }

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                // Next or back closes the whole menu. Only the key-down event is consumed; key-up
                // events fall through to the later checks and end up returning false.
                if (CommonUtils.isNextKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (callback != null) callback.hideMenu();
                        return true;
                    }
                }
                // The previous key moves focus back to the Groups item in the menu column.
                if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    menuBinding.itemGroups.requestFocus();
                    return true;
                }
                // Swallowing down on the last row keeps focus inside the list. For example, with 5
                // groups, position 4 stops here.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && position == groupInfos.size() - 1) {
                    return true;
                }
                // Up on the first row jumps to the group tab at the top.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && position == 0) {
                    binding.tabMenu.requestFocus();
                    return true;
                }
                // Groups that are already selected are left alone, so pressing the key twice never
                // deselects anything. needsReload is set only if at least one group actually
                // changed.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Menu key selects every group that is not selected yet
                    for (int i = 0; i < groupInfos.size(); i++) {
                        GroupInfo info = groupInfos.get(i);
                        boolean isSelected = LiveManager.getInstance().isGroupSelected(info.getId());
                        if (!isSelected) {
                            LiveManager.getInstance().toggleGroup(info.getId());
                            groupAdapter.notifyItemChanged(i);
                            needsReload = true;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        menuBinding.itemGroups.setOnClickListener(this::onGroupMenuClick);
        menuBinding.itemSettings.setOnClickListener(this::onSettingsMenuClick);
        menuBinding.itemQrCode.setOnClickListener(this::onQrMenuClick);
        menuBinding.itemQrCode.setOnKeyListener(this::onQrMenuKey);
        menuBinding.itemExit.setOnClickListener(this::onBackClick);
        menuBinding.itemExit.setOnFocusChangeListener(this::onMenuFocusChanged);
        // The exit item consumes previous and next key-downs, so focus cannot leave it sideways.
        menuBinding.itemExit.setOnKeyListener((view, keyCode, event) -> isNavigationKey(view, keyCode, event));

        settingsBinding.itemSubtitle.setOnKeyListener(this::onSubtitleKey);
        settingsBinding.itemSubtitle.setOnClickListener(this::showSubtitleDialog);
        settingsBinding.itemRatio.setOnKeyListener(this::onRatioKey);
        settingsBinding.itemClearRecent.setOnKeyListener(this::onSettingsKey);
        settingsBinding.itemRatio.setOnClickListener(this::showRatioDialog);
        settingsBinding.itemClearRecent.setOnClickListener(this::showClearDialog);
        settingsBinding.itemRefresh.setOnClickListener(this::showRefreshDialog);
        settingsBinding.itemRefresh.setOnKeyListener(this::onFooterKey);
    }

    /**
     * Both lists keep the selected row centred. Group rows are spaced 5dp apart and EPG rows 10dp
     * apart. The adapters wrap groupInfos and epgBeans directly, so the code changes those lists
     * in place and then notifies the adapter instead of replacing them.
     */
    private void setupRecyclerViews() {
        VerticalSpacingDecoration channelSpacingDecoration = new VerticalSpacingDecoration(ScreenUtils2.dpToPx(10), 0, 0);
        VerticalSpacingDecoration groupSpacingDecoration = new VerticalSpacingDecoration(ScreenUtils2.dpToPx(5), 0, 0);

        groupList.setSelectedItemAtCentered(true);
        groupList.setAnimation(null);
        groupList.addItemDecoration(groupSpacingDecoration);
        groupAdapter = new GroupInfoAdapter(groupInfos, activityRef.get());
        groupList.setAdapter(groupAdapter);

        channelList.setSelectedItemAtCentered(true);
        channelList.setAnimation(null);
        channelList.addItemDecoration(channelSpacingDecoration);
        channelAdapter = new EpgDetailAdapter(epgBeans, activityRef.get());
        channelList.setAdapter(channelAdapter);
    }

    /**
     * Loading is dismissed and observation stops before the empty check. A null or empty result
     * therefore leaves the previous groups and side panel as they were.
     */
    private void applyGroups(List<GroupInfo> groups) {
        CommonUtils.dismissLoading();
        viewModel.groupData.removeObservers(activityRef.get());
        if (groups == null || groups.isEmpty()) {
            return;
        }

        // Built for the side panel: index 0 is search (id -3, count -1), index 1 is recent (id
        // -2), index 2 is favourites (id -1), followed by each selected loaded group in load
        // order. For example, loaded groups A, B and C with only B selected give [search, recent,
        // favourites, B].
        List<GroupInfo> selectedGroups = new ArrayList<>();

        // Fixed entries on top: search, recent and favourites
        GroupInfo searchGroup = new GroupInfo(-3, activityRef.get().getString(R.string.search), -1);
        selectedGroups.add(0, searchGroup);

        // The recent and favourite counts are read from the repository at this moment and do not
        // change until the next applyGroups.
        recentList = PlayRecordRepository.getInstance(activityRef.get()).getHistoryChannels();
        GroupInfo recentGroup = new GroupInfo(-2, activityRef.get().getString(R.string.recent), recentList.size());
        selectedGroups.add(1, recentGroup);

        favoriteList = PlayRecordRepository.getInstance(activityRef.get()).getFavoriteChannels();
        GroupInfo favoriteGroup = new GroupInfo(-1, activityRef.get().getString(R.string.favorites), favoriteList.size());
        selectedGroups.add(2, favoriteGroup);

        // groupInfos is refilled without notifying groupAdapter. onGroupMenuClick calls
        // notifyDataSetChanged when the group list is opened.
        groupInfos.clear();
        for (GroupInfo group : groups) {
            if (LiveManager.getInstance().isGroupSelected(group.getId())) {
                selectedGroups.add(group.clone());
            }
            groupInfos.add(group.clone());
        }

        sidePanel.setGroups(selectedGroups, favoriteList, recentList);
    }

    private void onGroupTabClick(View view) {
        selectPane(PANE_GROUP);
    }

    /**
     * Next moves focus and pane to the channel tab. Previous is consumed so focus stays on this
     * first tab. Other keys fall through.
     */
    private boolean onGroupTabKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            binding.tabChannels.requestFocus();
            selectPane(PANE_CHANNEL);
            return true;
        }
        return CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    private void onChannelTabClick(View view) {
        selectPane(PANE_CHANNEL);
    }

    /**
     * Next is consumed because this is the last tab. Down moves focus into the side panel's group
     * list.
     */
    private boolean onChannelTabKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            binding.tabMenu.requestFocus();
            selectPane(PANE_GROUP);
            return true;
        }
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            sidePanel.focusGroupList();
            return true;
        }
        return false;
    }

    /**
     * The exit label is white while focused and black_9 otherwise.
     */
    private void onMenuFocusChanged(View view, boolean focused) {
        menuBinding.tvExit.setTextColor(activityRef.get().getResources().getColor(focused ? R.color.white : R.color.black_9));
    }

    /**
     * Up from this first settings row returns focus to the group tab. Next or back closes the
     * menu.
     */
    private boolean onSubtitleKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            binding.tabMenu.requestFocus();
            return true;
        }
        if (CommonUtils.isNextKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (callback != null) callback.hideMenu();
                return true;
            }
        }
        return false;
    }

    /**
     * Option 0 means enabled and option 1 disabled. The preference defaults to true, so index 0 is
     * preselected when nothing has been stored.
     */
    private void showSubtitleDialog(View view) {
        List<String> items = new ArrayList<>();
        String opt1 = activityRef.get().getString(R.string.enabled);
        String opt2 = activityRef.get().getString(R.string.disabled);
        items.add(opt1);
        items.add(opt2);

        boolean enabled;
        enabled = PrefsManager.getInstance().getBoolean("sp_live_subtitle_enable", true);
        int selected = enabled ? 0 : 1;

        DialogHelper.showListDialog(activityRef.get(), items, selected, selectedIndex ->
                applySubtitleChoice(items, selectedIndex));
    }

    /**
     * A next or back key-down closes the menu; other keys keep their default focus handling.
     */
    private boolean onRatioKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isNextKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (callback != null) callback.hideMenu();
                return true;
            }
        }
        return false;
    }

    private boolean onSettingsKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isNextKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (callback != null) callback.hideMenu();
                return true;
            }
        }
        return false;
    }

    /**
     * Index 0 stores true and any other index stores false; for example, choosing the second
     * option stores false. The callback fires after the preference is written.
     */
    private void applySubtitleChoice(List<String> items, int selectedIndex) {
        PrefsManager.getInstance().putBoolean("sp_live_subtitle_enable", selectedIndex == 0);
        settingsBinding.tvSubtitle.setText(items.get(selectedIndex));
        if (callback != null) callback.onSubtitleChanged();
    }

    /**
     * Labels are listed in map iteration order. The saved key defaults to 4, and indexOf finds its
     * label's position, giving -1 if the key has no label in the map.
     */
    private void showRatioDialog(View view) {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : ratioMap.entrySet()) {
            items.add(entry.getValue());
        }
        final int saved = PrefsManager.getInstance().getInt("sp_live_video_ratio", 4);
        int selected = items.indexOf(ratioMap.get(saved));

        DialogHelper.showListDialog(activityRef.get(), items, selected, selectedIndex -> applyRatio(items, selectedIndex));
    }

    /**
     * Maps the dialog index back to a key through the key set, in the same order the labels were
     * listed. For example, if keys iterate as 1, 2, 4 and the user picks index 2, then 4 is stored
     * and reported.
     */
    private void applyRatio(List<String> items, int selectedIndex) {
        int ratio = ratioMap.keySet().toArray(new Integer[0])[selectedIndex];
        PrefsManager.getInstance().putInt("sp_live_video_ratio", ratio);
        settingsBinding.tvRatio.setText(items.get(selectedIndex));
        if (callback != null)
            callback.onVideoRatioChanged(ratioMap.keySet().toArray(new Integer[0])[selectedIndex]);
    }

    /**
     * clearRecent runs only if the user confirms the dialog.
     */
    private void showClearDialog(View view) {
        DialogHelper.showConfirmDialog(
                activityRef.get(),
                activityRef.get().getString(R.string.clean_channel_tip),
                this::clearRecent);
    }

    /**
     * recentList is the same reference last passed to sidePanel.setGroups. It is emptied in place
     * before the side panel clears its recent group.
     */
    private void clearRecent() {
        PlayRecordRepository.getInstance(activityRef.get()).importHistories();
        recentList.clear();
        sidePanel.clearRecentGroup();
    }

    private void showRefreshDialog(View view) {
        DialogHelper.showConfirmDialog(
                activityRef.get(),
                activityRef.get().getString(R.string.refresh_channel_tip),
                this::refreshChannels);
    }

    /**
     * Dismissing the loader and setting the flag are posted to the UI thread. The groups delivered
     * to the listener are not used here; the reload waits until showChannelPane sees needsReload.
     */
    private void refreshChannels() {
        CommonUtils.showLoading(activityRef.get());
        LiveManager.getInstance().reloadChannels(new LiveManager.LiveChangeListener() {
            @Override
            public void onDataLoaded(List groups) {
                activityRef.get().runOnUiThread(() -> {
                    CommonUtils.dismissLoading();
                    needsReload = true;
                });
            }
        });
    }

    /**
     * Refresh is the last settings row, so down is consumed to keep focus on it. Next or back
     * closes the menu.
     */
    private boolean onFooterKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)
            return true;
        if (CommonUtils.isNextKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (callback != null) callback.hideMenu();
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the group list into flContent. notifyDataSetChanged picks up any refill of groupInfos
     * done by applyGroups.
     */
    private void onGroupMenuClick(View view) {
        menuTab = MENU_GROUPS;
        updateMenuSelection();
        binding.flContent.removeAllViews();
        binding.flContent.addView(listBinding.getRoot());
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * The subtitle and ratio labels are reread from preferences each time the panel opens, using
     * the same defaults as the dialogs (true and 4).
     */
    private void onSettingsMenuClick(View view) {
        menuTab = MENU_SETTINGS;
        updateMenuSelection();
        binding.flContent.removeAllViews();
        binding.flContent.addView(settingsBinding.getRoot());
        String opt1 = activityRef.get().getString(R.string.enabled);
        String opt2 = activityRef.get().getString(R.string.disabled);
        boolean res = PrefsManager.getInstance().getBoolean("sp_live_subtitle_enable", true);
        settingsBinding.tvSubtitle.setText(res ? opt1 : opt2);
        int ratio = PrefsManager.getInstance().getInt("sp_live_video_ratio", 4);
        settingsBinding.tvRatio.setText(ratioMap.get(ratio));
        // Mirror the arrows for right-to-left Arabic layout
        if (AppContextHolder.getInstance().getLocale().contains("ar")) {
            settingsBinding.ivArrowSubtitle.setScaleX(-1);
            settingsBinding.ivArrowRatio.setScaleX(-1);
            settingsBinding.ivArrowClear.setScaleX(-1);
            settingsBinding.ivArrowRefresh.setScaleX(-1);
        }
    }

    private void onQrMenuClick(View view) {
        menuTab = MENU_QR;
        updateMenuSelection();
        binding.flContent.removeAllViews();
        binding.flContent.addView(qrBinding.getRoot());
    }

    /**
     * Down jumps to the exit item. Next is consumed only while the QR tab is showing; on other
     * tabs, next is left to move focus into the content.
     */
    private boolean onQrMenuKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            menuBinding.itemExit.requestFocus();
            return true;
        }
        return CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && menuTab == MENU_QR;
    }

    private void onBackClick(View view) {
        activityRef.get().finish();
    }

    /**
     * On the group pane, the focus request is posted so it runs after pending layout. Otherwise
     * the side panel shows its channels.
     */
    public void restoreFocus() {
        if (currentPane == PANE_GROUP) {
            binding.tabMenu.post(this::focusGroupTab);
        } else {
            sidePanel.showChannels();
        }
    }

    public void refreshSidePanel() {
        sidePanel.loadFavorites();
    }

    /**
     * The list is cleared and the adapter notified first, so old entries disappear even when the
     * new list is empty or null. epgViewVisible is applied only when there is data. The current
     * entry is the first one whose time range contains now, or else the first entry, and the next
     * entry is added only if the current one is not last. For example, with 8-9, 9-10 and 10-11:
     * at 9:30 it shows 9-10 and 10-11, and at 12:00 it falls back to 8-9 and 9-10.
     */
    public void updateEpg(List<LiveEpgBean> epgList, boolean epgViewVisible) {
        epgBeans.clear();
        channelAdapter.notifyDataSetChanged();
        if (epgList != null && !epgList.isEmpty()) {
            channelList.setVisibility(epgViewVisible ? View.VISIBLE : View.GONE);
            // Show the programme running now and the one after it
            LiveEpgBean current = epgList.get(0);
            Date today = new Date();
            for (LiveEpgBean epg : epgList) {
                if (CommonUtils.isTimeInRange(epg.getStartTime(), epg.getEndTime(), today)) {
                    current = epg;
                    break;
                }
            }
            epgBeans.add(current);
            int currentIndex = epgList.indexOf(current);
            if (currentIndex >= 0 && currentIndex < epgList.size() - 1) {
                LiveEpgBean nextEpg = epgList.get(currentIndex + 1);
                epgBeans.add(nextEpg);
            }
            channelAdapter.notifyDataSetChanged();
        } else {
            channelList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the EPG list whenever it holds entries, whatever epgViewVisible was in the last
     * updateEpg call.
     */
    public void updateEpgVisibility() {
        channelList.setVisibility(epgBeans.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void focusGroupTab() {
        binding.tabMenu.requestFocus();
    }

    /**
     * Highlights the menu tab, resets the menu to Groups and puts the menu column into
     * flNavigation. performClick then runs onGroupMenuClick, which places the group list into
     * flContent.
     */
    private void showGroupPane() {
        binding.layoutMenu.setVisibility(View.VISIBLE);
        binding.layoutChannels.setVisibility(View.GONE);
        binding.ivMenu.setImageResource(R.mipmap.live_menu_select);
        binding.tvMenu.setTextColor(activityRef.get().getResources().getColor(R.color.white));
        binding.tvMenu.setTypeface(null, Typeface.BOLD);
        binding.ivChannels.setImageResource(R.mipmap.live_channels_unselect);
        binding.tvChannels.setTextColor(activityRef.get().getResources().getColor(R.color.black_9));
        binding.tvChannels.setTypeface(null, Typeface.NORMAL);

        menuTab = MENU_GROUPS;
        updateMenuSelection();
        binding.flNavigation.removeAllViews();
        binding.flNavigation.addView(menuBinding.getRoot());
        menuBinding.itemGroups.performClick();
    }

    /**
     * Swaps the side panel's views into both containers. The flag is cleared before
     * loadChannelGroups, so a pending change causes exactly one reload.
     */
    private void showChannelPane() {
        binding.layoutMenu.setVisibility(View.GONE);
        binding.layoutChannels.setVisibility(View.VISIBLE);
        binding.ivMenu.setImageResource(R.mipmap.live_menu_unselect);
        binding.tvMenu.setTextColor(activityRef.get().getResources().getColor(R.color.black_9));
        binding.tvMenu.setTypeface(null, Typeface.NORMAL);
        binding.ivChannels.setImageResource(R.mipmap.live_channels_select);
        binding.tvChannels.setTextColor(activityRef.get().getResources().getColor(R.color.white));
        binding.tvChannels.setTypeface(null, Typeface.BOLD);

        binding.flNavigation.removeAllViews();
        binding.flNavigation.addView(sidePanel.getTopView());
        binding.flContent.removeAllViews();
        binding.flContent.addView(sidePanel.getContentView());

        if (needsReload) {
            needsReload = false;
            loadChannelGroups();
        }
    }

    private void updateMenuSelection() {
        menuBinding.itemGroups.setSelected(menuTab == MENU_GROUPS);
        menuBinding.itemSettings.setSelected(menuTab == MENU_SETTINGS);
        menuBinding.itemQrCode.setSelected(menuTab == MENU_QR);
    }

    /**
     * The side panel gets the same callback. Until it is set, the null checks skip hideMenu and
     * the settings notifications.
     */
    public void setCallback(LiveCallback callback) {
        this.callback = callback;
        sidePanel.setListener(callback);
    }

    public void setCurrentChannel(CmsLiveChannel channel) {
        sidePanel.selectChannel(channel);
    }

    /**
     * Selecting the current pane again does nothing, so no views are re-added and no reload runs.
     * Any value other than PANE_GROUP shows the channel pane.
     */
    public void selectPane(int pane) {
        if (pane == currentPane) return;
        currentPane = pane;
        if (pane == PANE_GROUP) {
            showGroupPane();
        } else {
            showChannelPane();
        }
    }

    /**
     * Returns true, consuming the event, only for previous or next key-down events; all other keys
     * and key-up events return false.
     */
    private static boolean isNavigationKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else return CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN;
    }
}
