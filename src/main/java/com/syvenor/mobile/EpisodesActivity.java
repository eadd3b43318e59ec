/*
 * Shows a right-hand panel listing one season of a series' episodes, with an optional row of
 * 20-episode ranges and a season picker popup. start2 passes the episode list, season numbers,
 * series id and current index through the Intent and the selection callback through a static
 * field; initViews reads them back and setupViews builds the grids. refreshRangeView decides
 * whether ranges are shown and binds the slice holding the selected video, and bindEpisodes builds
 * a fresh EpisodeAdapter for whatever slice it receives. Choosing another season clears
 * episodeList, loads that season on a background thread and rebuilds the views; choosing an
 * episode sends its videoId to the callback and closes the panel.
 */
package com.syvenor.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.IntStream;
import com.annimon.stream.Stream;
import com.syvenor.data.db.bean.SeriesBean;
import com.syvenor.mobile.view.EdgeSpacingDecoration;
import com.syvenor.utils.AppContextHolder;
import com.syvenor.utils.CommonUtils;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.utils.ConcurrentMapLookup;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.view.base.BaseActivity;
import com.syvenor.viewmodel.BaseViewModel;

import callback.EpisodeSelectListener;
import databinding.EpisodesBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.EpisodeAdapter;
import app.ui.adapter.FontSizeListAdapter;
import app.ui.adapter.SelectableListAdapter;
import xyz.abelardo.R;

public class EpisodesActivity extends BaseActivity<BaseViewModel, EpisodesBinding> {

    /**
     * Episodes of the season on screen; ranges and slices are cut from it, and loading another
     * season clears and refills this same list.
     */
    public final List<SeriesBean> episodeList = new ArrayList<>();
    /**
     * Static so start2 can hand the callback over. A new start2 replaces it, and onDestroy clears
     * it unless the activity is being recreated for a configuration change.
     */
    public static EpisodeSelectListener selectionCallback;
    /**
     * Season on screen; set from the current episode in setupViews and from the popup in
     * onSeasonSelected.
     */
    public int season = 1;
    /**
     * videoId of the episode current when the panel opened; it drives the highlight and the
     * initial range.
     */
    public int selectedVideoId;
    public int seriesId;
    public List<SeriesBean> episodes;
    /**
     * Season numbers for the series; fewer than two hides the season bar and suppresses the popup.
     */
    public List<Integer> seasons;
    /**
     * Index into episodes of the current video; initViews and setupViews read
     * episodes.get(episodeIndex) directly, so it must be in range.
     */
    public int episodeIndex;

    private void onBackClick(View view) {
        finish();
    }

    public static void start2(Activity context, List<SeriesBean> list, ArrayList<Integer> seasonList, int seriesId, int videoIndex, EpisodeSelectListener listener) {
        Intent intent = new Intent(context, EpisodesActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("videoIndex", videoIndex);
        intent.putExtra("seriesId", seriesId);
        intent.putIntegerArrayListExtra("seasonList", seasonList);
        EpisodesActivity.selectionCallback = listener;
        context.startActivity(intent);
    }

    @Override
    public EpisodesBinding createViewBinding() {
        return EpisodesBinding.inflate(LayoutInflater.from(this));
    }

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        episodes = intent.getParcelableArrayListExtra("list");
        episodeIndex = intent.getIntExtra("videoIndex", 0);
        seriesId = intent.getIntExtra("seriesId", 0);
        selectedVideoId = episodes.get(episodeIndex).getVideoId();
        seasons = getIntent().getIntegerArrayListExtra("seasonList");
        setupViews();
        binding.ivBack.setOnClickListener(this::onBackClick);
    }

    @Override
    public void configureWindow() {
        super.configureWindow();
        CommonUtils.setupFullScreenWindow(this, null);
    }

