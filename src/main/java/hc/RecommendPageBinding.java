/*
 * Holds the recommendation page. inflate builds the NestedScrollView root, and the constructor
 * wraps its content view in a RecommendContentBinding and resolves the recommended list.
 */
package hc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** "For you" page: hero content and recommended rows in a scroll view. */
public class RecommendPageBinding implements BaseBinding {
    private final NestedScrollView rootView;
    /**
     * The same object as rootView, so scrolling through scrollView or through getRoot acts on one
     * view.
     */
    public final NestedScrollView scrollView;
    public final RecommendContentBinding content;
    public final TvRecyclerView recommendList;

    private RecommendPageBinding(View root) {
        rootView = (NestedScrollView) root;
        scrollView = rootView;
        // The content include must exist when this runs, since its view goes straight to
        // RecommendContentBinding.bind, whose constructor casts it to LinearLayout.
        content = RecommendContentBinding.bind(rootView.findViewById(R.id.content));
        recommendList = rootView.findViewById(R.id.recommend_list);
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    public static RecommendPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recommend_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RecommendPageBinding(root);
    }
}
