package com.syvenor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the cells of a vertical grid. With includeEdge the outer edges get the same
 * gap; without it only the space between cells is filled. Every cell of a row gives up the same
 * width, so columns stay equal.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int spacing;
    public final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        int start;
        int end;
        if (includeEdge) {
            start = spacing - column * spacing / spanCount;
            end = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
        } else {
            start = column * spacing / spanCount;
            end = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
        outRect.bottom = includeEdge ? spacing : 0;
        // Columns run from the right in right-to-left layouts.
        if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            outRect.left = end;
            outRect.right = start;
        } else {
            outRect.left = start;
            outRect.right = end;
        }
    }
}
