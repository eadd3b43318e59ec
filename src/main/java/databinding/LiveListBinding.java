/*
 * Inflates the live list layout: a FrameLayout root holding one TvRecyclerView, rvGroups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Live TV group list. */
public class LiveListBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TvRecyclerView rvGroups;

    private LiveListBinding(View root) {
        // The cast throws unless the root is a FrameLayout.
        rootView = (FrameLayout) root;
        rvGroups = rootView.findViewById(R.id.rv_groups);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LiveListBinding inflate(LayoutInflater inflater) {
        // Inflating with a null parent ignores the root's layout_ attributes until a container
        // adds it.
        return new LiveListBinding(inflater.inflate(R.layout.live_list, null, false));
    }
}
