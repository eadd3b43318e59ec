/*
 * Sets vertical gaps between RecyclerView items: leadingOffset above the first item,
 * trailingOffset below the last, and spacing on every other top and bottom edge.
 */
package com.syvenor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int leadingOffset;
    public final int trailingOffset;

    public VerticalSpacingDecoration(int spacing, int leadingOffset, int trailingOffset) {
        this.spacing = spacing;
        this.leadingOffset = leadingOffset;
        this.trailingOffset = trailingOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: three items with spacing 8, leading 16 and trailing 24 give tops 16, 8, 8 and
        // bottoms 8, 8, 24.
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        // Position 0 is tested before the last-item check, so a lone item gets leadingOffset on
        // top and spacing below, never trailingOffset.
        if (position == 0) {
            outRect.top = leadingOffset;
            outRect.bottom = spacing;
        } else if (position == itemCount - 1) {
            // Under RTL too, the trailing offset stays at the bottom of the last item.
            outRect.top = spacing;
            outRect.bottom = trailingOffset;
        } else {
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
