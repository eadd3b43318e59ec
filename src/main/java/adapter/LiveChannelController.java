/*
 * Drives a three-column live screen of groups, then channels, then EPG programs. Each column has
 * its own adapter backed by a list this class owns and mutates. init reads the launch channel and
 * group from the intent, builds the lists, and loads groups through one-shot LiveData observers.
 * After groups load, a favorites group with id -1 is inserted first. Selecting a group loads its
 * channels. Focusing a channel loads its EPG after a 300 ms delay. Key handlers move focus between
 * columns, using the shared position fields to remember where each column was left. mode 0 opens
 * the player and starts with focus on the groups. mode 1 returns the chosen channel as an activity
 * result and starts with focus on the channels.
 */
package adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.LiveEpgBean;
import com.syvenor.data.db.bean.GroupInfo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.VerticalSpacingDecoration;
import com.syvenor.viewmodel.LiveViewModel;

import databinding.LiveBinding;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import listener.OnItemClickListener;

import stream.StreamQuery;

import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

// 频道控制器类
public class LiveChannelController {
    private AppCompatActivity activity;
    private LiveViewModel viewModel;
    private LiveBinding binding;
    private GroupInfoAdapter groupAdapter;
    private ChannelAdapter channelAdapter;
    private EpgTimelineAdapter epgAdapter;

    /**
     * Index into groups of the selected group. Index 0 is the favorites group once groups have
     * loaded.
     */
    private int groupPosition = -1;
    /**
     * Index of the focused channel, or -1 when no channel is selected or focus has left the
     * channel list.
     */
    private int channelPosition = -1;
    private final List<GroupInfo> groups = new ArrayList<>();
    /**
     * Snapshot of the favorites taken when groups load. Opening the favorites group shows this
     * list and does not read the repository again.
     */
    private List<CmsLiveChannel> favoriteChannels = new ArrayList<>();
    private final List<CmsLiveChannel> channels = new ArrayList<>();
    private final List<LiveEpgBean> epgList = new ArrayList<>();
    /**
     * Channel row that the next key from the group list returns to. It is set when leaving the
     * channels with the previous key, or when a channel list loads.
     */
    private int lastChannelPosition = -1;
    /**
     * This starts as the launch channel, or 0 if none was passed. It then tracks the last selected
     * channel, so a loaded EPG is not reloaded for the same channel.
     */
    private int currentChannelId;
    /**
     * Runs on the main looper so delayed EPG loads touch views on the UI thread. Its queue is
     * cleared on each channel focus to cancel pending loads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 0 for browse-and-play, 1 for pick-and-return. The mode decides initial focus and what a
     * channel click does.
     */
    private int mode;
    /**
     * Group to preselect, from the intent. It defaults to 0 when absent.
     */
    private int groupId;
    /**
     * Row of the program airing now, used to scroll and focus the EPG list. It is reset to 0
     * whenever channels reload.
     */
    private int epgPosition = 0;
    /**
     * EPG row that focus left through the previous key, so the next key from channels returns to
     * it. It is cleared whenever a new EPG loads.
     */
    private View focusedView;

    /**
     * 初始化控制器
     */
    public void init(AppCompatActivity activity, LiveViewModel viewModel, LiveBinding binding, int mode) {
        // Fields are stored first because setupLists, loadGroups and bindListeners all read
        // activity, binding and viewModel.
        this.activity = activity;
        this.viewModel = viewModel;
        this.binding = binding;
        this.mode = mode;

        Intent intent = activity.getIntent();
        currentChannelId = intent.getIntExtra("id", 0);
        groupId = intent.getIntExtra("groupId", 0);

        setupLists();
        loadGroups();
        bindListeners();
    }

