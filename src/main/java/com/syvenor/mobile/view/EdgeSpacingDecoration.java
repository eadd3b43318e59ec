package com.syvenor.mobile.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The same fixed offsets around every item of a list. Callers put the gap on the left for
 * right-to-left locales and on the right otherwise, so it follows the reading direction.
 */
public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;

    public EdgeSpacingDecoration(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
