/*
 * Handles clicks, focus, menu presses and D-pad keys for the cards of one movie or series section,
 * built by bindRecordSection. A record is deleted either on click in edit mode or through a
 * RecordRemoveAction confirm dialog. Both paths remove it from storage by id, shrink the shared
 * section list and hide the section once it is empty. The key rules mirror the live history
 * listener: focus passes up to the page, to the focus listener at a row start, or down from today
 * to the grid.
 */
package app.history;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.record.entity.RecordEntity;
import com.syvenor.utils.CommonUtils;
import com.syvenor.view.DialogHelper;

import java.util.List;

import listener.ItemClickDefaults;
import listener.OnItemClickListener;

import app.playrecord.PlayRecordRepository;

import xyz.abelardo.R;

import app.adapters.RecordAdapter;

/**
 * Listener for movie / series history cards: removal in edit mode, remove
 * confirmation from the menu, focus scrolling and D-pad key handling.
 */
public class RecordHistoryListener implements OnItemClickListener {

    public final HistoryFragment owner;
    /**
     * The today row when true, and the five-column earlier grid when false.
     */
    public final boolean sameDay;
    public final TvRecyclerView recyclerView;
    public final List items;
    public final RecordAdapter adapter;
    public final TextView title;

    public RecordHistoryListener(HistoryFragment fragment, boolean today,
            TvRecyclerView rv, List list,
            RecordAdapter recordAdapter, TextView label) {
        this.owner = fragment;
        this.sameDay = today;
        this.recyclerView = rv;
        this.items = list;
        this.adapter = recordAdapter;
        this.title = label;
    }

    @Override
    public void onItemClick(View view, int pos) {
        ItemClickDefaults.onItemClick(this, view, pos);
        if (owner.editMode) {
            // Storage removal is requested before the list changes, while items.get(pos) still
            // returns the clicked record.
            PlayRecordRepository.getInstance(owner.requireActivity()).removeRecordAsync(((RecordEntity) items.get(pos)).getId());
            items.remove(pos);
            adapter.notifyItemRemoved(pos);
            // Cards after pos shift left by one and are rebound; when the last card is removed,
            // pos equals the new size and nothing follows it.
            if (pos != items.size()) {
                adapter.notifyItemRangeChanged(pos, items.size() - pos);
            }
            if (items.isEmpty()) {
                title.setVisibility(android.view.View.GONE);
                recyclerView.setVisibility(android.view.View.GONE);
                if (owner.scrollListener != null) {
                    owner.scrollListener.onReachTop();
                }
                // Checks the fragment's two rows, one of which this section may have just hidden,
                // so the empty view appears only after both sections have lost their last card.
                if (owner.binding.todayList.getVisibility() == android.view.View.GONE
                        && owner.binding.earlierList.getVisibility() == android.view.View.GONE) {
                    owner.binding.emptyView.setVisibility(android.view.View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemFocus(View view, int pos) {
        // Focus changes scroll the outer scroll view, because the grid's layout manager refuses
        // vertical scrolling.
        CommonUtils.postScrollToView(owner.binding.scrollView, view);
    }

    @Override
    public void onItemMenuClick(View view, int pos) {
        // The dialog action keeps this record and pos, and calls removeRecordItemAt only on
        // confirm.
        RecordEntity item = (RecordEntity) items.get(pos);
        DialogHelper.showConfirmDialog(
                owner.requireActivity(),
                owner.getString(R.string.remove_recent),
                new RecordRemoveAction(
                        this, item, items, pos, adapter, title, recyclerView));
    }

    @Override
    public boolean onItemKey(View view, int keyCode, KeyEvent event, int pos) {
        // UP leaves from the today row, or from the first five grid positions when the today row
        // is hidden. It is consumed only if a scroll listener is set, and that listener is told
        // the page reached the top.
        if ((sameDay || (owner.binding.todayList.getVisibility() == android.view.View.GONE && pos < 5))
                && keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (owner.scrollListener != null) {
                owner.scrollListener.onReachTop();
                recyclerView.scrollToPosition(0);
                return true;
            }
        }
        // The previous key at a row start notifies the focus listener but still runs the checks
        // below. That means pos 0 in the today row, or pos 0, 5, 10 in the grid.
        if (CommonUtils.isPreviousKey(keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sameDay) {
                if (pos == 0 && owner.focusListener != null) {
                    owner.focusListener.onPageReady();
                }
            } else if (pos % 5 == 0 && owner.focusListener != null) {
                owner.focusListener.onPageReady();
            }
        }
        // DOWN from any today card jumps to the first child of the earlier grid when that grid is
        // visible.
        if (sameDay && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN
                && owner.binding.earlierList.getVisibility() == android.view.View.VISIBLE) {
            View firstChild = owner.binding.earlierList.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
            return true;
        }
        // Any key not consumed above goes to the default handling.
        return ItemClickDefaults.onItemKey(this, view, keyCode, event, pos);
    }

    /** Remove one record item and show the empty view once both rows are gone. */
    public final void removeRecordItemAt(RecordEntity item, List list, int pos,
            RecordAdapter ad, TextView label, TvRecyclerView rv) {
        // Same removal and empty-section handling as the edit-mode click, applied to the record
        // captured by the menu.
        PlayRecordRepository.getInstance(owner.requireActivity()).removeRecordAsync(item.getId());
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
