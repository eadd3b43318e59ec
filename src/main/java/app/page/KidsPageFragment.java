/*
 * Drives a kids home page: initViews builds three adapters over this fragment's own lists (a
 * four-column icon grid, a topic list with a header, and a banner row), bindListeners wires
 * scroll, key and focus handling, and loadData starts a chain of view-model loads. The banner row
 * first shows ten null placeholders. When cached collection data arrives, each video becomes one
 * VideoJoin row and the first video's details are rendered; if no kid topics are held yet, the
 * kid-topic and tag-cache loads follow. Each result handler removes its own observers on its first
 * delivery. Key handlers record focusedView and notify focusListener when a previous key hands
 * focus out, and restoreDefaultFocus later returns focus to that view.
 */
package app.page;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.KidTopicNew;
import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.library_view.tvrecyclerview.V7LinearLayoutManager;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.view.HorizontalSpacingDecoration;
import com.syvenor.viewmodel.KidsHomeViewModel;

import app.databinding.KidsContentBinding;
import app.databinding.KidsPageBinding;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import listener.OnItemClickListener;
import listener.ScrollListener;

import app.adapters.IconAdapter;
import app.adapters.TagVideoAdapter;
import app.adapters.VideoAdapter;

import xyz.abelardo.R;

public class KidsPageFragment extends BaseFragment<KidsHomeViewModel, KidsPageBinding> {

    /**
     * Separately inflated content binding, distinct from getBinding(). Its root becomes the topic
     * adapter's header, so its views scroll with the topic rows.
     */
    public KidsContentBinding binding;
    public IconAdapter kidsAdapter;
    public TagVideoAdapter topicAdapter;
    public VideoAdapter bannerAdapter;

    /**
     * Rows shown by bannerAdapter. Between setupBanner and onBannerListLoaded the entries are
     * nulls used as loading placeholders, so entries may be null.
     */
    public final List<VideoJoin> bannerItems = new ArrayList<>();
    /**
     * Source beans for the banner rows. onBannerListLoaded replaces the list and builds exactly
     * one row per bean, so its indexes line up with bannerItems once loaded.
     */
    public List<VideoInfoBean> bannerVideos = new ArrayList<>();
    /**
     * Topic rows for topicAdapter, appended from the tag cache by onBannersLoaded.
     */
    public final List topicItems = new ArrayList<>();
    /**
     * Parallel to kidResourceIds: a grid click at index i opens kidTopics.get(i), while the grid
     * draws kidResourceIds.get(i).
     */
    public final List<KidTopicNew> kidTopics = new ArrayList<>();
    public final List<Integer> kidResourceIds = new ArrayList<>();

    /**
     * Adapter position of the banner item that last took focus, or -1 before any has. DPAD_UP from
     * the grid's top row looks this position up.
     */
    public int lastBannerPosition = -1;
    /**
     * View to re-focus when the page takes focus back. Key handlers set it when a previous key
     * hands focus out; handleBack and restoreFocus clear it.
     */
    public View focusedView;
    /**
     * Video whose details are on screen. showVideoDetails compares ids against it to skip
     * rendering the same video twice.
     */
    public VideoInfoBean currentVideo;

