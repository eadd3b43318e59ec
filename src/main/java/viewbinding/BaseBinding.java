package viewbinding;

import androidx.viewbinding.ViewBinding;

/**
 * The view bindings' common type: every hand-written binding implements it, and the live-list
 * adapters take their rows' bindings as it.
 */
public interface BaseBinding extends ViewBinding {
}
