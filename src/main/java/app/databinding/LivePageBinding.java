/*
 * Wraps an inflated live_page layout with a FrameLayout root, exposing the tag_list TvRecyclerView
 * as d and the empty_view text as c.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV page: tag rows and the empty-state view. */
public class LivePageBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TvRecyclerView d;
    public final TextView c;

    private LivePageBinding(View root) {
        rootView = (FrameLayout) root;
        d = rootView.findViewById(R.id.tag_list);
        c = rootView.findViewById(R.id.empty_view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LivePageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies the layout params during inflation, and addView attaches the root
        // only when asked, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.live_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LivePageBinding(root);
    }
}
