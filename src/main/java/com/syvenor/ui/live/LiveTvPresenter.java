/*
 * Drives the live-TV side panel: a paged list of channel groups, a paged list of channels for the
 * chosen group, and a search view that takes the same container. setGroups splits the groups into
 * pages and wires their listeners. A group click is debounced by the handler and goes to
 * loadGroup, which fills the channel pages from favourites, recents, a genre query, or opens
 * search; page-change callbacks then load EPG titles for the visible rows. Playback goes out
 * through the LiveCallback listener, while currentChannel and selectedIndex are shared by the key
 * handlers, focus helpers and ChannelItemListener. init must run before any other call.
 */
package com.syvenor.ui.live;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.ChannelListAdapter;
import adapter.GroupInfoAdapter;
import adapter.ListPagerAdapter;
import app.adapters.ButtonTextAdapter;

import binding.LiveContentBinding;
import databinding.LiveMainBinding;
import binding.LiveSearchBinding;
import binding.LiveTopBinding;

import callback.LiveCallback;

import com.syvenor.bean.LiveEpgBean;
import com.syvenor.data.DataCallback;
import com.syvenor.data.db.bean.GroupInfo;
import com.syvenor.data.db.entity.CmsLiveChannel;
import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.EpgManager;
import com.syvenor.utils.PrefsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.VerticalSpacingDecoration;
import com.syvenor.viewmodel.LiveViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

import app.playrecord.PlayRecordRepository;

import stream.StreamQuery;

import xyz.abelardo.R;

public class LiveTvPresenter {

    // ====== 视图 ======
    private LiveMainBinding mainBinding;
    private LiveTopBinding topBinding;
    private LiveContentBinding contentBinding;
    /**
     * Package-visible so ChannelItemListener can send focus to the search input; null until search
     * is opened the first time.
     */
    LiveSearchBinding searchBinding;

    // ====== 数据 ======
    private final List<List<GroupInfo>> groupLists = new ArrayList<>();
    private final List<GroupInfoAdapter> groupAdapters = new ArrayList<>();
    private final List<List<CmsLiveChannel>> channelLists = new ArrayList<>();
    private final List<ChannelListAdapter> channelAdapters = new ArrayList<>();
    private final List<List<CmsLiveChannel>> searchDetailLists = new ArrayList<>();
    /**
     * Package-visible so ChannelItemListener can mark the playing channel on the result page it
     * turns to.
     */
    final List<ChannelListAdapter> searchDetailAdapters = new ArrayList<>();

    private ViewPager2 channelPager;
    ViewPager2 detailPager;

    // 收藏频道和最近频道
    private List<CmsLiveChannel> favoriteGroups;
    private List<CmsLiveChannel> recentChannels;
    /**
     * Channel treated as playing; lists highlight it and next/previous step from it.
     * restoreLastChannel may set it to a channel rebuilt from history fields alone. The id
     * matchers below dereference it without a null check.
     */
    CmsLiveChannel currentChannel;
    /**
     * Row of the selected group on its group page; onChannelKey redraws and refocuses that row
     * when focus returns to the groups. The code sets it to 0 for search, 1 for recents, 2 for
     * favourites, 3 for the first-play genre, or to the clicked row.
     */
    private int selectedIndex = -1000;
    /**
     * Main-thread handler that debounces group clicks; releasePanel removes its pending posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Id of the group last passed to loadGroup; a request for the same id returns early.
     */
    private int groupType = -1;
    private ListPagerAdapter groupAdapter;
    private ListPagerAdapter channelAdapter;
    private ListPagerAdapter searchDetailAdapter;
    private final List<String> searchHistory = new ArrayList<>();
    private ButtonTextAdapter searchHistoryAdapter;
    private LiveCallback listener;

    private ViewPager2 groupPager;
    private LiveViewModel viewModel;
    private LiveChannelController controller;
    /**
     * Held weakly so this presenter alone does not keep the activity reachable.
     */
    private WeakReference<AppCompatActivity> activityRef;

    public void setListener(LiveCallback listener) {
        this.listener = listener;
    }

    /**
     * Must run before everything else: it inflates the top and content views from the activity
     * and, through setupPagers, creates the group and channel pager adapters over the shared
     * lists.
     */
    public void init(AppCompatActivity activity,
                     LiveViewModel viewModel,
                     LiveMainBinding mainBinding,
                     LiveChannelController controller) {
        this.activityRef = new WeakReference<>(activity);
        this.controller = controller;
        this.viewModel = viewModel;
        this.mainBinding = mainBinding;
        this.topBinding = LiveTopBinding.inflate(activity.getLayoutInflater());
        this.contentBinding = LiveContentBinding.inflate(activity.getLayoutInflater());

        this.groupPager = topBinding.groupPager;
        this.channelPager = contentBinding.channelPager;

        setupPagers();
    }

    /**
     * Called when the live screen closes: drops pending group loads and the EPG cache of the pages.
     */
    public void releasePanel() {
        // Passing null removes every callback and message on the handler, so a group click still
        // inside its 300 ms delay does not load after the panel is released.
        handler.removeCallbacksAndMessages(null);
        EpgManager.getInstance().clear();
    }

    private void setupPagers() {

        // The pager adapters get the same list objects this class later clears and refills, each
        // change followed by notifyDataSetChanged, so the pages follow those lists.
        this.groupAdapter = new ListPagerAdapter(groupLists, activityRef.get(), groupAdapters);
        groupPager.setAdapter(groupAdapter);
        // The ViewPager2's inner RecyclerView is made non-focusable so D-pad focus lands on the
        // rows of each page rather than on the pager's own list.
        RecyclerView leftRv = (RecyclerView) groupPager.getChildAt(0);
        leftRv.clearFocus();
        leftRv.setFocusable(false);

        this.channelAdapter = new ListPagerAdapter(channelLists, activityRef.get(), channelAdapters);
        channelPager.setAdapter(channelAdapter);

        RecyclerView childAt = (RecyclerView) channelPager.getChildAt(0);
        childAt.clearFocus();
        childAt.setFocusable(false);
        // Selecting a channel page triggers an EPG load for that page's visible rows.
        channelPager.registerOnPageChangeCallback(channelPageListener);
    }

