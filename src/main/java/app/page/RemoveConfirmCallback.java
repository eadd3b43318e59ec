/*
 * Carries the record and the adapter position captured at long-press time to the remove dialog.
 * Confirming forwards both to RecentRecordListener.confirmRemove, and cancelling falls back to
 * ActionHelper's default handling.
 */
package app.page;

import com.syvenor.bean.MainRecordBean;

import listener.ActionHelper;
import listener.ActionCallback;

public final class RemoveConfirmCallback implements ActionCallback {
    public final RecentRecordListener listener;
    public final MainRecordBean record;
    public final int position;

    public RemoveConfirmCallback(RecentRecordListener recentRecordListener, MainRecordBean mainRecordBean, int i) {
        this.listener = recentRecordListener;
        this.record = mainRecordBean;
        this.position = i;
    }

    @Override
    public void onCancel() {
        ActionHelper.onCancel(this);
    }

    @Override
    public final void onConfirm() {
        this.listener.confirmRemove(this.record, this.position);
    }
}
