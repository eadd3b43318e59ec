/*
 * Adapts a confirm/cancel callback for one list position: confirming asks the owner listener to
 * remove the item at that stored position, while cancelling keeps the interface's default
 * behaviour.
 */
package app.history;

import listener.ActionCallback;

public final class ActionRunner implements ActionCallback {
	public final MyListItemListener owner;
	public final int position;

	public ActionRunner(MyListItemListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override public final void onConfirm() {
		owner.removeItem(position);
	}

	@Override public void onCancel() {
		ActionCallback.super.onCancel();
	}
}