    // 以右侧面板的形式显示
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
        params.gravity = Gravity.END;
        // Gravity END pins the window to the right edge at 960 dp wide and full height; this runs
        // in onAttachedToWindow because the decor view has window layout params to update only
        // once attached.
        params.width = ScreenUtils2.dp(960);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindowManager().updateViewLayout(decorView, params);
    }

    @Override
    public void onDestroy() {
        // A configuration change recreates the activity, which still needs the callback, so it is
        // kept then; otherwise the static field is cleared.
        if (!isChangingConfigurations()) selectionCallback = null;
        super.onDestroy();
    }

    public final void setupViews() {
        if (episodes == null) return;
        if (seasons == null || seasons.isEmpty() || seasons.size() == 1) binding.layoutSeasons.setVisibility(View.GONE);
        // Five columns with vertical scrolling turned off, so a 20-episode slice is laid out as at
        // most four rows of five.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5) {

            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };
        GridSpacingDecoration decoration = new GridSpacingDecoration(5, 30, false);
        binding.rvEpisodes.addItemDecoration(decoration);
        binding.rvEpisodes.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManagerH = new LinearLayoutManager(this);
        layoutManagerH.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvRanges.setLayoutManager(layoutManagerH);
        // When the locale string contains "ar", the 30 moves from the fourth spacing argument to
        // the third, so range items are spaced on the other side for right-to-left text.
        EdgeSpacingDecoration itemDecoration = new EdgeSpacingDecoration(
                0,
                0,
                AppContextHolder.getInstance().getLocale().contains("ar") ? 30 : 0,
                AppContextHolder.getInstance().getLocale().contains("ar") ? 0 : 30
        );
        binding.rvRanges.addItemDecoration(itemDecoration);
        // The season shown comes from the current episode, not from the seasons list.
        season = episodes.get(episodeIndex).getSeason_number();
        episodeList.addAll(episodes);
        binding.tvSeason.setText(ConcurrentMapLookup.getValueByKey("season") + " " + season);
        refreshRangeView();
        binding.btnSeason.setOnClickListener(this::onSeasonButtonClick);
    }

    public final void onSeasonButtonClick(View view) {
        buildSeasonPopup();
    }

    public final boolean isSelectedEpisode(List<SeriesBean> finalList, int i) {
        // Matches by videoId rather than position, so the highlight stays correct inside a range
        // slice.
        return finalList.get(i).getVideoId() == selectedVideoId;
    }

    public final void onEpisodeClick(List<SeriesBean> finalList, View view, int position) {
        selectionCallback.onEpisodeSelected(finalList.get(position).getVideoId());
        finish();
    }

    public final void onRangeClick(SelectableListAdapter rangeAdapter, View view, int position) {
        rangeAdapter.setSelectedPosition(position);
        // Example: range 2 of a 45-episode season shows indices 40 to 44, because the end is
        // capped at the list size.
        bindEpisodes(episodeList.subList(position * 20, Math.min(episodeList.size(), (position + 1) * 20)));
    }

    public final void scrollToRange(int selectedIndex) {
        // Turns an episode index into its range index: index 47 lies in range 2.
        binding.rvRanges.scrollToPosition(selectedIndex / 20);
    }

    public final boolean isCurrentSeason(Integer e) {
        // The Integer is unboxed before comparing with the int season, so values are compared
        // rather than references.
        return e == season;
    }

    public final void bindEpisodes(List<SeriesBean> finalList) {
        // Passed empty here, so the adapter always receives no downloaded episodes.
        List<Integer> downloadedEpisode = new ArrayList<>();
        // Position of the selected video within this slice, or -1 when it lies in another range or
        // another season.
        int selectedIndex = IntStream.range(0, finalList.size()).filter(i -> isSelectedEpisode(finalList, i)).findFirst().orElse(-1);
        EpisodeAdapter adapter = new EpisodeAdapter(finalList, selectedIndex, season, downloadedEpisode, this);
        binding.rvEpisodes.setAdapter(adapter);
        adapter.setClickListener((view, position) -> onEpisodeClick(finalList, view, position));
    }

    public final void onPopupDismiss() {
        ScreenUtils2.setBackgroundAlpha(this, 1F);
    }

    public final void refreshRangeView() {
        List<SeriesBean> finalList;
        // More than 20 episodes are split into ranges of 20. Example: 45 episodes with the
        // selected video at index 25 give three labels, range 1 is selected and indices 20 to 39
        // are shown.
        if (episodeList.size() > 20) {
            binding.rvRanges.setVisibility(View.VISIBLE);
            List<String> ranges = buildRangeLabels(episodeList);
            List<Integer> videoIds = Stream.of(episodeList).map(SeriesBean::getVideoId).toList();
            // If the selected video is not in this season, indexOf gives -1 and -1 / 20 is 0 in
            // Java, so the first range is shown.
            int selectedIndex = videoIds.indexOf(selectedVideoId);
            int selectedRange = selectedIndex / 20;
            SelectableListAdapter rangeAdapter = new SelectableListAdapter(ranges, selectedRange, this);
            binding.rvRanges.setAdapter(rangeAdapter);
            rangeAdapter.setClickListener((view, position) -> onRangeClick(rangeAdapter, view, position));
            // Posted so the scroll runs after the range list has been laid out with its new
            // adapter.
            binding.rvRanges.post(() -> scrollToRange(selectedIndex));
            finalList = episodeList.subList(selectedRange * 20, Math.min(episodeList.size(), (selectedRange + 1) * 20));
        } else {
            binding.rvRanges.setVisibility(View.GONE);
            finalList = episodeList;
        }
        bindEpisodes(finalList);
    }

    public final void onEpisodesLoaded() {
        refreshRangeView();
        CommonUtils.dismissLoading();
        binding.tvSeason.setText(ConcurrentMapLookup.getValueByKey("season") + " " + season);
    }

    public final void refreshEpisodes() {
        // Binds the whole list with no range slicing; used to redraw while episodeList is being
        // replaced.
        bindEpisodes(episodeList);
    }

    /**
     * Runs on the worker thread started by onSeasonSelected, so changes to the field list and the
     * views are posted with runOnUiThread. The local episodeList shadows the field, which is why
     * appending uses this.
     */
    public final void loadSeasonEpisodes(PopupWindow popupWindow) {
        // Clears and binds the now-empty list so the old season's episodes disappear while loading.
        runOnUiThread(() -> {
            episodeList.clear();
            refreshEpisodes();
        });
        // Runs on the worker thread; the result is appended and the views rebuilt only when it
        // holds episodes.
        List<SeriesBean> episodeList = CommonUtils.loadSeriesWithProgress(seriesId, null, season);
        if (episodeList != null && !episodeList.isEmpty()) {
            runOnUiThread(() -> {
                this.episodeList.addAll(episodeList);
                onEpisodesLoaded();
            });
        } else {
            // On a null or empty result only the popup and the loading indicator are dismissed,
            // and the list cleared above stays empty.
            runOnUiThread(() -> {
                popupWindow.dismiss();
                CommonUtils.dismissLoading();
            });
        }
    }

    public final void onSeasonSelected(PopupWindow popupWindow, View view, int position) {
        // Picking the season already shown just closes the popup without reloading.
        if (season == seasons.get(position)) {
            popupWindow.dismiss();
            return;
        }
        season = seasons.get(position);
        popupWindow.dismiss();
        CommonUtils.showLoading(this);
        // The season load runs on a new thread; loadSeasonEpisodes posts each UI change back to
        // the main thread.
        new Thread(() -> loadSeasonEpisodes(popupWindow)).start();
    }

    public final void showSeasonPopup(View contentView, FontSizeListAdapter seasonAdapter) {
        int width = binding.btnSeason.getWidth();
        // The popup is 120 dp wider than the season button and 960 dp tall, and it drops below the
        // button shifted 50 pixels left.
        PopupWindow popupWindow = new PopupWindow(contentView, width + ScreenUtils2.dp(120), ScreenUtils2.dp(960));
        RecyclerView rvPopup = contentView.findViewById(R.id.rv_popup);
        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.black, null));
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAsDropDown(binding.btnSeason, -50, 0);
        // Dismissing sets the window background alpha back to 1.
        popupWindow.setOnDismissListener(this::onPopupDismiss);
        rvPopup.setLayoutManager(new LinearLayoutManager(this));
        rvPopup.setAdapter(seasonAdapter);
        int selectedIndex = seasons.indexOf(season);
        if (selectedIndex != -1) {
            rvPopup.scrollToPosition(selectedIndex);
        }
        seasonAdapter.setClickListener((view, position) -> onSeasonSelected(popupWindow, view, position));
    }

    public static String seasonLabel(Integer seasonNumber) {
        return ConcurrentMapLookup.getValueByKey("season") + " " + seasonNumber;
    }

    // 生成区间文本
    public final List<String> buildRangeLabels(List<SeriesBean> list) {
        int total = list.size();
        List<String> ranges = new ArrayList<>();
        if (total == 0) return ranges;

        final int perPage = 20;
        // Ceiling division: 45 episodes give (45 + 19) / 20 = 3 pages.
        int pageCount = (total + perPage - 1) / perPage;
        for (int i = 0; i < pageCount; i++) {
            int s = i * perPage;
            // Labels use the episode numbers stored at each slice's first and last index, with the
            // end capped at the last element; a one-item slice, such as index 40 of 41 episodes,
            // gets a single number.
            int e = Math.min(s + perPage - 1, total - 1);
            int sn = list.get(s).getEpisode_number();
            int en = list.get(e).getEpisode_number();
            String range;
            if (s == e) {
                range = String.valueOf(sn);
            } else {
                range = sn + "-" + en;
            }
            ranges.add(range);
        }
        return ranges;
    }

    public final void buildSeasonPopup() {
        // With fewer than two seasons there is nothing to pick, so no popup is built.
        if (seasons == null || seasons.isEmpty() || seasons.size() == 1) return;
        List<String> data = Stream.of(seasons).map(EpisodesActivity::seasonLabel).toList();
        // Index of the current season in the list, or -1 when it is absent, since indexOf(null)
        // finds nothing in a list without nulls.
        int selected = seasons.indexOf(Stream.of(seasons).filter(this::isCurrentSeason).findFirst().orElse(null));
        FontSizeListAdapter seasonAdapter = new FontSizeListAdapter(data, selected, this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popup_season, null);
        // Posted so btnSeason has been measured and getWidth returns its real width when the popup
        // is sized.
        binding.btnSeason.post(() -> showSeasonPopup(contentView, seasonAdapter));
    }

}
