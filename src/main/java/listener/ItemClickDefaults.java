package listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Default behaviour of the {@link OnItemClickListener} events: nothing happens and keys are not
 * consumed. Listeners that override an event call these to keep the default part.
 */
public final class ItemClickDefaults {

    private ItemClickDefaults() {
    }

    public static void onItemClick(OnItemClickListener listener, View view, int position) {
    }

    public static void onItemLongClick(OnItemClickListener listener, View view, int position) {
    }

    public static void onItemFocus(OnItemClickListener listener, View view, int position) {
    }

    /** Keys go on to the normal focus handling. */
    public static boolean onItemKey(OnItemClickListener listener, View view, int keyCode, KeyEvent event, int position) {
        return false;
    }
}