    private void setupSearch() {
        // The search view is built once on first use; later calls only reset visibility, put it
        // back into the container and reload history.
        if (searchBinding == null) {
            searchBinding = LiveSearchBinding.inflate(activityRef.get().getLayoutInflater());

            TvRecyclerView rvHistory = searchBinding.historyList;
            detailPager = searchBinding.resultPager;
            VerticalSpacingDecoration spacing = new VerticalSpacingDecoration(ScreenUtils2.dpToPx(10.0F), 0, 0);
            rvHistory.setSelectedItemAtCentered(true);
            rvHistory.setAnimation(null);
            rvHistory.addItemDecoration(spacing);
            searchHistoryAdapter = new ButtonTextAdapter(activityRef.get(), searchHistory);
            rvHistory.setAdapter(searchHistoryAdapter);

            // Result pages reuse the pager adapter type of the channel list; detailPageListener
            // loads EPG when a result page is selected.
            this.searchDetailAdapter = new ListPagerAdapter(searchDetailLists, activityRef.get(), searchDetailAdapters);
            detailPager.setAdapter(searchDetailAdapter);

            RecyclerView rightRv = (RecyclerView) detailPager.getChildAt(0);
            rightRv.clearFocus();
            rightRv.setFocusable(false);
            detailPager.registerOnPageChangeCallback(detailPageListener);

            // 点击历史填充
            searchHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int p) {
                    // Clicking a history entry fills the input and runs the search, and a posted
                    // focus request puts focus back on the input so the D-pad user stays in the
                    // search field.
                    ItemClickDefaults.onItemClick(this, v, p);
                    String key = searchHistory.get(p);
                    searchBinding.searchInput.setText(key);
                    searchBinding.searchInput.post(this::requestSearchFocus);
                    doSearch();
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    ItemClickDefaults.onItemLongClick(this, view, position);
                }

                @Override
                public void onItemFocus(View view, int position) {
                    ItemClickDefaults.onItemFocus(this, view, position);
                }

                @Override
                public boolean onItemKey(View v, int kc, KeyEvent e, int position) {
                    // A press accepted by CommonUtils.isNextKey is consumed here, so it does not
                    // move focus out of the history list.
                    if (CommonUtils.isNextKey(kc) && e.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    return ItemClickDefaults.onItemKey(this, v, kc, e, position);
                }

                private void requestSearchFocus() {
                    searchBinding.searchInput.requestFocus();
                }
            });
            searchBinding.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Emptying the input returns to the history view and hides the result pager,
                    // title and count. Non-empty edits do nothing here; a search starts only from
                    // the IME search action or a history click.
                    if (editable.length() == 0) {
                        searchBinding.historyTitle.setVisibility(View.VISIBLE);
                        searchBinding.historyList.setVisibility(View.VISIBLE);
                        searchBinding.resultPager.setVisibility(View.GONE);
                        searchBinding.resultTitle.setVisibility(View.GONE);
                        searchBinding.resultCount.setVisibility(View.GONE);
                    }
                }
            });
            searchBinding.searchInput.setOnEditorActionListener(this::onSearchAction);
            searchBinding.searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        }
        // Everything except history starts hidden each time search opens; the block below then
        // shows the history only when stored entries exist.
        searchBinding.historyTitle.setVisibility(View.GONE);
        searchBinding.resultTitle.setVisibility(View.GONE);
        searchBinding.resultCount.setVisibility(View.GONE);
        searchBinding.resultPager.setVisibility(View.GONE);

        mainBinding.container.removeAllViews();
        mainBinding.container.addView(searchBinding.getRoot());

        // History is stored newest first under this preferences key, and at most 5 entries are
        // shown: 7 stored entries show the first 5.
        List<String> strings = PrefsManager.getInstance().getList("sp_search_history_live", String.class);
        if (strings == null || strings.isEmpty()) {
            searchBinding.historyTitle.setVisibility(View.GONE);
            searchBinding.historyList.setVisibility(View.GONE);
        } else {
            searchHistory.clear();
            searchHistory.addAll(strings.subList(0, Math.min(strings.size(), 5)));
            searchBinding.historyTitle.setVisibility(View.VISIBLE);
            searchBinding.historyList.setVisibility(View.VISIBLE);
        }

        // Also runs when history is hidden, in which case searchHistory keeps its previous content
        // behind the hidden list.
        searchHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Loads EPG for the channel page just selected. The post lets the page's view holder exist
     * first, and the bounds checks skip selections that arrive while channelLists is being cleared
     * or refilled.
     */
    private final ViewPager2.OnPageChangeCallback channelPageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (channelLists.isEmpty()) return;
            if (position < 0 || position >= channelLists.size()) return;
            if (channelAdapters.isEmpty()) return;
            channelPager.post(() -> loadChannelEpg(position));
        }

        // The checks repeat because loadGroup can clear the lists between the post and this run.
        private void loadChannelEpg(int p) {
            if (channelLists.isEmpty()) return;
            if (p >= channelLists.size()) return;
            if (channelAdapters.isEmpty()) return;
            loadEpgForPage(channelAdapters.get(p), channelPager, channelLists.get(p));
        }
    };

    /**
     * Same EPG loading as channelPageListener, for the search-result pager and its lists.
     */
    private final ViewPager2.OnPageChangeCallback detailPageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int p) {
            super.onPageSelected(p);
            if (searchDetailLists.isEmpty()) return;
            if (p < 0 || p >= searchDetailLists.size()) return;
            if (searchDetailAdapters.isEmpty()) return;
            detailPager.post(() -> loadDetailEpg(p));
        }

        private void loadDetailEpg(int p) {
            if (searchDetailLists.isEmpty()) return;
            if (p >= searchDetailLists.size()) return;
            if (searchDetailAdapters.isEmpty()) return;
            loadEpgForPage(searchDetailAdapters.get(p), detailPager, searchDetailLists.get(p));
        }
    };

    // ---------------- 分组加载 ----------------

    private void loadGroup(int type, boolean needShowChannel) {
        // Re-selecting the group already shown is ignored, so a repeated debounced click does not
        // reload the same data.
        if (groupType == type) return;
        groupType = type;

        // 清空旧数据
        channelLists.clear();
        channelAdapters.clear();
        EpgManager.getInstance().clear();
        channelAdapter.notifyDataSetChanged();

        // Id -3 opens search in place of the channel list. selectedIndex 0 is what the next-key
        // check in setupGroupListeners tests to jump into the search input.
        if (type == -3) {
            selectedIndex = 0;
            setupSearch();
            return;
        }

        // Every branch except search puts the channel content back into the shared container,
        // replacing the search view if it was shown.
        mainBinding.container.removeAllViews();
        mainBinding.container.addView(contentBinding.getRoot());

        // Id -1 is the favourites group, the row loadFavorites writes. favoriteGroups must already
        // be set by setGroups.
        if (type == -1) {
            if (favoriteGroups.isEmpty()) return;

            channelLists.addAll(CommonUtils.partition(favoriteGroups));
            for (List<CmsLiveChannel> list : channelLists) {
                ChannelListAdapter channelListAdapter = new ChannelListAdapter(list, activityRef.get());
                channelAdapters.add(channelListAdapter);
            }
            setupChannelListeners();
            channelAdapter.notifyDataSetChanged();

            selectedIndex = 2;
            // Moving the pager fires channelPageListener, which loads EPG; when it is already on
            // page 0 no page event comes, so the EPG load is posted directly instead.
            if (channelPager.getCurrentItem() != 0) {
                channelPager.setCurrentItem(0, false);
            } else {
                channelPager.post(this::onChannelPagerReady);
            }
            // Highlights the playing channel on the first page, or id -1 when nothing plays.
            channelAdapters.get(0).setSelectedId(currentChannel == null ? -1 : currentChannel.getId());
            return;
        }

        // Id -2 is the recent-channels group, the row that refreshRecentGroup and clearRecentGroup
        // rewrite.
        if (type == -2) {
            if (recentChannels.isEmpty()) return;

            channelLists.addAll(CommonUtils.partition(recentChannels));
            for (List<CmsLiveChannel> s : channelLists) {
                ChannelListAdapter channelListAdapter = new ChannelListAdapter(s, activityRef.get());
                channelAdapters.add(channelListAdapter);
            }
            setupChannelListeners();
            channelAdapter.notifyDataSetChanged();
            selectedIndex = 1;
            channelAdapters.get(0).setSelectedId(currentChannel == null ? -1 : currentChannel.getId());
            if (channelPager.getCurrentItem() != 0) {
                channelPager.setCurrentItem(0, false);
            } else {
                channelPager.post(this::onGroupPagerReady);
            }
            // restoreLastChannel passes true here so focus moves to the playing channel once the
            // recent pages exist.
            if (needShowChannel) {
                showChannels();
            }
            return;
        }

        // Any other id is a genre. Loading is asynchronous and the result arrives through the
        // LiveData observer, which onChannelsLoaded removes on delivery so observers do not
        // accumulate across group switches.
        viewModel.loadChannelsByGenre(type);
        viewModel.channelsByGenreData.observe(activityRef.get(), channels -> {
            onChannelsLoaded(needShowChannel, channels);
        });
    }

    private void onChannelsLoaded(boolean needShowChannel, List<CmsLiveChannel> channels) {
        // Removes every observer this activity has on channelsByGenreData, including the one that
        // just delivered.
        viewModel.channelsByGenreData.removeObservers(activityRef.get());
        if (channels != null && !channels.isEmpty()) {
            channelLists.addAll(CommonUtils.partition(channels));
            for (List<CmsLiveChannel> list : channelLists) {
                ChannelListAdapter channelListAdapter = new ChannelListAdapter(list, activityRef.get());
                channelAdapters.add(channelListAdapter);
            }
            setupChannelListeners();
            channelAdapter.notifyDataSetChanged();
            // When nothing is playing yet, the first channel of the genre becomes current and
            // starts playing; selectedIndex 3 matches the row restoreLastChannel falls back to.
            if (currentChannel == null) {
                selectedIndex = 3;
                currentChannel = channels.get(0);
                if (listener != null) {
                    listener.playChannel(currentChannel);
                }
            }

            if (needShowChannel) {
                showChannels();
            }
            // Posted so the new pages exist before refreshChannelPage highlights the current
            // channel and returns to page 0.
            channelPager.post(this::refreshChannelPage);
        }
    }

    // ---------------- 列表与 EPG ----------------

    private void setupChannelListeners() {
        // Each channel page gets its own listener that captures its page index and adapter. It
        // must rerun whenever channelAdapters is rebuilt, since adapters created later get no
        // listener from this loop.
        for (int i = 0; i < channelAdapters.size(); i++) {
            final int pageIndex = i;
            ChannelListAdapter channelListAdapter = channelAdapters.get(i);
            channelListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int p) {
                    onChannelClicked(p, channelListAdapter, channelLists.get(pageIndex));
                }

                @Override
                public void onItemFocus(View v, int p) {
                    ItemClickDefaults.onItemFocus(this, v, p);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    ItemClickDefaults.onItemLongClick(this, view, position);
                }

                @Override
                public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                    // The menu key moves focus to the menu pane and tells the controller to select
                    // pane 0.
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        mainBinding.menuPane.requestFocus();
                        controller.selectPane(0);
                        return true;
                    }

                    // D-pad down on the last row moves to the next channel page, wrapping from the
                    // last page to page 0. With 4 pages, down on the last row of page 3 goes to
                    // page 0 and focuses its first row.
                    if (position == channelListAdapter.getItemCount() - 1 && keyCode == 20 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        int nextPage;
                        if (pageIndex == channelAdapters.size() - 1) {
                            channelPager.setCurrentItem(0, false);
                            nextPage = 0;
                        } else {
                            nextPage = pageIndex + 1;
                            channelPager.setCurrentItem(nextPage, false);
                        }
                        if (channelAdapters.isEmpty()) return true;
                        // Keeps the playing channel highlighted on the page being entered; needs a
                        // current channel.
                        channelAdapters.get(nextPage).setSelectedId(currentChannel.getId());
                        channelPager.post(() -> scrollToPosition(nextPage));
                        return true;
                    }
                    if (position == 0 && keyCode == 19 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // D-pad up on the first row goes back one page, wrapping from page 0 to
                        // the last. On page 0, nextPage holds the page count, so with 4 pages
                        // nextPage - 1 is 3; otherwise it is pageIndex - 1.
                        int nextPage = pageIndex == 0 ? channelLists.size() : pageIndex;
                        channelPager.setCurrentItem(nextPage - 1, false);
                        if (channelAdapters.isEmpty()) return true;
                        channelAdapters.get(nextPage - 1).setSelectedId(currentChannel.getId());
                        channelPager.post(() -> scrollToPositionLater(nextPage - 1));
                        return true;
                    }
                    // Other keys go to onChannelKey, which sends previous to the group list and
                    // next to the callback.
                    return onChannelKey(keyCode, event);
                }

                private void scrollToPositionLater(int nextPage) {
                    // Page index doubles as the adapter position in the pager's inner
                    // RecyclerView; a null holder means the page is not laid out yet and focus
                    // stays put.
                    RecyclerView.ViewHolder childViewHolder = ((RecyclerView) channelPager.getChildAt(0)).findViewHolderForAdapterPosition(nextPage);
                    if (childViewHolder != null) {
                        RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
                        itemView.post(() -> focusLastChannelItem(nextPage, itemView));
                    }
                }

                private void focusLastChannelItem(int nextPage, RecyclerView itemView) {
                    if (channelAdapters.isEmpty()) return;
                    if (channelAdapters.get(nextPage).getItemCount() == 0) return;
                    RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
                    // Only a laid-out row can take focus, so if the last row is off screen nothing
                    // is focused.
                    View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(channelAdapters.get(nextPage).getItemCount() - 1);
                    if (viewByPosition != null) {
                        viewByPosition.requestFocus();
                    }
                }

                private void scrollToPosition(int nextPage) {
                    RecyclerView.ViewHolder childViewHolder = ((RecyclerView) channelPager.getChildAt(0)).findViewHolderForAdapterPosition(nextPage);
                    if (childViewHolder != null) {
                        RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
                        itemView.post(() -> focusFirstChannelItem(itemView));
                    }
                }

                private void focusFirstChannelItem(RecyclerView itemView) {
                    RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
                    View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(0);
                    if (viewByPosition != null) {
                        viewByPosition.requestFocus();
                    }
                }
            });
        }
    }


    /**
     * Fills the EPG line for rows visible on the pager's current page. Rows whose extra text is
     * already set are only redrawn; the rest ask EpgManager and write the program title or the
     * no-EPG string into the channel's extra when the answer arrives.
     */
    private void loadEpgForPage(ChannelListAdapter adapter, ViewPager2 pager, List<CmsLiveChannel> cmsLiveChannels) {
        // The page is taken from pager.getCurrentItem(), not from the arguments, so callers must
        // pass the adapter and list of that same page.
        RecyclerView.ViewHolder childViewHolder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        if (childViewHolder != null) {
            TvRecyclerView itemView = (TvRecyclerView) childViewHolder.itemView;

            LinearLayoutManager layoutManager = (LinearLayoutManager) itemView.getLayoutManager();
            if (layoutManager == null) return;

            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            // Gives up when nothing is laid out (positions of -1) or the visible range runs past
            // the list.
            if (firstIndex < 0 || lastIndex < 0 || firstIndex >= cmsLiveChannels.size() || lastIndex >= cmsLiveChannels.size()
                    || firstIndex > lastIndex) {
                return;
            }

            for (int i = firstIndex; i <= lastIndex; i++) {
                // The channel's extra acts as its EPG cache, so a channel already filled,
                // including with the no-EPG string, is not fetched again.
                if (cmsLiveChannels.get(i).getExtra() != null && !cmsLiveChannels.get(i).getExtra().isEmpty()) {
                    adapter.refreshEpg(i);
                    continue;
                }

                // The id is kept so the callback finds the channel again by id, not by a position
                // that may have shifted.
                int channelId = cmsLiveChannels.get(i).getId();
                EpgManager.getInstance().fetchEpg(channelId, new DataCallback<LiveEpgBean>() {
                    @Override
                    public void onSuccess(LiveEpgBean epgBean) {
                        showEpg(epgBean);
                    }

                    @Override
                    public void onError(String error) {
                        // Results are applied through runOnUiThread, so the channel and adapter
                        // change on the main thread whichever thread calls back; a channel no
                        // longer found by id in this list is skipped.
                        if (cmsLiveChannels.isEmpty() || activityRef.get() == null) return;
                        CmsLiveChannel channel = StreamQuery.of(cmsLiveChannels).filter(q -> Objects.equals(q.getId(), channelId)).findFirstOrElse(null);
                        if (channel == null) return;
                        activityRef.get().runOnUiThread(() -> applyNoEpg(channel, adapter, cmsLiveChannels));
                    }

                    public void showEpg(LiveEpgBean epgBean) {
                        if (cmsLiveChannels.isEmpty() || activityRef.get() == null) return;

                        CmsLiveChannel channel = StreamQuery.of(cmsLiveChannels).filter(q -> Objects.equals(q.getId(), channelId)).findFirstOrElse(null);
                        if (channel == null) return;

                        activityRef.get().runOnUiThread(() -> applyEpg(epgBean, channel, adapter, cmsLiveChannels));
                    }

                    private void applyNoEpg(CmsLiveChannel channel, ChannelListAdapter adapter, List<CmsLiveChannel> channels) {
                        channel.setExtra(activityRef.get().getString(R.string.no_epg));
                        // indexOf on the channel just found gives the row to redraw.
                        adapter.refreshEpg(channels.indexOf(channel));
                    }

                    private void applyEpg(LiveEpgBean epgBean, CmsLiveChannel channel, ChannelListAdapter adapter, List<CmsLiveChannel> channels) {
                        // A null bean is shown as the no-EPG text, which also makes the extra
                        // check above skip this channel next time.
                        channel.setExtra(epgBean == null ? activityRef.get().getString(R.string.no_epg) : epgBean.getTitle());
                        adapter.refreshEpg(channels.indexOf(channel));
                    }
                });
            }
        }

    }

    /**
     * Highlights the current channel on the page shown, then returns to page 0. If the pager is
     * already there no page event fires, so EPG is loaded here directly.
     */
    private void refreshChannelPage() {
        if (channelAdapters.isEmpty() || channelLists.isEmpty()) return;
        channelAdapters.get(channelPager.getCurrentItem()).setSelectedId(currentChannel == null ? -1 : currentChannel.getId());
        if (channelPager.getCurrentItem() != 0) {
            channelPager.setCurrentItem(0, false);
        } else {
            // 已在第 0 页，直接加载 EPG
            loadEpgForPage(channelAdapters.get(0), channelPager, channelLists.get(0));
        }
    }

    /**
     * Posted from loadGroup for favourites when the pager is already on page 0, to load that
     * page's EPG once it has laid out.
     */
    private void onChannelPagerReady() {
        if (channelAdapters.isEmpty() || channelLists.isEmpty()) return;
        loadEpgForPage(channelAdapters.get(0), channelPager, channelLists.get(0));
    }

    /**
     * Same work as onChannelPagerReady, posted from the recent-channels branch of loadGroup.
     */
    private void onGroupPagerReady() {
        if (channelAdapters.isEmpty() || channelLists.isEmpty()) return;
        loadEpgForPage(channelAdapters.get(0), channelPager, channelLists.get(0));
    }

    void onChannelClicked(int p, ChannelListAdapter adapter, List<CmsLiveChannel> cmsLiveChannels) {
        // The clicked row becomes the current channel, is highlighted in its page's adapter and is
        // handed to the listener to play.
        currentChannel = cmsLiveChannels.get(p);

        adapter.setSelectedId(currentChannel.getId());
        if (cmsLiveChannels.get(p) == null) return;
        if (listener != null) {
            listener.playChannel(cmsLiveChannels.get(p));
        }
    }

    // 按键细节: 上一方向键焦点回到分组列表，下一方向键交给回调
    boolean onChannelKey(int kc, KeyEvent e) {
        // The previous key returns focus to the group list: the holder of the group page shown is
        // found and, after a post, the row at selectedIndex takes focus.
        if (CommonUtils.isPreviousKey(kc) && e.getAction() == KeyEvent.ACTION_DOWN) {
            RecyclerView.ViewHolder childViewHolder = ((RecyclerView) groupPager.getChildAt(0)).findViewHolderForAdapterPosition(groupPager.getCurrentItem());
            if (childViewHolder != null) {
                RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
                itemView.post(() -> focusSelectedItem(itemView));
            }
            // Redraws the selected group row on the current group page so its look follows the
            // focus change.
            groupAdapters.get(groupPager.getCurrentItem()).notifyItemChanged(selectedIndex);
            return true;
        }
        // The next key is consumed and left to the listener; nothing here moves focus.
        if (CommonUtils.isNextKey(kc) && e.getAction() == KeyEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onNextKey();
            }
            return true;
        }

        // Other keys are not consumed, so the list's default handling applies.
        return false;
    }

    private void focusSelectedItem(RecyclerView itemView) {
        RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
        // selectedIndex is a row position on the current group page; if that row is not laid out,
        // focus stays where it was.
        View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(selectedIndex);
        if (viewByPosition != null) {
            viewByPosition.requestFocus();
        }
    }

    // ---------------- 搜索相关 ----------------

    private void onSearchResults(List<CmsLiveChannel> results) {
        // Removes the observer registered by doSearch, so each search delivers to this method
        // once.
        viewModel.searchData.removeObservers(activityRef.get());

        searchBinding.historyTitle.setVisibility(View.GONE);
        searchBinding.historyList.setVisibility(View.GONE);
        searchBinding.resultPager.setVisibility(View.VISIBLE);
        searchBinding.resultTitle.setVisibility(View.VISIBLE);
        searchBinding.resultCount.setVisibility(View.VISIBLE);

        // Null or empty results clear the result pages and show a count of 0, while the result
        // views stay visible.
        if (results == null || results.isEmpty()) {
            searchDetailLists.clear();
            searchDetailAdapters.clear();
            searchDetailAdapter.notifyDataSetChanged();
            searchBinding.resultCount.setText(String.valueOf(0));
            return;
        }

        // The count shows the total number of results, not the number on a page.
        searchBinding.resultCount.setText(String.valueOf(results.size()));
        searchDetailLists.clear();
        searchDetailAdapters.clear();

        // 8 is the page size passed to CommonUtils.partition for search results; each resulting
        // page gets its own adapter below.
        searchDetailLists.addAll(CommonUtils.partition(results, 8));
        for (int i = 0; i < searchDetailLists.size(); i++) {
            int pageIndex = i;
            List<CmsLiveChannel> list = searchDetailLists.get(pageIndex);
            ChannelListAdapter channelListAdapter = new ChannelListAdapter(list, activityRef.get());
            searchDetailAdapters.add(channelListAdapter);
            // Result pages use ChannelItemListener, whose paging works on this presenter's
            // detailPager and searchDetailAdapters by page index.
            channelListAdapter.setOnItemClickListener(new ChannelItemListener(this, channelListAdapter, pageIndex, list));
        }

        searchDetailAdapter.notifyDataSetChanged();
        // Highlights the current channel on the page shown, then goes to page 0, or loads its EPG
        // after a post when already there, as refreshChannelPage does for channels.
        searchDetailAdapters.get(detailPager.getCurrentItem()).setSelectedId(currentChannel == null ? -1 : currentChannel.getId());
        if (detailPager.getCurrentItem() != 0) {
            detailPager.setCurrentItem(0, false);
        } else {
            detailPager.post(this::focusFirstDetail);
        }
    }

    private void focusFirstDetail() {
        loadEpgForPage(searchDetailAdapters.get(0), detailPager, searchDetailLists.get(0));
    }

    private void doSearch() {
        // An empty keyword does nothing. Otherwise the keyword is saved, the soft keyboard is
        // closed, and results come through the searchData observer.
        String kw = searchBinding.searchInput.getText().toString();
        if (kw.isEmpty()) {
            return;
        }

        saveSearchHistory(kw);
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of whichever view currently has focus;
        // with no focused view this step is skipped.
        if (imm != null && activityRef.get() != null && activityRef.get().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(Objects.requireNonNull(activityRef.get().getCurrentFocus()).getWindowToken(), 0);
        }
        viewModel.searchChannels(kw);
        viewModel.searchData.observe(activityRef.get(), this::onSearchResults);

    }

    private void saveSearchHistory(String kw) {
        // Moves the keyword to the front of the stored history and drops an older copy: stored [b,
        // a, c] with keyword a becomes [a, b, c].
        List<String> list = PrefsManager.getInstance().getList("sp_search_history_live", String.class);
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.remove(kw);
        }
        list.add(0, kw);
        // Keeps only the 5 newest entries before writing the list back.
        if (list.size() > 5) list = list.subList(0, 5);
        PrefsManager.getInstance().putList("sp_search_history_live", list);

        // The first saved search makes the hidden history title and list visible.
        if (searchBinding.historyTitle.getVisibility() == View.GONE) {
            searchBinding.historyTitle.setVisibility(View.VISIBLE);
            searchBinding.historyList.setVisibility(View.VISIBLE);
        }
        searchHistory.clear();
        // After saving, the shown history holds at most the 3 newest entries, while setupSearch
        // shows up to 5.
        searchHistory.addAll(list.subList(0, Math.min(list.size(), 3)));
        searchHistoryAdapter.notifyDataSetChanged();
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action starts a search; other editor actions are not consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
            return true;
        }
        return false;
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // Shows the soft keyboard when the search input gains focus and hides it when focus
        // leaves.
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            if (imm != null) imm.showSoftInput(searchBinding.searchInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if (imm != null)
                imm.hideSoftInputFromWindow(searchBinding.searchInput.getWindowToken(), 0);
        }
    }

    // ---------------- 收藏/最近 处理 ----------------

    public void loadFavorites() {
        // Reloads favourites from PlayRecordRepository and rewrites row 2 of group page 0 with the
        // new count. The row is updated only once setGroups has built the group pages; loadGroup
        // for id -1 reads the list stored here.
        favoriteGroups = PlayRecordRepository.getInstance(activityRef.get()).getFavoriteChannels();
        GroupInfo groupInfo = new GroupInfo(-1, activityRef.get().getString(R.string.favorites), favoriteGroups.size());
        if (!groupLists.isEmpty() && !groupAdapters.isEmpty()) {
            groupLists.get(0).set(2, groupInfo);
            groupAdapters.get(0).notifyItemChanged(2);
        }
    }

    public void refreshRecentGroup() {
        // Moves the current channel to the front of recentChannels, adding it if absent: [A, B, C]
        // with B current becomes [B, A, C]. Row 1 of group page 0 is then rewritten with the new
        // count. Needs a current channel, since isCurrentChannel dereferences it.
        CmsLiveChannel channel = StreamQuery.of(recentChannels).filter(this::isCurrentChannel).findFirstOrElse(null);
        if (channel == null) {
            recentChannels.add(0, currentChannel);
        } else {
            recentChannels.remove(channel);
            recentChannels.add(0, channel);
        }
        GroupInfo groupInfo = new GroupInfo(-2, activityRef.get().getString(R.string.recent), recentChannels.size());
        if (!groupLists.isEmpty() && !groupAdapters.isEmpty()) {
            groupLists.get(0).set(1, groupInfo);
            groupAdapters.get(0).notifyItemChanged(1);
        }
    }

    public void clearRecentGroup() {
        // Empties the recent list in place and rewrites row 1 of group page 0 with a count of 0.
        recentChannels.clear();
        GroupInfo groupInfo = new GroupInfo(-2, activityRef.get().getString(R.string.recent), recentChannels.size());
        if (!groupLists.isEmpty() && !groupAdapters.isEmpty()) {
            groupLists.get(0).set(1, groupInfo);
            groupAdapters.get(0).notifyItemChanged(1);
        }
    }

    /**
     * 切到包含该频道的页并标记为当前频道
     */
    public void selectChannel(CmsLiveChannel channel) {
        // currentChannel is updated even when the argument is null; the search below matches
        // channels by id across all channel pages.
        currentChannel = channel;
        if (channel == null) return;
        if (channelLists.isEmpty()) return;
        for (int page = 0; page < channelLists.size(); page++) {
            for (int pos = 0; pos < channelLists.get(page).size(); pos++) {
                if (Objects.equals(channelLists.get(page).get(pos).getId(), channel.getId())) {
                    channelPager.setCurrentItem(page, false);
                    channelAdapters.get(page).setSelectedId(currentChannel.getId());
                    break;
                }
            }
        }
    }

    private boolean isCurrentChannel(CmsLiveChannel q) {
        return Objects.equals(q.getId(), currentChannel.getId());
    }

    private void focusCurrentChannel(RecyclerView itemView) {
        // Focuses the current channel's row on the channel page shown, falling back to row 0 when
        // it is not on that page.
        CmsLiveChannel defaultValue = StreamQuery.of(channelLists.get(channelPager.getCurrentItem()))
                .filter(this::matchesCurrent).findFirstOrElse(null);
        int index;
        if (defaultValue != null) {
            index = channelLists.get(channelPager.getCurrentItem()).indexOf(defaultValue);
            // indexOf returns -1 when not found, and max turns that into row 0.
            index = Math.max(index, 0);
        } else {
            index = 0;
        }

        RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
        View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(index);
        if (viewByPosition != null) {
            viewByPosition.requestFocus();
        }
    }

    private boolean matchesCurrent(CmsLiveChannel q) {
        return Objects.equals(q.getId(), currentChannel.getId());
    }

    /**
     * 将焦点设置到当前分组页的第一项
     */
    public void focusGroupList() {
        // Skipped until setGroups has built the group pages; the focus request is posted so the
        // page's rows are laid out first.
        if (groupLists.isEmpty() || groupAdapters.isEmpty()) return;
        RecyclerView.ViewHolder childViewHolder = ((RecyclerView) groupPager.getChildAt(0)).findViewHolderForAdapterPosition(groupPager.getCurrentItem());
        if (childViewHolder != null) {
            RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
            itemView.post(() -> focusFirstItem(itemView));
        }
    }

    private void focusFirstItem(RecyclerView itemView) {
        RecyclerView.LayoutManager layoutManager = itemView.getLayoutManager();
        View viewByPosition = Objects.requireNonNull(layoutManager).findViewByPosition(0);
        if (viewByPosition != null) {
            viewByPosition.requestFocus();
        }
    }

    private void focusCurrentPage() {
        RecyclerView.ViewHolder childViewHolder = ((RecyclerView) channelPager.getChildAt(0)).findViewHolderForAdapterPosition(channelPager.getCurrentItem());
        if (childViewHolder != null) {
            RecyclerView itemView = (RecyclerView) childViewHolder.itemView;
            itemView.post(() -> focusCurrentChannel(itemView));
        }
    }

    public void showChannels() {
        // With no channel pages, switches the group pager to page 0 and loads the recent group;
        // focus then moves, after a post, to the current channel's row.
        if (channelLists.isEmpty() || channelAdapters.isEmpty()) {
            groupPager.setCurrentItem(0, false);
            loadGroup(-2, false);
        }
        channelPager.post(this::focusCurrentPage);
    }


    /**
     * Finds the page holding the current channel and returns the next channel on that page,
     * wrapping within the page: on [A, B, C], C gives A. The search never crosses to another page,
     * and null comes back when no page holds the current channel.
     */
    public CmsLiveChannel nextChannel() {
        if (channelLists.isEmpty()) return null;

        for (List<CmsLiveChannel> list : channelLists) {
            if (list.isEmpty()) {
                continue;
            }

            // 找到当前频道
            CmsLiveChannel original = StreamQuery.of(list)
                    .filter(this::matchesCurrentChannel)
                    .findFirstOrElse(null);

            if (original != null) {
                int index = list.indexOf(original);
                int nextIndex = (index + 1 < list.size()) ? index + 1 : 0;
                return list.get(nextIndex);
            }
        }

        return null;
    }

    private boolean matchesCurrentChannel(CmsLiveChannel q) {
        return Objects.equals(q.getId(), currentChannel.getId());
    }

    /**
     * Returns the channel before the current one on its page, wrapping within the page: on [A, B,
     * C], A is at index 0, so prevIndex becomes the size 3 and get(2) returns C. Returns null when
     * no page holds the current channel.
     */
    public CmsLiveChannel previousChannel() {
        if (channelLists.isEmpty()) return null;

        for (List<CmsLiveChannel> list : channelLists) {
            if (list.isEmpty()) {
                continue;
            }

            // 找到当前频道
            CmsLiveChannel original = StreamQuery.of(list)
                    .filter(this::matchesCurrentChannelAgain)
                    .findFirstOrElse(null);

            if (original != null) {
                int index = list.indexOf(original);
                int prevIndex = (index <= 0) ? list.size() : index;
                return list.get(prevIndex - 1);
            }
        }

        return null;

    }

    /**
     * Root of the group pager view built in init, for the caller to place.
     */
    public View getTopView() {
        return topBinding.getRoot();
    }

    /**
     * Root of the channel pager view built in init; loadGroup swaps it in and out of the
     * container.
     */
    public View getContentView() {
        return contentBinding.getRoot();
    }

    private boolean matchesCurrentChannelAgain(CmsLiveChannel q) {
        return Objects.equals(q.getId(), currentChannel.getId());
    }

    public void setGroups(List<GroupInfo> groups, List<CmsLiveChannel> favorites, List<CmsLiveChannel> recent) {
        // The favourites and recents lists are kept as given, and refreshRecentGroup and
        // clearRecentGroup later change the recents list in place.
        this.favoriteGroups = favorites;
        this.recentChannels = recent;

        groupLists.clear();
        groupLists.addAll(CommonUtils.partition(groups));
        groupAdapters.clear();
        for (List<GroupInfo> list : groupLists) {
            GroupInfoAdapter groupListAdapter = new GroupInfoAdapter(list, activityRef.get());
            groupAdapters.add(groupListAdapter);
        }
        groupAdapter.notifyDataSetChanged();
        // Listeners are attached after the adapters exist, because each listener captures its
        // adapter and page index.
        setupGroupListeners();

        // When nothing is playing yet, restoreLastChannel picks the channel to start and the group
        // to show.
        if (currentChannel == null && !groupLists.isEmpty()) {
            restoreLastChannel();
        }
    }

    private void setupGroupListeners() {

        // Each group page gets a listener that captures its page index and adapter, for click
        // debouncing and page-edge D-pad moves.
        for (int i = 0; i < groupAdapters.size(); i++) {
            final int pageIndex = i;
            GroupInfoAdapter adapter = groupAdapters.get(i);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int p) {
                    // Each click cancels any pending selection and schedules a new one 300 ms
                    // later, so moving quickly through groups loads only the last one.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> selectGroupAt(p, pageIndex), 300);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    ItemClickDefaults.onItemLongClick(this, view, position);
                    // A long press on the first row of page 0 is ignored; on other rows it selects
                    // the group like a click, after the same 300 ms debounce.
                    if (pageIndex == 0 && position == 0) return;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> selectGroupAtLater(position, pageIndex), 300);
                }

                @Override
                public void onItemFocus(View view, int position) {
                    ItemClickDefaults.onItemFocus(this, view, position);
                }


                @Override
                public boolean onItemKey(View view, int keyCode, KeyEvent event, int p) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        mainBinding.menuPane.requestFocus();
                        controller.selectPane(0);
                        return true;
                    }

                    // --- 最后一项按下键：翻到下一页 ---
                    if (p == adapter.getItemCount() - 1 && keyCode == 20 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Before the group pager turns, the channel page blocks its rows from
                        // focus, so focus moving between group pages cannot fall into the channel
                        // list; the next key unblocks it.
                        RecyclerView.ViewHolder viewHolderForAdapterPosition = ((RecyclerView) channelPager.getChildAt(0)).findViewHolderForAdapterPosition(channelPager.getCurrentItem());
                        if (viewHolderForAdapterPosition != null) {
                            ((TvRecyclerView) viewHolderForAdapterPosition.itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        }
                        int nextPage;
                        // Down on the last row wraps from the last group page to page 0, and the
                        // first row of the new page is focused after a post.
                        if (pageIndex == groupAdapters.size() - 1) {
                            groupPager.setCurrentItem(0, false);
                            nextPage = 0;
                        } else {
                            nextPage = pageIndex + 1;
                            groupPager.setCurrentItem(pageIndex + 1, false);
                        }
                        groupPager.post(() -> focusFirstGroupItemAt(nextPage));

                        return true;
                    }

                    // --- 第一项按上键：翻到上一页 ---
                    if (p == 0 && keyCode == 19 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Up on the first row of page 0 leaves the group list for the header view.
                        if (pageIndex == 0) {
                            mainBinding.headerView.requestFocus();
                            return true;
                        }

                        RecyclerView.ViewHolder viewHolderForAdapterPosition = ((RecyclerView) channelPager.getChildAt(0)).findViewHolderForAdapterPosition(channelPager.getCurrentItem());
                        if (viewHolderForAdapterPosition != null) {
                            ((TvRecyclerView) viewHolderForAdapterPosition.itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        }

                        groupPager.setCurrentItem(pageIndex - 1, false);
                        // Up on the first row of a later page goes back one page and focuses its
                        // last row, blocking the channel list first as for the down key.
                        groupPager.post(() -> focusLastGroupItemAt(pageIndex - 1, groupAdapters.get(pageIndex - 1)));

                        return true;
                    }

                    // --- 左列表 → 右列表 ---
                    if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 第一个tab 第一个分组
                        if (groupPager.getCurrentItem() == 0 && selectedIndex == 0) {
                            if (searchBinding != null) {
                                searchBinding.searchInput.requestFocus();
                                return true;
                            }
                        }

                        RecyclerView.ViewHolder viewHolderForAdapterPosition = ((RecyclerView) channelPager.getChildAt(0)).findViewHolderForAdapterPosition(channelPager.getCurrentItem());
                        if (viewHolderForAdapterPosition != null) {
                            RecyclerView itemView = (RecyclerView) viewHolderForAdapterPosition.itemView;
                            // Unblocks the channel rows blocked during group paging, then focuses
                            // the first row of the channel page shown.
                            itemView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            itemView.post(() -> focusFirstGroupItemAgain(itemView));
                        }

                        return true;
                    }

                    // A previous-key press is consumed so focus does not leave the group list
                    // sideways; other keys are passed on.
                    return CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN;
                }

                private void focusFirstGroupItemAt(int nextPage) {
                    RecyclerView.ViewHolder nextHolder = ((RecyclerView) groupPager.getChildAt(0)).findViewHolderForAdapterPosition(nextPage);
                    if (nextHolder != null) {
                        RecyclerView nextGroupRv = (RecyclerView) nextHolder.itemView;
                        nextGroupRv.post(() -> focusFirstGroupItem(nextGroupRv));
                    }
                }

                public void focusLastGroupItemAt(int targetPage, GroupInfoAdapter adapter) {
                    RecyclerView.ViewHolder nextHolder = ((RecyclerView) groupPager.getChildAt(0)).findViewHolderForAdapterPosition(targetPage);
                    if (nextHolder != null) {
                        RecyclerView targetGroupRv = (RecyclerView) nextHolder.itemView;
                        targetGroupRv.post(() -> focusLastGroupItem(targetGroupRv, adapter));
                    }
                }

            });
        }

    }


    private void selectGroupAt(int pos, int pageIndex) {
        // selectedIndex takes the clicked row even when the checks below return early, then the
        // group's id goes to loadGroup.
        selectedIndex = pos;
        if (groupLists.isEmpty() || groupLists.get(pageIndex).isEmpty() || pos >= groupLists.get(pageIndex).size())
            return;
        loadGroup(groupLists.get(pageIndex).get(pos).getId(), false);
    }

    private void selectGroupAtLater(int position, int pageIndex) {
        // Same steps as selectGroupAt, run from a long press.
        selectedIndex = position;
        if (groupLists.isEmpty() || groupLists.get(pageIndex).isEmpty() || position >= groupLists.get(pageIndex).size())
            return;
        loadGroup(groupLists.get(pageIndex).get(position).getId(), false);
    }

    private void focusLastGroupItem(RecyclerView containerRv, GroupInfoAdapter adapter) {
        RecyclerView.LayoutManager layoutManager = containerRv.getLayoutManager();
        // Focuses the last row of a group page; nothing happens if that row is not laid out.
        View categoryView = Objects.requireNonNull(layoutManager).findViewByPosition(adapter.getItemCount() - 1);
        if (categoryView != null) {
            categoryView.requestFocus();
        }
    }

    private void focusFirstGroupItem(RecyclerView containerRv) {
        RecyclerView.LayoutManager layoutManager = containerRv.getLayoutManager();
        View categoryView = Objects.requireNonNull(layoutManager).findViewByPosition(0);
        if (categoryView != null) {
            categoryView.requestFocus();
        }
    }

    private void focusFirstGroupItemAgain(RecyclerView pageCurrent) {
        RecyclerView.LayoutManager layoutManager = pageCurrent.getLayoutManager();
        View categoryView = Objects.requireNonNull(layoutManager).findViewByPosition(0);
        if (categoryView != null) {
            categoryView.requestFocus();
        }
    }

    private void restoreLastChannel() {
        // Rebuilds a channel from the newest history entry, index 0, loads the recent group with
        // needShowChannel so focus moves to it, and starts playback.
        List<LiveHistory> liveHistories = CommonUtils.loadLiveHistorySync(activityRef.get());
        if (liveHistories != null && !liveHistories.isEmpty()) {
            LiveHistory liveHistory = liveHistories.get(0);
            currentChannel = new CmsLiveChannel();
            currentChannel.setId(liveHistory.getChannelId());
            currentChannel.setGroupId(liveHistory.getGroupId());
            currentChannel.setTvgName(liveHistory.getTvgName());
            currentChannel.setTvgLogo(liveHistory.getTvgLogo());
            currentChannel.setUrl(liveHistory.getUrl());
            currentChannel.setRegion(liveHistory.getRegion());
            currentChannel.setExtra(liveHistory.getExtra());
            currentChannel.setGroupTitle(liveHistory.getGroupTitle());
            currentChannel.setUpdatedAt(liveHistory.getUpdatedAt());
            // Row 1 is the recent group, matching the loadGroup call below.
            selectedIndex = 1;
            loadGroup(-2, true);
            // Dismisses the loading indicator once a channel is chosen from history.
            CommonUtils.dismissLoading();
            if (listener != null) {
                listener.playChannel(currentChannel);
            }
        } else {
            // Without history, loads the group at row 3 of page 0, so that page needs at least 4
            // rows; onChannelsLoaded then plays its first channel.
            if (groupLists.isEmpty() || groupLists.get(0).isEmpty() || groupLists.get(0).size() < 4) return;
            loadGroup(groupLists.get(0).get(3).getId(), true);
        }
    }


}