    /**
     * 设置 RecyclerView
     */
    public void setupLists() {
        // 分组列表
        binding.groupRecycler.setSelectedItemAtCentered(true);
        binding.groupRecycler.setAnimation(null);
        // One 15 dp vertical-spacing decoration instance is shared by all three lists.
        VerticalSpacingDecoration decoration = new VerticalSpacingDecoration(ScreenUtils2.dpToPx(15.0F), 0, 0);
        binding.groupRecycler.addItemDecoration(decoration);
        groupAdapter = new GroupInfoAdapter(groups, activity);
        binding.groupRecycler.setAdapter(groupAdapter);

        // 频道列表
        binding.channelRecycler.setSelectedItemAtCentered(true);
        binding.channelRecycler.setAnimation(null);
        binding.channelRecycler.addItemDecoration(decoration);
        channelAdapter = new ChannelAdapter(channels, activity);
        binding.channelRecycler.setAdapter(channelAdapter);

        // EPG 列表
        binding.epgRecycler.setSelectedItemAtCentered(true);
        binding.epgRecycler.setAnimation(null);
        binding.epgRecycler.addItemDecoration(decoration);
        epgAdapter = new EpgTimelineAdapter(epgList, activity);
        binding.epgRecycler.setAdapter(epgAdapter);
        if (SettingsManager.getInstance().isTablet) {
            binding.backButton.setVisibility(View.VISIBLE);
            binding.backButton.setOnClickListener(this::onBackClicked);
        }
    }

    /**
     * 加载分组数据
     */
    public void loadGroups() {
        // The loading indicator is dismissed in onGroupsLoaded. That callback also removes the
        // observer, so each load is handled once.
        CommonUtils.showLoading(activity);
        viewModel.loadGroups();
        viewModel.groupData.observe(activity, this::onGroupsLoaded);
    }

    /**
     * 分组数据加载完成回调
     */
    private void onGroupsLoaded(List<GroupInfo> groups) {
        viewModel.groupData.removeObservers(activity);
        CommonUtils.dismissLoading();
        // On a null or empty result the lists stay empty and no group is selected. The observer is
        // already removed.
        if (groups == null || groups.isEmpty()) return;

        this.groups.addAll(groups);
        favoriteChannels = PlayRecordRepository.getInstance(activity).getFavoriteChannels();
        // The favorites group takes id -1, which loadChannels treats as "use favoriteChannels". It
        // is inserted at index 0, so every real group shifts down by one position.
        GroupInfo favoriteGroup = new GroupInfo(favoriteChannels.size());
        favoriteGroup.setGroupName(activity.getString(R.string.favorites));
        favoriteGroup.setId(-1);
        this.groups.add(0, favoriteGroup);
        groupAdapter.notifyDataSetChanged();

        // 查找目标分组并选中
        GroupInfo targetGroup = StreamQuery.from(this.groups).filter(group -> matchesGroupId(group)).firstOrDefault(null);
        groupPosition = targetGroup != null ? this.groups.indexOf(targetGroup) : 0;
        // Posting defers the scroll and focus until the group list has laid out the new rows.
        binding.groupRecycler.post(() -> selectGroup());
    }

    /**
     * 检查分组ID是否匹配
     */
    private boolean matchesGroupId(GroupInfo group) {
        return group.getId() == groupId;
    }

    /**
     * 选择分组并加载频道
     */
    private void selectGroup() {
        // In mode 0 the group row takes focus only if it is already laid out, because
        // findViewByPosition returns null otherwise. In mode 1 loadChannels focuses a channel
        // instead.
        CommonUtils.smoothSnapToPosition(binding.groupRecycler, groupPosition);
        groupAdapter.setSelectedPosition(groupPosition);
        if (mode == 0) {
            View view = binding.groupRecycler.getLayoutManager().findViewByPosition(groupPosition);
            if (view != null) {
                view.requestFocus();
            }
        }
        loadChannels(groups.get(groupPosition).getId(), mode == 1);
    }

