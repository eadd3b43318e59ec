/*
 * Wraps the row layout: a FrameLayout root containing one TvRecyclerView. inflate reads
 * LayoutParams from parent and adds the root only when attachToParent is true, which then needs
 * parent to be non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Horizontal row of a dashboard. */
public class RowBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TvRecyclerView recyclerView;

    private RowBinding(View root) {
        rootView = (FrameLayout) root;
        // Null if the layout has no recycler_view id.
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static RowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RowBinding(root);
    }
}
