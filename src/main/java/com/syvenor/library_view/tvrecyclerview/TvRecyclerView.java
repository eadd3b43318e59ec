package com.syvenor.library_view.tvrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for D-pad lists: the focused item can be kept in the middle of the list, items can
 * be spaced, and an item can be selected (scrolled to and focused) by position. Without a layout
 * manager from code or XML ({@code app:layoutManager}), a linear one is used whose orientation is
 * the view's {@code android:orientation} (vertical by default). A changed item is rebound in place
 * (no change animation), so the focused item keeps its view and gets no second focus gain.
 */
public class TvRecyclerView extends RecyclerView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int defaultOrientation;
    private boolean selectedItemCentered;
    private ItemDecoration spacingDecoration;

    public TvRecyclerView(@NonNull Context context) {
        super(context);
        defaultOrientation = VERTICAL;
        setChildrenDrawingOrderEnabled(true);
        setItemAnimator(null);
    }

    public TvRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defaultOrientation = orientationOf(attrs);
        setChildrenDrawingOrderEnabled(true);
        setItemAnimator(null);
    }

    public TvRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultOrientation = orientationOf(attrs);
        setChildrenDrawingOrderEnabled(true);
        setItemAnimator(null);
    }

    private static int orientationOf(@Nullable AttributeSet attrs) {
        return attrs == null ? VERTICAL : attrs.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (getLayoutManager() == null) {
            setLayoutManager(new V7LinearLayoutManager(getContext(), defaultOrientation, false));
        }
        super.setAdapter(adapter);
    }

    /** When true, the item that gains focus is scrolled to the middle of the list. */
    public void setSelectedItemAtCentered(boolean centered) {
        this.selectedItemCentered = centered;
    }

    public boolean isSelectedItemAtCentered() {
        return selectedItemCentered;
    }

    /** Gaps in px between rows (vertical) and between columns (horizontal). */
    public void setSpacingWithMargins(int verticalSpacing, int horizontalSpacing) {
        if (spacingDecoration != null) {
            removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                outRect.set(0, 0, horizontalSpacing, verticalSpacing);
            }
        };
        addItemDecoration(spacingDecoration);
    }

    /**
     * Scrolls to the item at position and gives it focus once it is laid out. A position past the
     * adapter's items focuses nothing (rows left from before a data change are not focused).
     */
    public void setSelection(int position) {
        if (getAdapter() == null || position >= getAdapter().getItemCount()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        View view = layoutManager == null ? null : layoutManager.findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        scrollToPosition(position);
        post(() -> {
            LayoutManager lm = getLayoutManager();
            View laidOut = lm == null ? null : lm.findViewByPosition(position);
            if (laidOut != null) {
                laidOut.requestFocus();
            }
        });
    }

    /**
     * Keeps the focused child in the middle when centering is on. Rect is the focused area in the
     * child's coordinates. Returns false when centering is off, so the default scrolling applies.
     */
    boolean scrollChildToCenter(View child, Rect rect, boolean immediate) {
        if (!selectedItemCentered) {
            return false;
        }
        LayoutManager lm = getLayoutManager();
        int dx = 0;
        int dy = 0;
        if (lm != null && lm.canScrollHorizontally()) {
            int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            dx = child.getLeft() + rect.centerX() - center;
        }
        if (lm != null && lm.canScrollVertically()) {
            int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
            dy = child.getTop() + rect.centerY() - center;
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        if (immediate) {
            scrollBy(dx, dy);
        } else {
            smoothScrollBy(dx, dy);
        }
        return true;
    }

    /** The focused child is drawn last, so a scaled-up item is not covered by its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focused = getFocusedChild();
        int focusedIndex = focused == null ? -1 : indexOfChild(focused);
        if (focusedIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return focusedIndex;
        }
        return i < focusedIndex ? i : i + 1;
    }
}