    /**
     * 加载频道数据
     */
    private void loadChannels(int groupId, boolean focusFirst) {
        // Both lists are emptied and notified before any load, so stale channels or programs never
        // show while new data arrives.
        channels.clear();
        channelAdapter.notifyDataSetChanged();
        epgList.clear();
        epgAdapter.notifyDataSetChanged();
        channelPosition = -1;
        epgPosition = 0;
        binding.emptyView.setVisibility(View.GONE);
        binding.channelRecycler.setVisibility(View.VISIBLE);
        binding.epgRecycler.setVisibility(View.VISIBLE);

        // Three outcomes follow. A real group loads asynchronously. A non-empty favorites group
        // fills in synchronously from the snapshot. An empty favorites group shows the empty view
        // and hides both lists.
        if (groupId != -1) {
            viewModel.loadChannelsByGenre(groups.get(groupPosition).getId());
            viewModel.channelsByGenreData.observe(activity, channels -> onChannelsLoaded(focusFirst, channels));
        } else if (!favoriteChannels.isEmpty()) {
            channels.addAll(favoriteChannels);
            channelAdapter.notifyDataSetChanged();
            binding.channelRecycler.post(() -> scrollChannelsToTop());
        } else {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.channelRecycler.setVisibility(View.GONE);
            binding.epgRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 频道数据加载完成回调
     */
    private void onChannelsLoaded(boolean focusFirst, List<CmsLiveChannel> cmsLiveChannels) {
        // The observer removes itself so a later group load does not also trigger this callback.
        viewModel.channelsByGenreData.removeObservers(activity);
        channels.addAll(cmsLiveChannels);
        channelAdapter.notifyDataSetChanged();

        // In focus-first mode the intent's channel is focused, or the first channel if it is
        // absent. Otherwise the matching channel is only marked, and with no match the selection
        // is cleared. For example, channel ids [5, 7, 9] with currentChannelId 7 give
        // channelPosition 1. With currentChannelId 8 they give 0 in focus-first mode and -1
        // otherwise.
        if (focusFirst) {
            // 查找当前频道
            CmsLiveChannel targetChannel = StreamQuery.from(channels).filter(this::isCurrentChannel).firstOrDefault(null);
            channelPosition = targetChannel != null ? channels.indexOf(targetChannel) : 0;
            CommonUtils.smoothSnapToPosition(binding.channelRecycler, channelPosition);
            binding.channelRecycler.post(() -> focusChannelAtPosition());
        } else {
            // 查找当前频道
            CmsLiveChannel targetChannel = StreamQuery.from(channels).filter(this::matchesCurrentChannelAfterLoad).firstOrDefault(null);
            channelPosition = targetChannel != null ? channels.indexOf(targetChannel) : -1;
            binding.channelRecycler.post(channelPosition >= 0
                    ? this::scrollToChannelPosition
                    : this::clearChannelSelection);
        }
    }

    /**
     * 检查是否为当前频道（需要聚焦时）
     */
    private boolean isCurrentChannel(CmsLiveChannel channel) {
        return channel.getId() == currentChannelId;
    }

    /**
     * 检查是否为当前频道（不聚焦时）
     */
    private boolean matchesCurrentChannelAfterLoad(CmsLiveChannel channel) {
        return channel.getId() == currentChannelId;
    }

    /**
     * 聚焦指定位置的频道
     */
    private void focusChannelAtPosition() {
        // setSelection moves focus to the row, which fires onItemFocus and through it the EPG load
        // for that channel.
        binding.channelRecycler.setSelection(channelPosition);
        channelAdapter.setSelectedPosition(channelPosition);
    }

    /**
     * 加载EPG数据
     */
    private void loadEpg(int epgId) {
        // Clearing focusedView makes the next key from channels go to the current program of the
        // new EPG, not to a row from the old one.
        focusedView = null;
        epgList.clear();
        epgAdapter.notifyDataSetChanged();
        viewModel.loadEpg(epgId);
        viewModel.epgData.observe(activity, this::onEpgLoaded);
    }

    /**
     * EPG数据加载完成回调
     */
    private void onEpgLoaded(List<LiveEpgBean> list) {
        viewModel.epgData.removeObservers(activity);
        // With no programs, epgList stays empty because loadEpg already cleared it, so the next
        // key from channels does nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        epgList.addAll(list);
        epgAdapter.notifyDataSetChanged();
        // setNow rebinds with the same timestamp used to find epgPosition, so the highlighted row
        // and the scroll target agree. If no program covers now, epgPosition keeps its earlier
        // value.
        Date now = new Date();
        epgAdapter.setNow(now);
        for (LiveEpgBean epgBean : epgList) {
            if (CommonUtils.isTimeInRange(epgBean.getStartTime(), epgBean.getEndTime(), now)) {  // 当前节目
                epgPosition = epgList.indexOf(epgBean);
                break;
            }
        }
        // The 300 ms delay lets the list lay out the new rows before snapping to the current
        // program.
        binding.epgRecycler.postDelayed(this::scrollEpgToCurrent, 300);
    }

    /**
     * 滚动到当前EPG节目
     */
    private void scrollEpgToCurrent() {
        CommonUtils.smoothSnapToPosition(binding.epgRecycler, epgPosition);
    }

    /**
     * 绑定事件监听器
     */
    public void bindListeners() {
        // Group list handlers: a click reloads channels without moving focus. The next key jumps
        // to the remembered channel row. Up on the first row and down on the last row are consumed
        // so focus stays in the column.
        groupAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                groupPosition = position;
                loadChannels(groups.get(groupPosition).getId(), false);
                binding.groupRecycler.setSelection(groupPosition);
                groupAdapter.setSelectedPosition(groupPosition);
            }

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.channelRecycler.setSelection(lastChannelPosition);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && position == groups.size() - 1) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return position == 0;
                }
                return false;
            }
        });

        // Channel list handlers: a click plays or returns the channel. Focus loads the channel's
        // EPG after a delay. Keys move focus to the groups or into the EPG.
        channelAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mode == 0) {
                    CommonUtils.openLivePlayer(activity, channels.get(position));
                } else {
                    // Pick mode returns result code 100 with the group id and the channel as a
                    // Parcelable, then finishes.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("groupId", groups.get(groupPosition).getId());
                    returnIntent.putExtra("channel", (Parcelable) channels.get(position));
                    activity.setResult(100, returnIntent);
                    activity.finish();
                }
            }

            @Override
            public void onItemFocus(View view, int selectedPosition) {
                OnItemClickListener.super.onItemFocus(view, selectedPosition);
                // Dropping pending callbacks debounces fast scrolling. Passing several channels
                // within 300 ms loads only the last one's EPG.
                handler.removeCallbacksAndMessages(null);
                channelPosition = selectedPosition;
                // Refocusing the same channel skips the reload while its EPG is still shown.
                // currentChannelId is updated before the delayed load, so the same channel is
                // never queued twice.
                if (currentChannelId == channels.get(selectedPosition).getId() && !epgList.isEmpty()) {
                    return;
                }
                currentChannelId = channels.get(selectedPosition).getId();
                handler.postDelayed(() -> loadChannelEpg(selectedPosition), 300);
            }

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The row is remembered so the next key from the groups returns here.
                    // channelPosition becomes -1 because focus leaves the channel list.
                    lastChannelPosition = position;
                    channelPosition = -1;
                    binding.groupRecycler.setSelection(groupPosition);
                    groupAdapter.notifyItemChanged(groupPosition);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && position == channels.size() - 1) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && position == 0) {
                    return true;
                } else if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Focus goes back to the EPG row last left if there is one. Otherwise it goes
                    // to the current-program row, but only when that row is laid out. The key is
                    // consumed even when the EPG is empty.
                    if (!epgList.isEmpty()) {
                        if (focusedView != null) {
                            focusedView.requestFocus();
                        } else {
                            RecyclerView.LayoutManager layoutManager = binding.epgRecycler.getLayoutManager();
                            Objects.requireNonNull(layoutManager);
                            View childView = layoutManager.findViewByPosition(epgPosition);
                            if (childView != null) {
                                CommonUtils.smoothSnapToPosition(binding.epgRecycler, epgPosition);
                                childView.requestFocus();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }

            private void loadChannelEpg(int position) {
                loadEpg(channels.get(position).getId());
            }
        });

        // EPG list is the rightmost column. The next key is consumed, and the previous key returns
        // to the channel at channelPosition while remembering this row.
        epgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    binding.channelRecycler.setSelection(channelPosition);
                    focusedView = view;
                    return true;
                } else if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && position == epgList.size() - 1) {
                    return true;
                } else return keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN && position == 0;
            }
        });
    }

    /**
     * No channel is marked. lastChannelPosition 0 makes the next key from the groups land on the
     * first channel.
     */
    private void clearChannelSelection() {
        binding.channelRecycler.scrollToPosition(0);
        channelAdapter.setSelectedPosition(-1);
        lastChannelPosition = 0;
    }

    /**
     * Used for the favorites group and does the same as clearChannelSelection.
     */
    private void scrollChannelsToTop() {
        binding.channelRecycler.scrollToPosition(0);
        channelAdapter.setSelectedPosition(-1);
        lastChannelPosition = 0;
    }

    private void onBackClicked(View view) {
        activity.finish();
    }

    /**
     * The matched channel is snapped to and marked, and also remembered as the row the next key
     * from the groups returns to.
     */
    private void scrollToChannelPosition() {
        CommonUtils.smoothSnapToPosition(binding.channelRecycler, channelPosition);
        channelAdapter.setSelectedPosition(channelPosition);
        lastChannelPosition = channelPosition;
    }
}
