/*
 * Assembles a TV content page inside a fragment: init builds a vertical list whose header holds
 * three horizontal tile rows (banner, networks, genres) and whose body holds one row per
 * collection. It also wires keys so that the previous key on the first tile of any row hands focus
 * to the side menu through the focus listener. loadData asks the view model for each data set,
 * refills the shared lists, refreshes each adapter and hides empty header rows. The focus helpers
 * return to the view that focus left from, or fall back to the first visible header tile. loadData
 * does nothing until init has set the view model.
 */
package com.syvenor.utils;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.VideoInfoBean;
import com.syvenor.data.db.TagVideo;
import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.bean.VideoCategory;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.library_view.tvrecyclerview.V7LinearLayoutManager;
import com.syvenor.view.HorizontalSpacingDecoration;
import com.syvenor.viewmodel.VideoActionViewModel;

import java.util.ArrayList;
import java.util.List;

import app.adapters.NetworkAdapter;
import app.adapters.TagAdapter;
import app.adapters.TagVideoAdapter;
import app.adapters.VideoAdapter;
import listener.FocusListener;
import listener.OnItemClickListener;
import listener.ScrollListener;

/**
 * Builds and runs the series page (source type 3) and the movie page (2): a header with a banner
 * row of the type's top videos (the top list cache, which also feeds the For You hero), the
 * network tiles (categories_config) and the genre tiles, then one row per cached collection.
 * Network and genre tiles open the filtered list; a video opens its detail screen (its adapter's
 * own click).
 */
public class VideoPageHelper {
    public final Fragment fragment;
    public VideoActionViewModel viewModel;
    public int sourceType;
    public RecyclerView contentView;
    public ScrollListener scrollListener;
    public FocusListener focusListener;

    /**
     * These lists are final and are handed to the adapters in init, so each load clears and
     * refills them in place; the adapters see the new contents after notifyDataSetChanged.
     */
    public final List<TagVideo> rows = new ArrayList<>();
    public final List<CmsTags> tags = new ArrayList<>();
    public final List<VideoCategory.NetworkDTO> networks = new ArrayList<>();
    public final List<VideoJoin> banner = new ArrayList<>();
    public VideoAdapter bannerAdapter;
    public RecyclerView bannerList;
    public TagVideoAdapter rowAdapter;
    public TagAdapter tagAdapter;
    public NetworkAdapter networkAdapter;
    public RecyclerView networkList;
    public RecyclerView tagList;
    /**
     * The view that had focus when focus left for the side menu; focus returns there.
     */
    public View lastFocused;

