package com.syvenor.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Scroller that replaces a RecyclerView's own (see CommonUtils.setScrollDecelerate): every
 * programmatic scroll runs for the set duration with the given interpolator.
 */
public class ScrollerAnimator extends OverScroller {
    private int scrollDuration = -1;

    public ScrollerAnimator(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** Duration in ms for every scroll; 0 or less keeps the duration each caller asks for. */
    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration > 0 ? scrollDuration : duration);
    }
}
