/*
 * Shows a six-column grid of videos filtered by one tag id and one network id, fetched thirty at a
 * time as the user scrolls toward the end. initData reads the cached networks, asks for the genre
 * tags and loads page 1; each arrival of tags redraws the header buttons and title. A choice
 * returned by the selector changes tagId or networkId and restarts at page 1. loadPage and
 * onPageLoaded share the page counter, the loading and reachedEnd flags and a request serial,
 * which together keep overlapping or outdated answers from mixing into the list.
 */
package com.syvenor.ui.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvenor.data.db.VideoJoin;
import com.syvenor.data.db.bean.VideoCategory;
import com.syvenor.data.db.entity.CmsTags;
import com.syvenor.library_view.tvrecyclerview.V7GridLayoutManager;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.VideoActionViewModel;

import java.util.ArrayList;
import java.util.List;

import app.adapters.VideoAdapter;

import databinding.ActivityVideoListBinding;

import xyz.abelardo.R;

/**
 * Videos of one tag (mode 2, from a genre tile) or one network (mode 3, from a network tile), paged
 * as the grid scrolls. The genre and network buttons open SelectTagActivity; its answer replaces
 * that filter and the list starts again from page 1. The list is not restricted to a source type
 * (type 0), and neither are the genres offered.
 */
public class VideoListActivity extends BaseActivity<VideoActionViewModel, ActivityVideoListBinding> {
    public static final int MODE_TAG = 2;
    public static final int MODE_NETWORK = 3;
    /**
     * Both the requested page size and the end test: an answer shorter than this marks the last
     * page.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Sets the grid width and the paging trigger, which fires once the last visible item is within
     * one row of the end.
     */
    private static final int COLUMNS = 6;

    private int mode;
    private int tagId;
    private int networkId;
    private String title;

    private final List<VideoJoin> videos = new ArrayList<>();
    private VideoAdapter adapter;
    /**
     * Number of the last page whose answer was applied; 0 before the first answer.
     */
    private int page = 0;
    /**
     * Set when a request goes out and cleared only by an accepted answer, so scrolling cannot
     * start a second page while one is pending.
     */
    private boolean loading;
    private boolean reachedEnd;
    /**
     * Raised by every new first-page load; an answer for an older filter is dropped.
     */
    private int requestSerial;

    /**
     * Genres from the tag request; a genre at tags[i] is entry i + 1 in the genre labels because
     * "All" comes first.
     */
    private final List<CmsTags> tags = new ArrayList<>();
    /**
     * Entry 0 is shown as the "all" label whatever its own value, so label positions match list
     * positions one to one.
     */
    private final List<VideoCategory.NetworkDTO> networks = new ArrayList<>();
    private ActivityResultLauncher<Intent> selectLauncher;

    /**
     * mode 2 lists tagId's videos, mode 3 networkId's; -1 stands for no filter. A null title shows
     * the chosen tag or network name.
     */
    public static void launch(Context context, int mode, int tagId, int networkId, String title) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("tagId", tagId);
        intent.putExtra("networkId", networkId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public Class<VideoActionViewModel> getViewModelClass() {
        return VideoActionViewModel.class;
    }

    @Override
    public ActivityVideoListBinding createViewBinding() {
        return ActivityVideoListBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initViews() {
        // Missing extras fall back to tag mode with neither filter set.
        mode = getIntent().getIntExtra("mode", MODE_TAG);
        tagId = getIntent().getIntExtra("tagId", -1);
        networkId = getIntent().getIntExtra("networkId", -1);
        title = getIntent().getStringExtra("title");
        // Activity result launchers have to be registered before the activity is started, so this
        // happens during view setup rather than on click.
        selectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFilterChosen);

        binding.recyclerView.setLayoutManager(new V7GridLayoutManager(this, COLUMNS));
        binding.recyclerView.setSpacingWithMargins(ScreenUtils2.dpToPx(16f), ScreenUtils2.dpToPx(16f));
        // Without an item animator, the full refreshes made by notifyDataSetChanged redraw without
        // animating.
        binding.recyclerView.setItemAnimator(null);
        adapter = new VideoAdapter(this, videos, ScreenUtils2.dpToPx(140f));
        binding.recyclerView.setAdapter(adapter);
        // The first draw happens before tags or networks are known, so the buttons may show the
        // prompt or the "all" label until data arrives.
        updateHeader();
    }

    @Override
    public void bindListeners() {
        binding.genreButton.setOnClickListener(v -> openSelector(false));
        binding.networkButton.setOnClickListener(v -> openSelector(true));
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Example: with 60 videos the next page is asked for once position 54 is visible;
                // loadNextPage ignores the repeated scroll events while a load runs or after the
                // end.
                if (layoutManager != null && layoutManager.findLastVisibleItemPosition() >= videos.size() - COLUMNS) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void initData() {
        vm.loadCategories(this);
        // The categories are read from the current value straight after the load call; when it is
        // null no networks are added and the network button stays hidden.
        VideoCategory category = (VideoCategory) vm.categoriesData.getValue();
        if (category != null && category.getNetwork() != null) {
            networks.addAll(category.getNetwork());
        }
        // Each answer replaces the whole tag list and redraws the header, since the genre index
        // and label depend on it.
        vm.requestTags(0);
        vm.tagResultsData.observe(this, data -> {
            tags.clear();
            if (data != null) {
                tags.addAll((List<CmsTags>) data);
            }
            updateHeader();
        });
        updateHeader();
        loadPage(1);
    }

    /**
     * Network labels follow the network tiles: the first entry is the "all" entry. Genre labels
     * start with "All" (no tag), then the genres.
     */
    private ArrayList<String> networkLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < networks.size(); i++) {
            // Index 0 is replaced by the "all" string; the others use their value.
            labels.add(i == 0 ? getString(R.string.All_Network) : networks.get(i).getValue());
        }
        return labels;
    }

