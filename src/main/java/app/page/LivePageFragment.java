/*
 * Drives a live-channel page: one list of TagLive rows (tagAdapter over tagItems), with a content
 * binding attached as its footer once real tags arrive. loadData shows three placeholder rows of
 * seven null entries while the view model loads tags, and onTagsLoaded swaps in the real rows.
 * Once loaded, later loadData and onVisible calls only refresh two synthetic rows read from
 * PlayRecordRepository: favorites (id -1) and recent (id -2). Key handlers store focusedView and
 * notify focusListener when a previous key hands focus out, and restoreDefaultFocus posts a
 * request to re-focus that view.
 */
package app.page;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.bean.TagLive;
import com.syvenor.ui.player.live.ChannelListActivity;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.SettingsManager;
import com.syvenor.viewmodel.LiveViewModel;

import app.databinding.LiveContentBinding;
import app.databinding.LivePageBinding;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapters.TagLiveAdapter;
import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

public class LivePageFragment extends BaseFragment<LiveViewModel, LivePageBinding> {

    /**
     * Footer content for the tag list. Its b view opens ChannelListActivity on click and is made
     * non-focusable on tablets.
     */
    public LiveContentBinding binding;
    public TagLiveAdapter tagAdapter;

    /**
     * Mixes placeholder rows, server tags and the synthetic favorite and recent rows. The
     * synthetic rows are recognised by title and id together.
     */
    public final List<TagLive> tagItems = new ArrayList<>();
    /**
     * Set on any tag delivery, even an empty one.
     */
    public boolean tagsLoaded = false;
    public View focusedView;

