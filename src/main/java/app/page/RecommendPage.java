/*
 * Builds the recommend tab: a header for one random video with a play button, a horizontal row of
 * recent play records, an optional row of live-channel history, and a vertical list of tagged
 * video rows loaded page by page. Each load calls a view-model loader and then observes its
 * LiveData. Each callback removes its observers first, so every load is delivered once. Paging
 * state (page, loadingMore, reachedEnd) is shared between onVideoItemSelected, onScrollChanged and
 * onRecommendLoaded. focusedView remembers which view to refocus when the page gets focus back,
 * and RecentRecordListener works on the public lists and bindings directly.
 */
package app.page;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.MainRecordBean;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.library_view.tvrecyclerview.V7LinearLayoutManager;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.CustomImageView;
import com.syvenor.view.HorizontalSpacingDecoration;
import com.syvenor.viewmodel.RecommendViewModel;

import hc.RecommendContentBinding;
import hc.RecommendPageBinding;
import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

import xyz.abelardo.R;

import app.adapters.HistoryAdapter;
import app.adapters.PlainTextAdapter;
import app.adapters.RecentAdapter;
import app.adapters.TagVideoAdapter;

public class RecommendPage extends BaseFragment<RecommendViewModel, RecommendPageBinding> {
  /**
   * Rows of the recommend list; it holds a single placeholder row until the first page arrives.
   */
  public final List videoList = new ArrayList();
  /**
   * One-based page of the recommend list last requested. It is incremented before a next-page load
   * and stepped back when that page comes back empty.
   */
  public int page = 1;
  /**
   * True while a next page is in flight; it decides whether onRecommendLoaded appends rows or
   * replaces them.
   */
  public boolean loadingMore = false;
  /**
   * Set once a page returns no rows; this stops further paging until loadData resets it.
   */
  public boolean reachedEnd = false;
  public TagVideoAdapter videoAdapter;
  public RecentAdapter recentAdapter;
  public final List recentRecords = new ArrayList();
  /**
   * Set by the first non-null recommend result. Later loadData calls then skip the placeholders,
   * so rows already shown are not wiped.
   */
  public boolean dataLoaded = false;
  public VideoInfoBean videoInfo;
  /**
   * Binding of the inner content layout, taken from the page binding in initViews; the header and
   * horizontal-row views live here.
   */
  public RecommendContentBinding binding;
  public final List liveHistory = new ArrayList();
  public HistoryAdapter historyAdapter;
  /**
   * View to refocus when the page gets focus back. It is set when focus leaves the page and
   * cleared once it has been restored.
   */
  public View focusedView;

