/*
 * Sets horizontal gaps between RecyclerView items. The first item gets leadingOffset on its start
 * edge, the last gets trailingOffset on its end edge, and all other sides get spacing. Left and
 * right swap in right-to-left layouts.
 */
package com.syvenor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int leadingOffset;
    public final int trailingOffset;

    public HorizontalSpacingDecoration(int spacing, int leadingOffset, int trailingOffset) {
        this.spacing = spacing;
        this.leadingOffset = leadingOffset;
        this.trailingOffset = trailingOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // Position 0 is tested first, so a lone item gets the leading offset and spacing, never
        // the trailing offset.
        if (position == 0) {
            // Example in RTL with leadingOffset 40 and spacing 8: the first item gets right 40 and
            // left 8, so the lead sits on its start edge, which is the right.
            if (isRtl) {
                outRect.right = leadingOffset;
                outRect.left = spacing;
            } else {
                outRect.left = leadingOffset;
                outRect.right = spacing;
            }
        } else if (position == itemCount - 1) {
            if (isRtl) {
                outRect.right = spacing;
                outRect.left = trailingOffset;
            } else {
                outRect.left = spacing;
                outRect.right = trailingOffset;
            }
        } else {
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
