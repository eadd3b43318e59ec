package listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Item events of the TV list adapters (click, focus, long press, keys, menu key).
 * Every member has a default, so a listener overrides only the events it handles.
 */
public interface OnItemClickListener extends ItemClickListener {

    @Override
    default void onItemClick(View view, int position) {
        ItemClickDefaults.onItemClick(this, view, position);
    }

    /** Focus is about to move onto the item, before it is selected. */
    default void onItemPreSelected(View view, int position) {
    }

    default void onItemLongClick(View view, int position) {
        ItemClickDefaults.onItemLongClick(this, view, position);
    }

    /** A key event on the item; returns true when it was consumed. */
    default boolean onItemKey(View view, int keyCode, KeyEvent event, int position) {
        return ItemClickDefaults.onItemKey(this, view, keyCode, event, position);
    }

    /** The item gained focus (it became the selected one). */
    default void onItemFocus(View view, int position) {
        ItemClickDefaults.onItemFocus(this, view, position);
    }

    /** The menu key was pressed on the item (remove from the list). */
    default void onItemMenuClick(View view, int position) {
    }
}
