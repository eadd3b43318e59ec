/*
 * Shows one kind of watch history, chosen by the "type" argument: live items come from the view
 * model's favorites data, and movie and series records come from its history data. Each load
 * observes its data only until the first emission. The list is then split by whether each item's
 * update date falls on the current day. The split feeds a horizontal "today" row and a five-column
 * "earlier" grid. The card listeners built for each section read this fragment's binding, editMode
 * and page listeners, and delete items from the same section list they were given.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.library_view.tvrecyclerview.V7GridLayoutManager;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.AnalyticsReporter;
import com.syvenor.utils.DeviceInfo;
import com.syvenor.utils.ScreenUtils2;
import com.syvenor.view.GridSpacingDecoration;
import com.syvenor.view.HorizontalSpacingDecoration;
import com.syvenor.viewmodel.UserListViewModel;

import app.adapters.LiveHistoryAdapter;
import app.adapters.RecordAdapter;

import databinding.FragmentHistoryBinding;
import base.BaseFragment;

import stream.StreamQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * HistoryFragment - Shows the live, movie or series watch history, split into
 * a "today" section and an "earlier" section.
 */
public class HistoryFragment extends BaseFragment<UserListViewModel, FragmentHistoryBinding> {

    /**
     * View to focus on the next restoreDefaultFocus call; it is used once and reset to null there,
     * so later calls fall back to the first visible row.
     */
    public View pendingFocus;

    /**
     * Read by the card listeners: while true, clicking a card deletes it from storage and from its
     * row, after the default click handling.
     */
    public boolean editMode = false;
    /**
     * Replaced by the "type" argument in loadData, and keeps this default when no argument is
     * given.
     */
    public String historyType = "history_live";

    @Override
    public Class getViewModelClass() {
        return UserListViewModel.class;
    }

    @Override
    public void loadData() {
        // Without a "type" argument nothing is logged or loaded; an unrecognized type is logged
        // but loads nothing, since the switch has no default branch.
        Bundle args = getArguments();
        String h = args != null ? args.getString("type") : null;
        if (h != null) {
            AnalyticsReporter.logScreenView("History" + h + "Page");
            historyType = h;
            switch (h) {
                case "history_live":
                    observeLiveHistory();
                    break;
                case "history_movie":
                case "history_series":
                    observeRecords(h);
                    break;
            }
        }
    }

