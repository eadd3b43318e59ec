/*
 * Holds the series page's FrameLayout root and its single TvRecyclerView. The list is exposed
 * twice: contentView and b are the same instance, so either name reaches the one list.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Series page, also the movie page: the list of tag rows filled by VideoPageHelper. */
public class SeriesPageBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TvRecyclerView contentView;
    public final TvRecyclerView b;

    private SeriesPageBinding(View root) {
        rootView = (FrameLayout) root;
        contentView = rootView.findViewById(R.id.content_view);
        // Copied from contentView rather than looked up again, so both fields always refer to one
        // list.
        b = contentView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static SeriesPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.series_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SeriesPageBinding(root);
    }
}