    public VideoPageHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Needs an attached fragment, since requireActivity throws otherwise; it creates the adapters
     * and header rows that loadData and the focus helpers use later.
     */
    public void init(VideoActionViewModel viewModel, int sourceType, RecyclerView content,
                     ScrollListener scrollListener, FocusListener focusListener) {
        this.viewModel = viewModel;
        this.sourceType = sourceType;
        this.contentView = content;
        this.scrollListener = scrollListener;
        this.focusListener = focusListener;
        Activity activity = fragment.requireActivity();

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The order of these calls sets the order in the header: banner on top, then networks,
        // then genres. Each row starts hidden and appears once its data arrives.
        bannerList = newTileRow(activity, header);
        networkList = newTileRow(activity, header);
        tagList = newTileRow(activity, header);
        bannerAdapter = new VideoAdapter(activity, banner, ScreenUtils2.dpToPx(340.0f), true, true);
        // The tile listeners leave onItemClick empty and only act on keys.
        bannerAdapter.setOnItemClickListener(tileKeys());
        bannerList.setAdapter(bannerAdapter);
        networkAdapter = new NetworkAdapter(networks, activity);
        networkAdapter.setOnItemClickListener(tileKeys());
        networkList.setAdapter(networkAdapter);
        tagAdapter = new TagAdapter(tags, activity);
        tagAdapter.setOnItemClickListener(tileKeys());
        tagList.setAdapter(tagAdapter);

        content.setLayoutManager(new V7LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Without an item animator, notifyDataSetChanged redraws the rows at once with no change
        // animations.
        content.setItemAnimator(null);
        rowAdapter = new TagVideoAdapter(activity, rows);
        // The header becomes part of the vertical list, so it scrolls away together with the
        // collection rows.
        rowAdapter.setHeader(header);
        // Within a collection row only the tile at subPosition 0 may leave for the menu; keys on
        // the other tiles are not consumed here.
        rowAdapter.setKeyListener((view, keyCode, event, position, subPosition) ->
                subPosition == 0 && leaveToMenu(view, keyCode, event));
        content.setAdapter(rowAdapter);
        content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The field is read on every scroll event, so a listener set to null later is
                // simply skipped; dy is the vertical change in pixels.
                if (VideoPageHelper.this.scrollListener != null) {
                    VideoPageHelper.this.scrollListener.onScrolled(dy);
                }
            }
        });
    }

    /**
     * Adds a hidden horizontal list to the header with a 20 dp top margin and returns it. The
     * caller attaches the adapter, and loadData shows the row once it has items.
     */
    private RecyclerView newTileRow(Activity activity, LinearLayout header) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.addItemDecoration(new HorizontalSpacingDecoration(ScreenUtils2.dpToPx(10.0f), ScreenUtils2.dpToPx(68.0f), ScreenUtils2.dpToPx(68.0f)));
        list.setItemAnimator(null);
        list.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenUtils2.dpToPx(20.0f);
        header.addView(list, params);
        return list;
    }

    /**
     * The previous key on a row's first tile hands focus to the side menu.
     */
    private OnItemClickListener tileKeys() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
                // Position 0 is the first tile of the row; only from there does the previous key
                // leave for the menu.
                return position == 0 && leaveToMenu(view, keyCode, event);
            }
        };
    }

    /**
     * Acts only on the key-down of a previous key, as CommonUtils defines one, and only while a
     * focus listener is set. It records the view so that focusFirst can return to it, tells the
     * listener, and consumes the event; key-ups and other keys return false.
     */
    private boolean leaveToMenu(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN && focusListener != null) {
            lastFocused = view;
            focusListener.onPageReady();
            return true;
        }
        return false;
    }

    /**
     * Loads the networks, the genres and the collection rows; each list is replaced when its
     * answer arrives.
     */
    public void loadData() {
        // requireContext throws for a detached fragment, so the load stops here before init or
        // after the fragment is removed.
        if (viewModel == null || !fragment.isAdded()) return;
        LifecycleOwner owner = fragment.getViewLifecycleOwner();

        viewModel.loadCategories(fragment.requireContext());
        // No observer is attached for categories; only the value categoriesData holds at this
        // moment is used, and a null value or null network list leaves the network row empty and
        // hidden.
        VideoCategory category = (VideoCategory) viewModel.categoriesData.getValue();
        networks.clear();
        if (category != null && category.getNetwork() != null) {
            networks.addAll(category.getNetwork());
        }
        networkAdapter.notifyDataSetChanged();
        networkList.setVisibility(networks.isEmpty() ? View.GONE : View.VISIBLE);

        viewModel.loadCollectionCache(fragment.requireContext(), sourceType);
        // Each observeOnce takes one value from its LiveData, fills the list and then detaches, so
        // repeated loadData calls don't pile up observers.
        observeOnce(viewModel.collectionResultsData, owner, data -> {
            banner.clear();
            for (VideoInfoBean video : (List<VideoInfoBean>) data) {
                String wide = video.getWideBackdropPath();
                // The wide backdrop is used when it is non-null and non-empty, else the plain
                // backdrop; for example, a wide path of "" falls back to getBackdropPath().
                banner.add(new VideoJoin(video.getId(), video.getTitle(), wide != null && !wide.isEmpty() ? wide : video.getBackdropPath(),
                        video.getSourceType(), video.getUpdatedAt(), video.getVoteAverage(), video.getStatus()));
            }
            bannerAdapter.notifyDataSetChanged();
            bannerList.setVisibility(banner.isEmpty() ? View.GONE : View.VISIBLE);
        });

        viewModel.requestFilteredTags(sourceType);
        observeOnce(viewModel.tagResultsData, owner, data -> {
            tags.clear();
            // A null answer counts as no genres, so the row empties and hides.
            if (data != null) {
                tags.addAll((List<CmsTags>) data);
            }
            tagAdapter.notifyDataSetChanged();
            tagList.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
        });

        viewModel.loadCachedCollections(sourceType);
        observeOnce(viewModel.cachedTagsData, owner, data -> {
            // Collection rows have no visibility toggle; an empty or null answer leaves the list
            // showing the header alone.
            rows.clear();
            if (data != null) {
                rows.addAll((List<TagVideo>) data);
            }
            rowAdapter.notifyDataSetChanged();
        });
    }

    public void refresh() {
        loadData();
    }

    private interface Receiver {
        void onData(Object data);
    }

    /**
     * The observer is removed before the data is passed on, so the receiver runs once per call
     * even if the LiveData changes again. Raw types are used, so the receivers cast the data
     * themselves.
     */
    private static void observeOnce(LiveData live, LifecycleOwner owner, Receiver receiver) {
        live.observe(owner, new androidx.lifecycle.Observer() {
            @Override
            public void onChanged(Object data) {
                live.removeObserver(this);
                receiver.onData(data);
            }
        });
    }

    /**
     * Focus goes back to where it left the page, else to the first tile on the page.
     */
    public void focusFirst() {
        // A remembered view that is no longer attached, for example one recycled out of a list, is
        // skipped, and focus falls through to the header tiles.
        if (lastFocused != null && lastFocused.isAttachedToWindow()) {
            lastFocused.requestFocus();
            return;
        }
        if (contentView == null) return;
        // The rows are tried top to bottom: banner, networks, genres. When none has a laid-out
        // first tile, the whole content list takes focus.
        View first = firstTile(bannerList);
        if (first == null) first = firstTile(networkList);
        if (first == null) first = firstTile(tagList);
        if (first != null) {
            first.requestFocus();
        } else {
            contentView.requestFocus();
        }
    }

    public void restoreFocus() {
        focusFirst();
    }

    private static View firstTile(RecyclerView list) {
        // Returns null for a hidden row, and findViewByPosition returns null when item 0 has no
        // view, for example because it is scrolled away or not laid out yet.
        if (list == null || list.getVisibility() != View.VISIBLE || list.getLayoutManager() == null) return null;
        return list.getLayoutManager().findViewByPosition(0);
    }

    public void scrollToTop() {
        if (contentView == null) return;
        // Jumps to the top without animation; after that, onListReady tells the scroll listener.
        contentView.scrollToPosition(0);
        if (scrollListener != null) {
            scrollListener.onListReady();
        }
    }

    /**
     * Back returns the page to its top and its first tile.
     */
    public void handleBack() {
        scrollToTop();
        // Clearing lastFocused first makes focusFirst pick the first tile instead of the
        // remembered one. Focus moves only when it is inside the list, so Back pressed elsewhere,
        // such as in the side menu, only scrolls.
        lastFocused = null;
        if (contentView != null && contentView.hasFocus()) {
            focusFirst();
        }
    }
}
