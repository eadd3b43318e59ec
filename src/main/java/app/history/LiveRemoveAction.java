/*
 * Holds the item, list, position, adapter, title and row captured when a live card's remove menu
 * was opened. On confirm it hands them to the listener's removeLiveItemAt; cancel goes to the
 * default ActionHelper handling.
 */
package app.history;

import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.record.entity.LiveHistory;

import java.util.List;

import listener.ActionCallback;
import listener.ActionHelper;

import app.adapters.LiveHistoryAdapter;

/** Confirm-action callbacks for {@link LiveHistoryListener#onItemMenuClick}. */
public final class LiveRemoveAction implements ActionCallback {

    public final LiveHistoryListener item;
    public final LiveHistory history;
    public final List items;
    /**
     * This is the index into items at the moment the dialog opened, and the removal uses it
     * unchanged.
     */
    public final int position;
    public final LiveHistoryAdapter adapter;
    public final TextView titleView;
    public final TvRecyclerView recyclerView;

    public LiveRemoveAction(LiveHistoryListener fragment, LiveHistory liveItem,
            List liveList, int index,
            LiveHistoryAdapter liveAdapter, TextView label, TvRecyclerView recycler) {
        this.item = fragment;
        this.history = liveItem;
        this.items = liveList;
        this.position = index;
        this.adapter = liveAdapter;
        this.titleView = label;
        this.recyclerView = recycler;
    }

    @Override
    public void onCancel() {
        ActionHelper.onCancel(this);
    }

    @Override
    public final void onConfirm() {
        item.removeLiveItemAt(
                history, items, position, adapter, titleView, recyclerView);
    }
}
