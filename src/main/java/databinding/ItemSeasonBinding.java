/*
 * Binds a season row layout whose FrameLayout root holds one season text.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Season row. */
public class ItemSeasonBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView tvSeason;

    private ItemSeasonBinding(View root) {
        // The cast fails unless the root is a FrameLayout. tvSeason is null if its id is missing.
        rootView = (FrameLayout) root;
        tvSeason = rootView.findViewById(R.id.tv_season);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemSeasonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is attached only when attachToParent is true, which then needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.item_season, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemSeasonBinding(root);
    }
}