  /**
   * Key handling for the play button. Every branch requires the key press (action 0, ACTION_DOWN),
   * and a handled key returns true.
   */
  private boolean onPlayKey(View v, int keyCode, KeyEvent event) {
    // 19: D-pad up
    if (keyCode == 19 && event.getAction() == 0) {
      if (this.scrollListener != null) {
        this.scrollListener.onReachTop();
      }
      return true;
    }
    // Leaving toward the previous side records the play button as the view to restore and hands
    // focus to the host through the focus listener.
    if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == 0) {
      this.focusedView = this.binding.playButton;
      if (this.focusListener != null) {
        this.focusListener.onPageReady();
      }
      return true;
    }
    // The next-side key is swallowed, so focus cannot leave the header in that direction.
    if (CommonUtils.isNextKey(keyCode) && event.getAction() == 0) {
      return true;
    }
    // 20: D-pad down, jump to the recommend list when no recent rows are shown
    if (keyCode == 20 && event.getAction() == 0 && this.recentRecords.isEmpty() && this.liveHistory.isEmpty()) {
      RecyclerView.LayoutManager layoutManager = this.getBinding().recommendList.getLayoutManager();
      Objects.requireNonNull(layoutManager);
      View view = layoutManager.findViewByPosition(0);
      if (view != null) {
        view.requestFocus();
      }
      return true;
    }
    return false;
  }

  private void onPlayFocusChanged(View v, boolean hasFocus) {
    if (hasFocus) {
      CommonUtils.postScrollToView(this.getBinding().scrollView, v);
      // Gaining focus scrolls the page to the button and enlarges it slightly (scale 1.02); losing
      // focus resets the scale.
      CommonUtils.postAnimateScale(this.binding.playButton, 1.02f);
    } else {
      CommonUtils.postResetScale(this.binding.playButton);
    }
  }

  private void onPlayClick(View v) {
    CommonUtils.openVideoInfo(requireActivity(), this.videoInfo.getId(), this.videoInfo.getSourceType());
  }

  @Override
  public void onHiddenChanged(boolean isVisible) {
    super.onHiddenChanged(isVisible);
    // Reloads recent records whenever the callback's argument is false, so records saved elsewhere
    // appear when the tab is shown again.
    if (!isVisible) {
      loadRecentRecords();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Recent records are reloaded on every resume, for example after coming back from a player.
    loadRecentRecords();
  }

  @Override
  public void restoreDefaultFocus() {
    // Tablets skip focus restoring entirely.
    if (SettingsManager.getInstance().isTablet) {
      return;
    }
    View view = this.focusedView;
    if (view == null) {
      view = this.binding.playButton;
    }
    this.focusedView = view;
    // The focus request is posted, so it runs after pending layout work on that view.
    view.post(new Runnable() {
      @Override
      public final void run() {
        RecommendPage.this.restoreFocus();
      }
    });
  }

  public final void restoreFocus() {
    View view = this.focusedView;
    if (view != null) {
      view.requestFocus();
    }
    // Cleared after use, so a later restoreDefaultFocus falls back to the play button unless a new
    // view has been stored.
    this.focusedView = null;
  }

  @Override
  public Class<RecommendViewModel> getViewModelClass() {
    return RecommendViewModel.class;
  }

  @Override
  public RecommendPageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
    return RecommendPageBinding.inflate(inflater, container, false);
  }

  @Override
  public void loadData() {
    // Nothing loads while the fragment is detached, because the observers below use this fragment
    // or its view as the lifecycle owner.
    if (!isAdded()) {
      return;
    }
    // A full reload restarts paging from page 1.
    this.page = 1;
    this.loadingMore = false;
    this.reachedEnd = false;
    if (!this.dataLoaded) {
      showPlaceholders();
    }
    loadVideoInfo();
    // Live history is loaded only outside the premium channel.
    if (!CommonUtils.isPremiumChannel()) {
      loadLiveHistory();
    }
    loadRecommendPage();
  }

  @Override
  public boolean scrollToTop() {
    // Returns true when detached and false when a binding is missing. After scrolling to the play
    // button and forgetting the stored focus it also returns true.
    if (isAdded()) {
      if (this.getBinding() != null && this.binding != null) {
        CommonUtils.postScrollToView(this.getBinding().scrollView, this.binding.playButton);
        this.focusedView = null;
        return true;
      }
      return false;
    }
    return true;
  }

  @Override
  public void initViews() {
    AnalyticsReporter.logScreenView("RecommendPage");
    this.binding = this.getBinding().content;
    // The recommend list uses a vertical layout (orientation 1) that never scrolls itself. The
    // outer NestedScrollView does the scrolling, which is why item selection posts scrolls to that
    // scroll view.
    V7LinearLayoutManager layoutManager = new V7LinearLayoutManager(getContext(), 1, false) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    };
    this.getBinding().recommendList.setLayoutManager(layoutManager);
    this.getBinding().recommendList.setAnimation(null);
    this.getBinding().recommendList.setSelectedItemAtCentered(true);
    this.videoAdapter = new TagVideoAdapter(requireActivity(), this.videoList);
    this.getBinding().recommendList.setAdapter(this.videoAdapter);
    // Genre tags in the header use a horizontal layout (orientation 0) with 10 dp spacing.
    LinearLayoutManager recentLayout = new LinearLayoutManager(getContext(), 0, false);
    HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(10.0f), 0, 0);
    this.binding.tagList.addItemDecoration(decoration);
    this.binding.tagList.setLayoutManager(recentLayout);
  }

  @Override
  public void bindListeners() {
    this.getBinding().scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public final void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        RecommendPage.this.onScrollChanged(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
      }
    });
    // Recommend rows report keys and selection with both the row position and the child position
    // inside that row.
    this.videoAdapter.setKeyListener((view, keyCode, event, position, childAdapterPosition) ->
        onVideoItemKey(view, keyCode, event, position, childAdapterPosition));
    this.videoAdapter.setOnItemSelectedListener((position, parentView, childPosition, childView) ->
        onVideoItemSelected(position, parentView, childPosition, childView));
    this.binding.playButton.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return onPlayKey(view, keyCode, keyEvent);
      }
    });
    this.binding.playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public final void onFocusChange(View view, boolean hasFocus) {
        onPlayFocusChanged(view, hasFocus);
      }
    });
    this.binding.playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        onPlayClick(view);
      }
    });
  }

  /**
   * Reports each vertical scroll delta to the host; for example, scrolling from 400 to 520 reports
   * 120.
   */
  public final void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    if (this.scrollListener != null) {
      this.scrollListener.onScrolled(scrollY - oldScrollY);
    }
    // On tablets, paging is triggered by scrolling to the bottom. It waits until a first page
    // exists and no load is running.
    if (SettingsManager.getInstance().isTablet && !this.loadingMore && !this.reachedEnd && !this.videoList.isEmpty() && !this.videoAdapter.isLoading()) {
      View child = v.getChildAt(0);
      // The bottom is reached when the visible bottom meets the content height; for example,
      // scrollY 2000 plus height 1000 against a content height of 3000.
      if (scrollY + v.getHeight() >= child.getHeight()) {
        this.page++;
        this.loadingMore = true;
        loadRecommendPage();
      }
    }
  }

  public final boolean onVideoItemKey(View v, int keyCode, KeyEvent event, int position, int childAdapterPosition) {
    // The previous key on the first item of a row hands focus back to the host and remembers that
    // item.
    if (childAdapterPosition == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == 0) {
      this.focusedView = v;
      if (this.focusListener != null) {
        this.focusListener.onPageReady();
      }
      return true;
    }
    return false;
  }

  public final void onVideoItemSelected(int position, View parentView, int childPosition, View childView) {
    // Keeps both horizontal rows scrolled back to their start while the user moves through the
    // recommend list.
    if (!this.recentRecords.isEmpty()) {
      this.binding.recentList.smoothScrollToPosition(0);
    }
    if (!this.liveHistory.isEmpty()) {
      this.binding.historyList.smoothScrollToPosition(0);
    }
    // Selecting the last row fetches the next page early. With 6 rows, selecting position 5
    // requests page + 1, unless a load is already running or the end has been reached.
    if (position == this.videoList.size() - 1 && !this.loadingMore && !this.reachedEnd) {
      this.page++;
      this.loadingMore = true;
      loadRecommendPage();
    }
    CommonUtils.postScrollToView(this.getBinding().scrollView, childView);
  }

  public final void loadVideoInfo() {
    this.viewModel.loadRandomVideo();
    // The observer is attached after the load call; LiveData hands the latest value to an observer
    // once it becomes active.
    this.viewModel.randomVideoData.observe(this, data -> onVideoInfoLoaded((VideoInfoBean) data));
  }

  public final void loadRecentRecords() {
    // If a recent item holds focus, focus moves to the play button before the reload, because that
    // row may be rebound or hidden.
    if (!this.recentRecords.isEmpty()) {
      boolean isFocused = false;
      for (int i = 0; i < this.recentRecords.size(); i++) {
        View view = this.binding.recentList.getLayoutManager().findViewByPosition(i);
        if (view != null && view.hasFocus()) {
          isFocused = true;
        }
      }
      if (isFocused) {
        this.binding.playButton.requestFocus();
      }
    }
    this.viewModel.loadMainRecords(requireContext());
    this.viewModel.mainRecordData.observe(this, data -> onRecentRecordsLoaded((List) data));
  }

  public final void onRecentRecordsLoaded(List<MainRecordBean> records) {
    // Observers are removed at once, so this callback fires only for the current load.
    this.viewModel.mainRecordData.removeObservers(this);
    if (records == null) {
      return;
    }
    if (!records.isEmpty()) {
      // A result with the same ids in the same order counts as unchanged and is left alone, which
      // keeps the focused item and the scroll position.
      if (this.recentRecords.size() == records.size()) {
        boolean same = true;
        int i = 0;
        while (true) {
          if (i >= this.recentRecords.size()) {
            break;
          } else if (((MainRecordBean) this.recentRecords.get(i)).getId() == records.get(i).getId()) {
            i++;
          } else {
            same = false;
            break;
          }
        }
        if (same) {
          return;
        }
      }
      this.recentRecords.clear();
      this.recentRecords.addAll(records);
      if (this.recentRecords.isEmpty()) {
        this.binding.recentTitle.setVisibility(8);
        this.binding.recentList.setVisibility(8);
        return;
      }
      this.binding.recentTitle.setVisibility(0);
      this.binding.recentList.setVisibility(0);
      // The adapter, the spacing decoration (10 dp and 68 dp values) and the click listener are
      // set up only on the first non-empty load. Later loads just notify the change.
      if (this.recentAdapter == null) {
        this.binding.recentList.setSelectedItemAtCentered(true);
        HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(10.0f), ScreenUtils2.dpToPx(68.0f), ScreenUtils2.dpToPx(68.0f));
        this.binding.recentList.addItemDecoration(decoration);
        this.recentAdapter = new RecentAdapter(this.recentRecords, requireActivity());
        this.binding.recentList.setAdapter(this.recentAdapter);
        setupRecentList();
        return;
      }
      this.recentAdapter.notifyDataSetChanged();
      return;
    }
    // An empty result hides the recent title and list (8, GONE).
    this.binding.recentTitle.setVisibility(8);
    this.binding.recentList.setVisibility(8);
  }

  public final void loadLiveHistory() {
    // Live history is fetched only while the list is empty; after a non-empty result, later
    // loadData calls skip it.
    if (!this.liveHistory.isEmpty()) {
      return;
    }
    this.viewModel.loadHotChannels();
    this.viewModel.hotChannelData.observe(this, data -> onLiveHistoryLoaded((List) data));
  }

  public final void onLiveHistoryLoaded(List histories) {
    this.viewModel.hotChannelData.removeObservers(this);
    // With no history, the header's random video is requested again and the history row is left
    // unchanged.
    if (histories == null || histories.isEmpty()) {
      loadVideoInfo();
      return;
    }
    this.liveHistory.clear();
    this.liveHistory.addAll(histories);
    setupHistoryList();
  }

  public final void onVideoInfoLoaded(VideoInfoBean info) {
    this.viewModel.randomVideoData.removeObservers(this);
    // A null result keeps whatever the header already shows, including its loading views.
    if (info == null) {
      return;
    }
    this.videoInfo = info;
    bindVideoInfo();
  }

  public final void setupRecentList() {
    this.recentAdapter.setOnItemClickListener(new RecentRecordListener(this));
  }

  public final void setupHistoryList() {
    this.binding.historyList.setVisibility(0);
    this.binding.historyTitle.setVisibility(0);
    if (this.historyAdapter == null) {
      this.binding.historyList.setSelectedItemAtCentered(true);
      HorizontalSpacingDecoration decoration = new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(10.0f), ScreenUtils2.dpToPx(68.0f), ScreenUtils2.dpToPx(68.0f));
      this.binding.historyList.addItemDecoration(decoration);
      this.historyAdapter = new HistoryAdapter(this.liveHistory, requireActivity());
      this.binding.historyList.setAdapter(this.historyAdapter);
      // The listener delegates to ItemClickDefaults, except for focus, which also scrolls the
      // page, and for the previous and down keys.
      this.historyAdapter.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
          ItemClickDefaults.onItemClick(this, view, position);
        }

        @Override
        public void onItemFocus(View v, int position) {
          ItemClickDefaults.onItemFocus(this, v, position);
          CommonUtils.postScrollToView(RecommendPage.this.getBinding().scrollView, v);
        }

        @Override
        public void onItemLongClick(View view, int position) {
          ItemClickDefaults.onItemLongClick(this, view, position);
        }

        @Override
        public boolean onItemKey(View v, int keyCode, KeyEvent event, int position) {
          if (position == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == 0) {
            RecommendPage.this.focusedView = v;
            if (RecommendPage.this.focusListener != null) {
              RecommendPage.this.focusListener.onPageReady();
            }
            return true;
          } else if (keyCode == 20 && event.getAction() == 0) {
            View view = RecommendPage.this.getBinding().recommendList.getLayoutManager().findViewByPosition(0);
            if (view != null) {
              view.requestFocus();
            }
            return true;
          } else {
            return ItemClickDefaults.onItemKey(this, v, keyCode, event, position);
          }
        }
      });
      return;
    }
    this.historyAdapter.notifyDataSetChanged();
  }

  public final void loadRecommendPage() {
    // Pages after the first show the adapter's footer while they load.
    if (this.page > 1) {
      this.videoAdapter.setFooterVisible(true);
    }
    this.viewModel.loadTagVideos(this.page, 3);
    // Unlike the other loads, this observer uses the view lifecycle owner.
    this.viewModel.tagVideoData.observe(getViewLifecycleOwner(), data -> onRecommendLoaded((List) data));
  }

  public final void onRecommendLoaded(List<TagVideo> filteredData) {
    this.viewModel.tagVideoData.removeObservers(getViewLifecycleOwner());
    if (filteredData == null) {
      return;
    }
    this.dataLoaded = true;
    // An empty page undoes the increment and marks the end; for example, page 3 coming back empty
    // leaves page at 2.
    if (filteredData.isEmpty()) {
      this.page--;
      this.reachedEnd = true;
      this.videoAdapter.setFooterVisible(false);
      return;
    }
    // A full reload replaces every row, including the placeholder, and clears the adapter's
    // loading state.
    if (!this.loadingMore) {
      this.videoAdapter.setLoading(false);
      this.videoList.clear();
      this.videoList.addAll(filteredData);
      this.videoAdapter.notifyDataSetChanged();
    } else {
      this.loadingMore = false;
      this.videoAdapter.setFooterVisible(false);
      this.videoList.addAll(filteredData);
      // The insertion start is computed from the new size; with 10 rows before and 5 added it is
      // 15 + 1 - 5 = 11.
      this.videoAdapter.notifyItemRangeInserted(this.videoList.size() + 1 + (-filteredData.size()), filteredData.size());
    }
  }

  public final void bindVideoInfo() {
    this.binding.backdropImage.setImage(this.videoInfo.getBackdropPath(), 16);
    // For locales containing "ar", the backdrop is mirrored horizontally and the title is aligned
    // to the end (8388613 is Gravity.END).
    if (AppContextHolder.getInstance().getLocale().contains("ar")) {
      this.binding.backdropImage.setScaleX(-1.0f);
      this.binding.titleText.setGravity(8388613);
    }
    // On tablets the play button is made non-focusable.
    if (SettingsManager.getInstance().isTablet) {
      CommonUtils.disableFocus(this.binding.playButton);
    }
    // Once data is bound, the loading and placeholder views are hidden (8) and the info block is
    // shown (0).
    this.binding.loadingView.setVisibility(8);
    this.binding.placeholderView.setVisibility(8);
    this.binding.infoLayout.setVisibility(0);
    this.binding.subtitleIcon.setBackgroundResource(R.mipmap.subtitle_grey);
    this.binding.audioIcon.setBackgroundResource(R.mipmap.audio_grey);
    // A missing or empty description falls back to a default string.
    this.binding.descriptionText.setText((this.videoInfo.getDescription() == null || this.videoInfo.getDescription().isEmpty()) ? getString(R.string.default_description) : this.videoInfo.getDescription());
    CommonUtils.setYearText(this.binding.releaseDateText, this.videoInfo.getReleaseDate());
    CommonUtils.setRatingText(this.binding.certificateText, this.videoInfo.getCertificate(), this.videoInfo.getSourceType());
    CommonUtils.setLanguageHint(this.binding.languageHint);
    CommonUtils.bindTagList(requireActivity(), this.binding.audioList, this.binding.audioIcon, this.videoInfo.getAudios());
    this.binding.runtimeText.setText(ScreenUtils2.formatRuntime(this.videoInfo.getRuntime()));
    this.binding.ratingText.setText(this.videoInfo.getVoteAverage());
    // Null tags are skipped and at most five titles are shown; for example, seven tags yield the
    // first five.
    if (this.videoInfo.getTags() == null || this.videoInfo.getTags().isEmpty()) {
      this.binding.tagList.setVisibility(8);
    } else {
      this.binding.tagList.setVisibility(0);
      List<String> genreTitles = new ArrayList<>();
      for (CmsTags tag : this.videoInfo.getTags()) {
        if (tag != null) {
          genreTitles.add(tag.getTitle());
        }
      }
      PlainTextAdapter adapter = new PlainTextAdapter(requireActivity(), genreTitles.subList(0, Math.min(genreTitles.size(), 5)));
      this.binding.tagList.setAdapter(adapter);
    }
    // Without a logo, the text title is shown instead. With one, the title is hidden and showTitle
    // is passed to the image load as a callback that switches back to the text title.
    if (this.videoInfo.getLogo() == null || this.videoInfo.getLogo().isEmpty()) {
      this.binding.logoImage.setVisibility(8);
      this.binding.titleText.setText(this.videoInfo.getTitle());
      this.binding.titleText.setVisibility(0);
      return;
    }
    this.binding.logoImage.setVisibility(0);
    CustomImageView customImageView = this.binding.logoImage;
    String logo = this.videoInfo.getLogo();
    // relative logo paths are resolved against the TMDB image host
    if (logo.startsWith("/")) {
      logo = "https://image.tmdb.org/t/p/w500" + logo;
    }
    customImageView.setImageNoBg(logo, ImageView.ScaleType.FIT_START, () -> showTitle());
    this.binding.titleText.setVisibility(8);
  }

  public final void showPlaceholders() {
    // The placeholder is one TagVideo with seven null entries, shown while the adapter is in its
    // loading state.
    this.videoList.clear();
    TagVideo placeholderVideo = new TagVideo();
    placeholderVideo.setVideoList(new ArrayList());
    for (int i = 0; i < 7; i++) {
      placeholderVideo.getVideoList().add(null);
    }
    this.videoList.add(placeholderVideo);
    TagVideoAdapter tagVideoAdapter = this.videoAdapter;
    // Before initViews creates the adapter, only the list is filled; the adapter is later built on
    // that same list.
    if (tagVideoAdapter == null) {
      return;
    }
    tagVideoAdapter.setLoading(true);
    this.videoAdapter.notifyDataSetChanged();
  }

  public final void showTitle() {
    this.binding.logoImage.setVisibility(8);
    this.binding.titleText.setVisibility(0);
    this.binding.titleText.setText(this.videoInfo.getTitle());
  }
}