    @Override
    public LivePageBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return LivePageBinding.inflate(inflater, container, false);
    }

    @Override
    public Class<LiveViewModel> getViewModelClass() {
        return LiveViewModel.class;
    }

    @Override
    public void initViews() {
        AnalyticsReporter.logScreenView("LivePage");

        // Initialize RecyclerView
        getBinding().d.setSelectedItemAtCentered(true);
        getBinding().d.setAnimation(null);

        // Initialize content binding
        binding = LiveContentBinding.inflate(getLayoutInflater());


        // Initialize adapter
        tagAdapter = new TagLiveAdapter(requireActivity(), tagItems);

        getBinding().d.setAdapter(tagAdapter);
        // Check if tablet mode
        if (SettingsManager.getInstance().isTablet) {
            // Disable focus for tablet mode
            CommonUtils.disableFocus(binding.b);
            binding.b.setBackgroundResource(R.drawable.shape_login_select);

        }
    }

    @Override
    public boolean handleBack() {
        if (isFragmentReady()) {
            if (getBinding() == null) {
                return false;
            }
            getBinding().d.scrollToPosition(0);
            focusedView = null;
        }
        return true;
    }

    @Override
    public void loadData() {
        // Already loaded: only refresh favorite and recent tags
        boolean invalidCache = tagItems.isEmpty() || !tagsLoaded;
        if (!invalidCache) {
            addFavoriteTag();
            return;
        }
        // Hidden during a reload; onTagsLoaded shows it again when no tags arrive.
        getBinding().c.setVisibility(View.GONE);
        tagItems.clear();
        // Placeholders are added before loadTags, so skeleton rows are shown while the request is
        // pending.
        loadPlaceholders();
        viewModel.loadTags();

        // observe
        viewModel.tagData.observe(getViewLifecycleOwner(), this::onTagsLoaded);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refresh favorite and recent channels when page becomes visible
        if (tagsLoaded) {
            addFavoriteTag();
        }
    }

    @Override
    public void bindListeners() {
        // Set click listeners for channel list button
        binding.b.setOnClickListener(this::openChannelList);
        binding.b.setOnKeyListener(this::onChannelKey);

        // Set up scroll listener
        getBinding().d.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrollListener != null) {
                    scrollListener.onScrolled(dy);
                }
            }
        });

        // Set up key listener
        tagAdapter.setKeyListener(this::onItemKey);
    }

    private void openChannelList(View view) {
        Intent intent = new Intent(requireActivity(), ChannelListActivity.class);
        startActivity(intent);
    }

    /**
     * A previous key hands focus out and records the view. DOWN and next keys are consumed with no
     * action, so focus cannot leave b in those directions; other keys fall through.
     */
    private boolean onChannelKey(View view, int keyCode, KeyEvent event) {
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Notify parent that content is focused
            focusedView = view;

            if (focusListener != null) {
                focusListener.onPageReady();

            }

            return true; // Consume the event

        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {

            return true;
        }
        if (CommonUtils.isNextKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false; // Let other keys be handled normally
    }

    /**
     * Callback when tag list is loaded
     *
     * @param tagList The loaded tag list
     */
    public final void onTagsLoaded(List<TagLive> tagList) {
        tagsLoaded = true;
        tagItems.clear();
        // Remove observer
        viewModel.tagData.removeObservers(getViewLifecycleOwner());

        // Disable placeholder mode
        tagAdapter.setPlaceholderMode(false);

        if (tagList != null && !tagList.isEmpty()) {
            // Add all tags from response
            tagItems.addAll(tagList);

            // Notify adapter of data changes
            tagAdapter.notifyDataSetChanged();
            tagAdapter.setFooter(binding.getRoot());
        } else {
            getBinding().c.setVisibility(View.VISIBLE);
            tagAdapter.setPlaceholderMode(false);
        }
        // Add favorite and recent tags if available
        addFavoriteTag();
    }

    /**
     * Load placeholder data for skeleton loading states
     */
    private void loadPlaceholders() {
        tagItems.clear();
        for (int i = 0; i < 3; i++) {
            TagLive tagLive = new TagLive();
            tagLive.setVideoList(new ArrayList<>());
            for (int j = 0; j < 7; j++) {
                tagLive.getVideoList().add(null); // Add null to indicate placeholder
            }
            tagItems.add(tagLive);
        }
        if (tagAdapter == null) {
            return;
        }
        tagAdapter.setPlaceholderMode(true);
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void restoreDefaultFocus() {
        super.restoreDefaultFocus();
        // restore focus
        if (focusedView == null) {
            RecyclerView.LayoutManager layoutManager = getBinding().d.getLayoutManager();
            View firstChild = Objects.requireNonNull(layoutManager).findViewByPosition(0);
            if (firstChild != null) {
                focusedView = firstChild;
            }
        }
        if (focusedView != null) {
            focusedView.post(this::restoreFocus);
        }
    }

    /**
     * focusedView is cleared after the focus request, so the next restore without a new hand-off
     * starts from position 0.
     */
    public final void restoreFocus() {
        // restore focus
        if (focusedView != null) {
            focusedView.requestFocus();

        }
        focusedView = null;
    }

    /**
     * A previous key on the first item of a row hands focus out. UP on row 0 reports the top to
     * scrollListener and is consumed.
     */
    public final boolean onItemKey(View v, int keyCode, KeyEvent event, int position, int subPosition) {
        if (subPosition == 0 && CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Notify parent that content is focused
            focusedView = v;
            if (focusListener != null) {
                focusListener.onPageReady();

            }

            return true; // Consume the event
        }
        if (position == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (scrollListener != null) {
                scrollListener.onReachTop();
            }
            return true;
        }
        return false; // Let other keys be handled normally
    }

    /**
     * Does nothing when no recent channels exist, so an existing recent row is left in place. An
     * empty list gets the row as its only item with a full refresh. An existing recent row is
     * replaced in place. Otherwise the row is inserted at min(2, size): with 1 row it goes at
     * index 1, the end; with 5 rows it goes at index 2.
     */
    public final void addRecentTag() {
        List recentChannels = PlayRecordRepository.getInstance(context).getHistoryChannels();
        if (recentChannels != null && !recentChannels.isEmpty()) {
            // Create a new TagLive for recent channels
            TagLive recentTag = new TagLive();
            recentTag.setTagId(-2); // Using -2 for recent category

            recentTag.setTagTitle(getString(R.string.recent));
            recentTag.setVideoList(recentChannels);

            // Replace the existing recent tag, or insert it as the third row
            if (tagItems.isEmpty()) {
                tagItems.add(recentTag);
                tagAdapter.notifyDataSetChanged();
            } else if (com.annimon.stream.Stream.of(tagItems).anyMatch(this::isRecentTag)) {
                for (int i = 0; i < tagItems.size(); i++) {
                    TagLive tag = tagItems.get(i);
                    if (getString(R.string.recent).equals(tag.getTagTitle()) && tag.getTagId() == -2) {
                        tagItems.set(i, recentTag);
                        tagAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                int insertIndex = Math.min(2, tagItems.size());
                tagItems.add(insertIndex, recentTag);
                tagAdapter.notifyItemInserted(insertIndex);
            }
        }
    }

    /**
     * Title and id must both match, so a server tag with the same title but a different id is not
     * treated as the recent row.
     */
    public final boolean isRecentTag(TagLive tag) {
        return getString(R.string.recent).equals(tag.getTagTitle()) && tag.getTagId() == -2;
    }

    /**
     * Add favorite tag as the second row, then the recent tag
     */
    public final void addFavoriteTag() {
        // Check for favorite channels
        List favoriteChannels = PlayRecordRepository.getInstance(context).getFavoriteChannels();
        if (favoriteChannels != null && !favoriteChannels.isEmpty()) {
            // Create a new TagLive for favorite channels
            TagLive favoriteTag = new TagLive();
            favoriteTag.setTagId(-1); // Using -1 for favorites category

            favoriteTag.setTagTitle(getString(R.string.favorite));
            favoriteTag.setVideoList(favoriteChannels);

            // Replace the existing favorite tag, or insert it as the second row
            if (tagItems.isEmpty()) {
                tagItems.add(favoriteTag);
                tagAdapter.notifyDataSetChanged();
            } else if (com.annimon.stream.Stream.of(tagItems).anyMatch(this::isFavoriteTag)) {
                for (int i = 0; i < tagItems.size(); i++) {
                    TagLive tag = tagItems.get(i);
                    if (getString(R.string.favorite).equals(tag.getTagTitle()) && tag.getTagId() == -1) {
                        tagItems.set(i, favoriteTag);
                        tagAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                tagItems.add(1, favoriteTag);
                tagAdapter.notifyItemInserted(1);
            }
            addRecentTag();
            return;
        }
        addRecentTag();
    }

    public final boolean isFavoriteTag(TagLive tag) {
        return getString(R.string.favorite).equals(tag.getTagTitle()) && tag.getTagId() == -1;
    }

}
