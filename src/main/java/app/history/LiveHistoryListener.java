/*
 * Handles clicks, focus, menu presses and D-pad keys for the cards of one live history section,
 * built by bindLiveSection with that section's list, adapter, title and row. A click in edit mode,
 * or a removal confirmed through LiveRemoveAction, deletes the item from storage and from the
 * shared list, and hides the section once it is empty. Key handling moves focus between the today
 * row, the earlier grid and the surrounding page.
 */
package app.history;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.record.entity.LiveHistory;
import com.syvenor.utils.CommonUtils;
import com.syvenor.view.DialogHelper;

import java.util.List;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

import app.adapters.LiveHistoryAdapter;

/**
 * Live history card listener: removal in edit mode, remove confirmation from the menu,
 * focus scrolling and D-pad key handling.
 */
public class LiveHistoryListener implements OnItemClickListener {
    public final HistoryFragment owner;
    /**
     * True for the horizontal today row and false for the five-column earlier grid; this selects
     * which key rules apply.
     */
    public final boolean sameDay;
    public final TvRecyclerView recyclerView;
    /**
     * The section list from bindLiveSection; removals change it in place and then notify the
     * adapter by position.
     */
    public final List items;
    public final LiveHistoryAdapter adapter;
    public final TextView title;

    public LiveHistoryListener(HistoryFragment fragment, boolean today,
            TvRecyclerView rv, List list,
            LiveHistoryAdapter adapter, TextView label) {
        this.owner = fragment;
        this.sameDay = today;
        this.recyclerView = rv;
        this.items = list;
        this.adapter = adapter;
        this.title = label;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Default click handling runs first, whether or not edit mode is on.
        ItemClickDefaults.onItemClick(this, view, pos);
        if (owner.editMode) {
            PlayRecordRepository.getInstance(owner.requireActivity()).removeHistoryAsync(((LiveHistory) items.get(pos)).getId());
            // After notifyItemRemoved, the range update rebinds the cards that shifted left. With
            // 6 items and pos 2, the list drops to 5 and positions 2 to 4 are refreshed; removing
            // pos 5 leaves size 5, equal to pos, so nothing is refreshed.
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            if (pos != items.size()) {
                adapter.notifyItemRangeChanged(pos, items.size() - pos);
            }
            if (items.isEmpty()) {
                title.setVisibility(android.view.View.GONE);
                recyclerView.setVisibility(android.view.View.GONE);
                // Once its section is gone, the page is told it reached the top, and the empty
                // view appears only when both rows are hidden.
                if (owner.scrollListener != null) {
                    owner.scrollListener.onReachTop();
                }
                if (owner.binding.todayList.getVisibility() == android.view.View.GONE
                        && owner.binding.earlierList.getVisibility() == android.view.View.GONE) {
                    owner.binding.emptyView.setVisibility(android.view.View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemFocus(View view, int pos) {
        // The earlier grid refuses vertical scrolling, so the focused card is brought into view by
        // scrolling the outer scroll view.
        CommonUtils.postScrollToView(owner.binding.scrollView, view);
    }

    @Override
    public void onItemMenuClick(View view, int pos) {
        // The item and position are captured now; the removal runs later, and only if the dialog
        // is confirmed.
        LiveHistory item = (LiveHistory) items.get(pos);
        DialogHelper.showConfirmDialog(
                owner.requireActivity(),
                owner.getString(R.string.remove_recent),
                new LiveRemoveAction(this, item, items, pos, adapter, title, recyclerView));
    }

    /**
     * Returns true when the key is consumed here; otherwise the default key handling decides.
     */
    @Override
    public boolean onItemKey(View view, int keyCode, KeyEvent event, int pos) {
        // UP on the first row (or on the earlier row when the today row is hidden) hands focus upwards.
        if ((sameDay || (owner.binding.todayList.getVisibility() == android.view.View.GONE && pos < 5))
                && keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Without a scroll listener, UP is not consumed and falls through to the later checks.
            // In the grid with the today row hidden, pos 3 (below 5) hands focus up, while pos 7
            // does not.
            if (owner.scrollListener != null) {
                owner.scrollListener.onReachTop();
                recyclerView.scrollToPosition(0);
                return true;
            }
        }
        // At the start of a row the key is reported to the focus listener.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Reporting the previous key does not consume it. In the grid, the first column is
            // every position divisible by 5, such as 0, 5 and 10.
            if (sameDay) {
                if (pos == 0 && owner.focusListener != null) {
                    owner.focusListener.onPageReady();
                }
            } else if (pos % 5 == 0 && owner.focusListener != null) {
                owner.focusListener.onPageReady();
            }
        }
        // From the "today" row, DOWN moves focus to the earlier row.
        if (sameDay && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN
                && owner.binding.earlierList.getVisibility() == android.view.View.VISIBLE) {
            View firstChild = owner.binding.earlierList.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
            // DOWN is consumed even when the earlier grid has no laid-out child to focus.
            return true;
        }
        return ItemClickDefaults.onItemKey(this, view, keyCode, event, pos);
    }

    /** Remove one live history item; once both rows are gone, show the empty view. */
    public final void removeLiveItemAt(LiveHistory item, List list, int pos,
            LiveHistoryAdapter ad, TextView label, TvRecyclerView rv) {
        // Same steps as the edit-mode branch of onItemClick, applied to the values captured when
        // the menu was opened.
        PlayRecordRepository.getInstance(owner.requireActivity()).removeHistoryAsync(item.getId());
        list.remove(pos);
        ad.notifyItemRemoved(pos);
        if (pos != list.size()) {
            ad.notifyItemRangeChanged(pos, list.size() - pos);
        }
        if (list.isEmpty()) {
            label.setVisibility(android.view.View.GONE);
            rv.setVisibility(android.view.View.GONE);
            if (owner.scrollListener != null) {
                owner.scrollListener.onReachTop();
            }
            if (owner.binding.todayList.getVisibility() == android.view.View.GONE
                    && owner.binding.earlierList.getVisibility() == android.view.View.GONE) {
                owner.binding.emptyView.setVisibility(android.view.View.VISIBLE);
            }
        }
    }
}
