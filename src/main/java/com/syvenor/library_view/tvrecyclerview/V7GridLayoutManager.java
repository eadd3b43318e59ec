/*
 * Adds focus centering to a grid. When a child asks to be brought on screen, the parent
 * TvRecyclerView first gets the chance to scroll it to the middle, and the grid's own scrolling
 * runs only if it declines.
 */
package com.syvenor.library_view.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** GridLayoutManager that lets a TvRecyclerView center the focused item. */
public class V7GridLayoutManager extends GridLayoutManager {

    public V7GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public V7GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * This four-argument signature is the one RecyclerView calls by reflection when
     * app:layoutManager names this class in XML.
     */
    public V7GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean requestChildRectangleOnScreen(@NonNull RecyclerView parent, @NonNull View child, @NonNull Rect rect, boolean immediate, boolean focusedChildVisible) {
        // scrollChildToCenter returns false when centering is off or the child is already
        // centered, and then the normal call below still runs. Returning true tells RecyclerView
        // the scroll is done.
        if (parent instanceof TvRecyclerView && ((TvRecyclerView) parent).scrollChildToCenter(child, rect, immediate)) {
            return true;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }
}
