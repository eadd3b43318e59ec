package listener;

import android.view.KeyEvent;
import android.view.View;

/** Key event on an item of a nested row list; returns true when it was consumed. */
public interface OnItemKeyListener {
    boolean onKey(View view, int keyCode, KeyEvent event, int position, int subPosition);
}