    @Override
    public FragmentHistoryBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentHistoryBinding.inflate(inflater, container, false);
    }

    /**
     * Focus goes to pendingFocus if set, otherwise to the first child of the today row, otherwise
     * to the first child of the earlier grid; a visible row with no laid-out children gets no
     * focus.
     */
    @Override
    public void restoreDefaultFocus() {
        if (pendingFocus != null) {
            pendingFocus.requestFocus();
        } else if (binding.todayList.getVisibility() == android.view.View.VISIBLE) {
            View firstChild = binding.todayList.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        } else if (binding.earlierList.getVisibility() == android.view.View.VISIBLE) {
            View firstChild = binding.earlierList.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        }
        pendingFocus = null;
    }

    /**
     * Loads the recent live items and observes the result once.
     */
    public final void observeLiveHistory() {
        // The load starts before observing, and onLiveHistoryChanged removes the observer on its
        // first call, so each call here handles a single emission.
        viewModel.loadFavorites(requireContext());
        viewModel.favoritesData.observe(this, list -> onLiveHistoryChanged(list));
    }

    /**
     * Receives the list of recent live items.
     * Splits into "today" vs "other days" sections and binds each.
     */
    public final void onLiveHistoryChanged(java.util.List streams) {
        // Detaching first means later emissions do not rebuild the sections that the listeners are
        // editing in place.
        viewModel.favoritesData.removeObservers(this);
        if (streams == null || streams.isEmpty()) {
            binding.emptyView.setVisibility(android.view.View.VISIBLE);
            return;
        }
        // Both sections receive the whole list, and each keeps only the items on its side of the
        // same-day test.
        bindLiveSection(streams, true,  binding.todayTitle, binding.todayList);
        bindLiveSection(streams, false, binding.earlierTitle, binding.earlierList);
    }

    /**
     * Binds one section (today / past days) of the recent live grid.
     */
    public final void bindLiveSection(java.util.List streams, boolean forToday,
            TextView sectionTitle, TvRecyclerView recycler) {
        java.util.List section = StreamQuery.of(streams)
                .filter(item -> {
                    // The update date is parsed with this pattern; an item is kept when its
                    // same-day result equals forToday, so true keeps today's items and false keeps
                    // the rest.
                    return forToday == DeviceInfo.isSameDay(DeviceInfo.parseDateToMillis(
                            ((LiveHistory) item).getUpdateDate(), "yyyy-MM-dd HH:mm:ss.SSS"));
                })
                .toList();

        // An empty section hides both its title and its list; the removal paths later test these
        // list visibilities to decide whether to show the empty view.
        if (section.isEmpty()) {
            sectionTitle.setVisibility(android.view.View.GONE);
            recycler.setVisibility(android.view.View.GONE);
            return;
        }

        sectionTitle.setVisibility(android.view.View.VISIBLE);
        recycler.setVisibility(android.view.View.VISIBLE);
        recycler.setSelectedItemAtCentered(true);

        // No layout manager is set for the today row here; it only gets 10 dp spacing between
        // items, while the earlier section gets a new five-column vertical grid.
        if (forToday) {
            // "Today" row: item spacing only
            recycler.addItemDecoration(new HorizontalSpacingDecoration(
                    ScreenUtils2.dpToPx(10.0f),
                    ScreenUtils2.dpToPx(0.0f),
                    ScreenUtils2.dpToPx(0.0f)));
        } else {
            // "Other days": vertical grid
            V7GridLayoutManager v7GridLayoutManager = new V7GridLayoutManager(
                    requireActivity(), 5) {
                // The grid never scrolls itself. onItemFocus scrolls the enclosing scrollView
                // instead.
                public boolean canScrollVertically() { return false; }
            };
            v7GridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(v7GridLayoutManager);
            // This column count of 5 matches the pos < 5 and pos % 5 key checks in the card
            // listeners, which treat positions 0 to 4 as the top row and 0, 5, 10 as first-column
            // cells.
            recycler.addItemDecoration(new GridSpacingDecoration(5, ScreenUtils2.dpToPx(10.0f), false));
        }

        LiveHistoryAdapter adapter = new LiveHistoryAdapter(section, requireActivity());
        recycler.setAdapter(adapter);
        // The listener gets the same section list and adapter, so edit-mode and menu removals
        // shrink this list in place.
        adapter.setOnItemClickListener(new LiveHistoryListener(this, forToday, recycler, section, adapter, sectionTitle));
    }

    // ---- Records history ----

    /**
     * Loads the movie / series records and observes the result once.
     */
    public final void observeRecords(String type) {
        // As with live history, only the first emission is handled, because onRecordHistoryChanged
        // detaches the observer.
        viewModel.loadHistory(requireContext());
        viewModel.historyData.observe(this, list -> onRecordHistoryChanged(type, list));
    }

    /**
     * Receives the recent records, filters by type (series vs movie), and
     * binds two row sections via {@link #bindRecordSection}.
     */
    public final void onRecordHistoryChanged(String type, java.util.List records) {
        viewModel.historyData.removeObservers(this);
        if (records == null || records.isEmpty()) {
            binding.emptyView.setVisibility(android.view.View.VISIBLE);
            return;
        }
        List filtered = new ArrayList();
        // Series keeps records with a positive seriesId, and movies keeps records whose seriesId
        // is null or 0. For example, seriesId 7 goes to series, null or 0 goes to movies, and -1
        // goes to neither.
        for (Object item : records) {
            if ((type.equals("history_series") && ((RecordEntity) item).getSeriesId() != null
                    && ((RecordEntity) item).getSeriesId().intValue() > 0)
                    || (type.equals("history_movie")
                            && (((RecordEntity) item).getSeriesId() == null
                                    || ((RecordEntity) item).getSeriesId().intValue() == 0))) {
                filtered.add(item);
            }
        }
        // Records exist but none are of this type, so only the empty view is shown and the rows
        // are left as they are.
        if (filtered.isEmpty()) {
            binding.emptyView.setVisibility(android.view.View.VISIBLE);
            return;
        }
        binding.emptyView.setVisibility(android.view.View.GONE);
        bindRecordSection(filtered, true,  binding.todayTitle, binding.todayList);
        bindRecordSection(filtered, false, binding.earlierTitle, binding.earlierList);
    }

    /**
     * Binds one section (today / past days) of the movie / series history grid.
     */
    public final void bindRecordSection(List records, boolean today,
            TextView sectionTitle, TvRecyclerView recycler) {
        List section = StreamQuery.of(records)
                .filter(r -> {
                    // This is the same same-day split as in bindLiveSection, applied to each
                    // record's update date.
                    return today == DeviceInfo.isSameDay(DeviceInfo.parseDateToMillis(
                            ((RecordEntity) r).getUpdateDate(), "yyyy-MM-dd HH:mm:ss.SSS"));
                })
                .toList();

        if (section.isEmpty()) {
            sectionTitle.setVisibility(android.view.View.GONE);
            recycler.setVisibility(android.view.View.GONE);
            return;
        }

        sectionTitle.setVisibility(android.view.View.VISIBLE);
        recycler.setVisibility(android.view.View.VISIBLE);
        recycler.setSelectedItemAtCentered(true);

        // Row setup matches bindLiveSection: spacing only for today, and a five-column grid that
        // cannot scroll itself for earlier days. For that grid, the listener scrolls the outer
        // scroll view on focus.
        if (today) {
            recycler.addItemDecoration(new HorizontalSpacingDecoration(
                    ScreenUtils2.dpToPx(10.0f),
                    ScreenUtils2.dpToPx(0.0f),
                    ScreenUtils2.dpToPx(0.0f)));
        } else {
            V7GridLayoutManager v7GridLayoutManager = new V7GridLayoutManager(
                    requireActivity(), 5) {
                public boolean canScrollVertically() { return false; }
            };
            v7GridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(v7GridLayoutManager);
            recycler.addItemDecoration(new GridSpacingDecoration(5, ScreenUtils2.dpToPx(10.0f), false));
        }

        RecordAdapter adapter = new RecordAdapter(section, requireActivity());
        recycler.setAdapter(adapter);
        // The listener shares this section list and adapter, and removes records from them
        // directly.
        adapter.setOnItemClickListener(new RecordHistoryListener(this, today, recycler, section, adapter, sectionTitle));
    }
}
