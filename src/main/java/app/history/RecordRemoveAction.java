/*
 * Holds what removing one history row needs until the user confirms, then hands all of it back to
 * RecordHistoryListener.removeRecordItemAt in one call.
 */
package app.history;

import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;
import com.syvenor.record.entity.RecordEntity;

import java.util.List;

import listener.ActionCallback;

import app.adapters.RecordAdapter;

/** Confirm-action callback for {@link RecordHistoryListener#onItemMenuClick}. */
public final class RecordRemoveAction implements ActionCallback {

    /**
     * The listener whose removeRecordItemAt does the removal on confirm.
     */
    public final RecordHistoryListener item;
    public final RecordEntity record;
    public final List items;
    /**
     * Index of the record in items, fixed when this callback is built; onConfirm passes it
     * unchanged.
     */
    public final int position;
    public final RecordAdapter adapter;
    public final TextView titleView;
    public final TvRecyclerView recyclerView;

    /**
     * Only stores its arguments; nothing is removed until onConfirm runs.
     */
    public RecordRemoveAction(RecordHistoryListener listener, RecordEntity record,
            List list, int index,
            RecordAdapter recordAdapter, TextView label, TvRecyclerView recycler) {
        this.item = listener;
        this.record = record;
        this.items = list;
        this.position = index;
        this.adapter = recordAdapter;
        this.titleView = label;
        this.recyclerView = recycler;
    }

    @Override
    public void onConfirm() {
        // Removes the captured index and the stored record through the listener's removeRecordItemAt.
        item.removeRecordItemAt(record, items, position, adapter, titleView, recyclerView);
    }
}