    private ArrayList<String> genreLabels() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(R.string.all));
        for (CmsTags tag : tags) {
            labels.add(tag.getTitle());
        }
        return labels;
    }

    private int networkIndex() {
        for (int i = 0; i < networks.size(); i++) {
            if (networks.get(i).getId() == networkId) return i;
        }
        return -1;
    }

    private int genreIndex() {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getId() == tagId) return i + 1;
        }
        // A positive tagId not found among the loaded tags gives -1, so no label; 0 or -1 maps to
        // the "All" entry. Example: tagId 7 before the tags arrive gives -1 and the button shows
        // the select-genre prompt.
        return tagId > 0 ? -1 : 0;
    }

    private void updateHeader() {
        int genre = genreIndex();
        String genreLabel = genre >= 0 ? genreLabels().get(genre) : "";
        int network = networkIndex();
        // An unknown network falls back to the "all" label instead of an empty text.
        String networkLabel = network >= 0 ? networkLabels().get(network) : getString(R.string.All_Network);
        binding.genreButton.setText(genreLabel.isEmpty() ? getString(R.string.select_tag_genre) : genreLabel);
        binding.networkButton.setText(networkLabel);
        // With no networks loaded there is nothing to choose, so the button is hidden.
        binding.networkButton.setVisibility(networks.isEmpty() ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            binding.titleText.setText(title);
        } else {
            // Without a given title, the title follows the filter of the current mode.
            binding.titleText.setText(mode == MODE_NETWORK ? networkLabel : genreLabel);
        }
    }

    private void openSelector(boolean network) {
        ArrayList<String> labels = network ? networkLabels() : genreLabels();
        // The genre list is never empty because of "All"; this return only stops an empty network
        // list.
        if (labels.isEmpty()) return;
        int index = network ? networkIndex() : genreIndex();
        CommonUtils.openTagSelector(this, selectLauncher,
                network ? CommonUtils.requestCode1004 : CommonUtils.requestCode1003, labels, Math.max(index, 0));
    }

    private void onFilterChosen(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled selector or one without data leaves both filters unchanged.
        if (result.getResultCode() != RESULT_OK || data == null) return;
        int index = data.getIntExtra("selectIndex", -1);
        if (data.getBooleanExtra("isNetwork", false)) {
            if (index < 0 || index >= networks.size()) return;
            networkId = networks.get(index).getId();
        } else {
            // index may equal tags.size() because of the "All" entry at 0; index 0 clears the tag
            // filter and index k picks tags[k - 1].
            if (index < 0 || index > tags.size()) return;
            tagId = index == 0 ? -1 : tags.get(index - 1).getId();
        }
        updateHeader();
        // Any accepted choice restarts the list from its first page.
        loadPage(1);
    }

    private void loadNextPage() {
        if (!loading && !reachedEnd) {
            loadPage(page + 1);
        }
    }

    /**
     * loadVideoPage's arguments reach the request by position: catalogType is the source type (0,
     * none), area the tag ids, genre the network id; region, year, sort and audio filters stay
     * unset. Negative ids are not sent.
     */
    private void loadPage(int pageNo) {
        // Only a first-page load starts a new query; it also reopens paging that an earlier short
        // answer had closed.
        if (pageNo == 1) {
            requestSerial++;
            reachedEnd = false;
        }
        final int serial = requestSerial;
        loading = true;
        if (pageNo == 1) {
            // A first page blocks the screen with the shared loading dialog; later pages use the
            // adapter's own loading state so the grid stays in view.
            CommonUtils.showLoading(this);
        } else {
            adapter.setLoading(true);
        }
        vm.loadVideoPage(this, 0, tagId, null, null, null, null, networkId, null, pageNo, PAGE_SIZE);
        // The answer is handled with the serial and page number captured for this call.
        vm.cmsResultsData.observe(this, data -> onPageLoaded(serial, pageNo, (List<VideoJoin>) data));
    }

    private void onPageLoaded(int serial, int pageNo, List<VideoJoin> list) {
        // A stale answer returns before touching anything, leaving loading set for the newer
        // request.
        if (serial != requestSerial) return;
        loading = false;
        if (pageNo == 1) {
            CommonUtils.dismissLoading();
            // Clearing only on the first page makes a new filter replace the list while later
            // pages append.
            videos.clear();
        }
        adapter.setLoading(false);
        if (list != null) {
            videos.addAll(list);
        }
        page = pageNo;
        // Example: 30 items keep paging open; 12 items or a null answer end it.
        reachedEnd = list == null || list.size() < PAGE_SIZE;
        adapter.notifyDataSetChanged();
        if (pageNo == 1) {
            // After a new first page the grid returns to the top instead of keeping the old scroll
            // position.
            binding.recyclerView.scrollToPosition(0);
        }
        // The empty view is driven by the whole list, not by the last answer.
        binding.emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