    @Override
    public KidsPageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return KidsPageBinding.inflate(inflater, container, false);
    }

    @Override
    public Class<KidsHomeViewModel> getViewModelClass() {
        return KidsHomeViewModel.class;
    }

    /**
     * The content binding is inflated before the grid and banner are configured on it. Its root
     * becomes the topic header only after topicAdapter exists.
     */
    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("KidsPage");

        // Initialize Adapters
        binding = KidsContentBinding.inflate(getLayoutInflater());
        // The span count of 4 must match the decoration and the `% 4` and `< 4` checks in the
        // grid's key handler, which pick out the first column and the top row.
        GridLayoutManager kidsLayoutManager = new GridLayoutManager(getContext(), 4);
        GridSpacingDecoration kidsDecoration = new GridSpacingDecoration(4, ScreenUtils2.dp2px(10.0F), true);
        binding.n.addItemDecoration(kidsDecoration);
        binding.n.setLayoutManager(kidsLayoutManager);
        binding.n.setNestedScrollingEnabled(false);
        binding.n.setAnimation(null);
        // The adapter is given kidResourceIds, the list that onKidTopicsLoaded refills before
        // calling notifyDataSetChanged. The two sizes are converted from dp to pixels.
        kidsAdapter = new IconAdapter(kidResourceIds, requireActivity(), ScreenUtils2.dp2px(376.0F), ScreenUtils2.dp2px(230.0F));
        binding.n.setAdapter(kidsAdapter);

        // Initialize topic adapter
        LinearLayoutManager topicLayoutManager = new LinearLayoutManager(requireActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        getBinding().c.setLayoutManager(topicLayoutManager);
        topicAdapter = new TagVideoAdapter(requireActivity(), topicItems);
        getBinding().c.setAdapter(topicAdapter);

        // Initialize banner adapter
        binding.m.setSelectedItemAtCentered(true);
        HorizontalSpacingDecoration horizontalSpacingDecoration = new HorizontalSpacingDecoration(ScreenUtils2.dp2px(10.0F), 0, 0);
        binding.m.addItemDecoration(horizontalSpacingDecoration);
        bannerAdapter = new VideoAdapter(requireActivity(), bannerItems, ScreenUtils2.dp2px(340.0F), true, true);
        binding.m.setAdapter(bannerAdapter);
        topicAdapter.setHeader(binding.getRoot());
    }

    @Override
    public boolean handleBack() {
        if (getBinding() == null) {
            return false;
        }
        getBinding().b.smoothScrollTo(0, 0, 500);
        focusedView = null;
        return true;
    }

    @Override
    public void restoreDefaultFocus() {
        // restore focus
        if (SettingsManager.getInstance().isTablet) {
            return;
        }
        if (focusedView == null) {
            // This cast expects a LinearLayoutManager; onBannerListLoaded casts the same manager
            // to V7LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) binding.m.getLayoutManager();
            if (layoutManager != null) {
                View firstChild = layoutManager.getChildAt(0);
                if (firstChild != null) {
                    focusedView = firstChild;
                    focusedView.requestFocus();
                }
            }
        } else {
            focusedView.post(this::restoreFocus);
        }
    }

    @Override
    public void bindListeners() {
        getBinding().b.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

        // Set focus listeners for topics
        topicAdapter.setItemClickListener(this::onTopicFocusChanged);
        kidsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads kidTopics at the clicked index, which depends on kidTopics and
                // kidResourceIds staying index-aligned.
                CommonUtils.openVideoInfoWithSearch(requireActivity(), kidTopics.get(position).getVideoId(), kidTopics.get(position).getSourceType(), kidTopics.get(position).getName(), kidTopics.get(position).getVideoIds());
            }

            @Override
            public void onItemFocus(View v, int position) {
                if (v != null) {
                    CommonUtils.postScrollToView(getBinding().b, v);
                }
            }

            @Override
            public boolean onItemKey(View v, int keyCode, KeyEvent event, int position) {
                // Previous key on the first column - keep the current focus and notify parent
                if (position % 4 == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    focusedView = v; // Store the current focused view

                    // Notify parent
                    if (focusListener != null) {
                        focusListener.onPageReady();
                    }

                    return true; // Consume the event to maintain focus
                }
                // Positions 0 to 3 form the top row. UP returns focus to the banner item last
                // focused, not to item 0. The event is consumed even when that item is not laid
                // out, so focus then stays where it is.
                if (position < 4 && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    RecyclerView.LayoutManager layoutManager = binding.m.getLayoutManager();
                    // Throws NullPointerException if the banner has no layout manager.
                    Objects.requireNonNull(layoutManager);
                    View bannerView = layoutManager.findViewByPosition(lastBannerPosition);
                    if (bannerView != null) {
                        bannerView.requestFocus();
                    }

                    return true;
                }

                return false; // Let other keys be handled normally
            }

        });
        topicAdapter.setKeyListener(this::onTopicKey);

        // Set layout change listener
        getBinding().getRoot().addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top,
                right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    @Override
    public void loadData() {
        // Skip when the fragment is not ready
        if (!isFragmentReady()) {
            return;
        }

        setupBanner();
    }

    /**
     * Forwards the vertical delta, positive as scrollY grows: a move from 120 to 180 reports 60.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The field is read once into a local so that the null check and the call use the same
        // listener.
        ScrollListener scrollListener = this.scrollListener;
        if (scrollListener != null) {
            scrollListener.onScrolled(scrollY - oldScrollY);
        }
    }

    /**
     * Each call replaces the rows with ten null placeholders, installs a fresh banner listener and
     * registers another observer on collectionCacheData. onBannerListLoaded removes all observers
     * for the view lifecycle owner on its first delivery.
     */
    public final void setupBanner() {
        bannerItems.clear();

        // Add placeholder items to show loading skeleton
        for (int i = 0; i < 10; i++) {
            bannerItems.add(null);
        }
        bannerAdapter.notifyDataSetChanged();
        bannerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemFocus(View view, int position) {
                // Every banner focus returns b to the top, then records the position for the
                // grid's UP handling.
                getBinding().b.smoothScrollTo(0, 0, 500);
                lastBannerPosition = position;
                // A new Handler is created on each focus event and posts notifyListReady 300 ms
                // later, so rapid focus changes queue several calls.
                Handler handler = new Handler();
                handler.postDelayed(this::notifyListReady, 300);

                if (bannerVideos.isEmpty()) {
                    return;
                }
                // Wraps positions past the end of the list: with 6 videos, position 8 shows index
                // 2. While only placeholders are shown, bannerVideos is empty and the method
                // returns before this line.
                showVideoDetails(bannerVideos.get(position >= bannerVideos.size() ? position % bannerVideos.size() : position));
            }

            public final void notifyListReady() {
                if (scrollListener != null) {
                    scrollListener.onListReady();
                }
            }

            @Override
            public boolean onItemKey(View v, int keyCode, KeyEvent event, int position) {
                // UP on any banner item reports the top to scrollListener. With videos loaded, it
                // jumps the row to position 0, shows the first video and consumes the key; with
                // none, it returns false so default focus search runs.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (scrollListener != null) {
                        scrollListener.onReachTop();
                    }
                    if (bannerVideos.isEmpty()) {
                        return false;
                    }
                    binding.m.scrollToPosition(0);
                    showVideoDetails(bannerVideos.get(0));
                    return true;
                }
                // A previous key on the first banner item hands focus out and records the view for
                // restoration.
                if (position == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Notify parent that content is focused
                    if (focusListener != null) {
                        focusListener.onPageReady();
                    }

                    // Store this view as focused for restoration
                    focusedView = v;
                    return true;
                }

                return false;
            }

        });
        // observe is registered after the load call. LiveData gives a newly active observer the
        // latest value, so a result set before registration still reaches onBannerListLoaded.
        viewModel.loadCollectionCacheData();
        viewModel.collectionCacheData.observe(getViewLifecycleOwner(), this::onBannerListLoaded);
    }

    /**
     * Loads kid topics and routes them to onKidTopicsLoaded, which fills the icon grid.
     */
    public final void observeBanners() {
        viewModel.loadKidTopics();
        viewModel.kidTopicsData.observe(getViewLifecycleOwner(), this::onKidTopicsLoaded);

    }


    /**
     * Loads the tag cache and routes it to onBannersLoaded, which appends the topic rows.
     */
    public final void observeRecommend() {
        viewModel.loadTagCache();
        viewModel.tagCacheData.observe(getViewLifecycleOwner(), this::onBannersLoaded);
    }

    /**
     * Topics are appended without clearing kidTopics, but kidResourceIds is rebuilt from the whole
     * list, so the ids mirror kidTopics one for one.
     */
    public final void onKidTopicsLoaded(List<KidTopicNew> kidTopicNews) {
        viewModel.kidTopicsData.removeObservers(getViewLifecycleOwner());
        kidTopics.addAll(kidTopicNews);
        kidResourceIds.clear();
        for (KidTopicNew kidTopicNew : kidTopics) {
            kidResourceIds.add(kidTopicNew.getResourceId());
        }
        kidsAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty result leaves the topics and adapter untouched. The observer is removed
     * either way, so later values are not seen until observeRecommend runs again.
     */
    public final void onBannersLoaded(List banners) {
        viewModel.tagCacheData.removeObservers(getViewLifecycleOwner());
        if (banners != null && !banners.isEmpty()) {
            topicItems.addAll(banners);
            topicAdapter.notifyDataSetChanged();
        }
    }

    public final void scrollBannerToStart() {
        binding.m.setSelection(0);
    }

    /**
     * Checks whether any banner item holds focus before the rows are swapped. If one does, the
     * selection is moved back to position 0 after the rebind. Afterwards it shows the first
     * video's details and, only while kidTopics is empty, starts the kid-topic and tag-cache
     * loads.
     */
    public final void onBannerListLoaded(List<VideoInfoBean> videoInfoBeans) {
        viewModel.collectionCacheData.removeObservers(getViewLifecycleOwner());
        boolean isFocused = false;

        // Iterate through banner items to find focused child view
        for (int i = 0; i < bannerItems.size(); i++) {
            // Any view in the layout manager has focus
            V7LinearLayoutManager layoutManager = (V7LinearLayoutManager) binding.m.getLayoutManager();
            if (layoutManager != null) {
                View itemView = layoutManager.findViewByPosition(i);
                if (itemView != null && itemView.hasFocus()) {
                    isFocused = true;
                    break;
                }
            }
        }

        bannerItems.clear();
        // A null list throws at this loop.
        for (VideoInfoBean videoInfoBean : videoInfoBeans) {
            // The wide backdrop is used when it is non-null and non-empty; otherwise the plain
            // backdrop is used. For example, a null or empty wide path falls back to
            // getBackdropPath().
            VideoJoin videoJoin = new VideoJoin(videoInfoBean.getId(),
                    videoInfoBean.getTitle(), videoInfoBean.getWideBackdropPath() != null && !videoInfoBean.getWideBackdropPath().isEmpty() ? videoInfoBean.getWideBackdropPath() :
                    videoInfoBean.getBackdropPath(),
                    videoInfoBean.getSourceType(), videoInfoBean.getUpdatedAt(),videoInfoBean.getVoteAverage(),
                    videoInfoBean.getStatus());
            bannerItems.add(videoJoin);
        }
        // Holds the delivered list itself, not a copy.
        bannerVideos = videoInfoBeans;
        bannerAdapter.notifyDataSetChanged();

        if (isFocused) {
            // Posted so that setSelection runs after the notifyDataSetChanged rebind has been
            // queued.
            binding.m.post(this::scrollBannerToStart);
        }
        if (!bannerVideos.isEmpty()) {
            showVideoDetails(bannerVideos.get(0));
        }
        if (kidTopics.isEmpty()) {
            observeBanners();
            observeRecommend();
        }
    }

    /**
     * Only subfocusView is used; the focused view inside the row is scrolled into view within b.
     */
    public final void onTopicFocusChanged(int position, View view, int itemViewType, View subfocusView) {
        // Scroll the focused item into view
        CommonUtils.postScrollToView(getBinding().b, subfocusView);
    }

    /**
     * subPosition 0 is the first item within a topic row. A previous key there hands focus out and
     * records the view.
     */
    public final boolean onTopicKey(View view, int keyCode, KeyEvent event, int position, int subPosition) {
        // Handle previous key on the first item of a row
        if (subPosition == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Store this view as focused for restoration
            focusedView = view;

            // Notify parent that content is focused
            if (focusListener != null) {
                focusListener.onPageReady();
            }

            return true; // Consume the event
        }

        return false; // Let other keys be handled normally
    }

    /**
     * focusedView is cleared after the focus request, so the next restore without a new hand-off
     * falls back to the first banner child.
     */
    private void restoreFocus() {
        // restore focus
        if (focusedView != null) {
            focusedView.requestFocus();

        }
        focusedView = null;
    }

    /**
     * Only a width change reapplies MATCH_PARENT to the header root's width; a height-only change
     * does nothing.
     */
    public final void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if ((right - left) != (oldRight - oldLeft)) {
            ViewGroup.LayoutParams layoutParams = binding.getRoot().getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            binding.getRoot().setLayoutParams(layoutParams);
        }
    }


    /**
     * Renders one video's details. It returns early when the id matches currentVideo; otherwise it
     * sets a fixed visibility set, resets both icons to grey, fills the text fields with a default
     * description when none is given, and shows either the logo or the title.
     */
    public final void showVideoDetails(VideoInfoBean videoInfoBean) {
        // 检查是否是同一个视频，避免重复渲染
        if (currentVideo != null && currentVideo.getId().equals(videoInfoBean.getId())) {
            return; // 同一个视频，不需要重新渲染
        }

        currentVideo = videoInfoBean;

        binding.o.setVisibility(View.GONE);
        binding.l.setVisibility(View.GONE);
        binding.x.setVisibility(View.GONE);
        binding.k.setVisibility(View.VISIBLE);
        binding.y.setVisibility(View.VISIBLE);

        // 加载背景图
        binding.c.setImage(videoInfoBean.getBackdropPath(), ScreenUtils2.dp2px(24.0F));
        // 更新字幕和音轨图标
        binding.f.setBackgroundResource(R.mipmap.subtitle_grey);
        binding.b.setBackgroundResource(R.mipmap.audio_grey);
        // 填充视频信息
        String description = videoInfoBean.getDescription() != null && !videoInfoBean.getDescription().isEmpty() ? videoInfoBean.getDescription() :
                getString(R.string.default_description);
        binding.r.setText(description);
        CommonUtils.setYearText(binding.u, videoInfoBean.getReleaseDate());
        CommonUtils.setRatingText(binding.q, videoInfoBean.getCertificate(), videoInfoBean.getSourceType());
        CommonUtils.setLanguageHint(binding.v);
        CommonUtils.bindTagList(requireActivity(), binding.p, binding.b, videoInfoBean.getAudios());
        binding.s.setText(ScreenUtils2.formatRuntime(videoInfoBean.getRuntime()));
        binding.t.setText(videoInfoBean.getVoteAverage());

        // 处理logo
        if (videoInfoBean.getLogo() != null && !videoInfoBean.getLogo().isEmpty()) {
            binding.d.setVisibility(View.VISIBLE);
            // Logo paths starting with "/" get a fixed image-host prefix; any other value is used
            // unchanged.
            String logoPath = videoInfoBean.getLogo().startsWith("/") ?
                    "https://image.tmdb.org/t/p/w500" + videoInfoBean.getLogo() : videoInfoBean.getLogo();
            // The callback given to setImageNoBg switches this video to title-only display through
            // showTitleOnly.
            binding.d.setImageNoBg(logoPath, ImageView.ScaleType.FIT_START, () -> showTitleOnly(videoInfoBean));
            binding.w.setVisibility(View.GONE);
        } else {
            binding.d.setVisibility(View.GONE);
            binding.w.setText(videoInfoBean.getTitle());
            binding.w.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides d and shows the title text in w, the same state as the no-logo branch of
     * showVideoDetails.
     */
    public final void showTitleOnly(VideoInfoBean videoInfoBean) {
        binding.d.setVisibility(View.GONE);
        binding.w.setVisibility(View.VISIBLE);
        binding.w.setText(videoInfoBean.getTitle());
    }

}
