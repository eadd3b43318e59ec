/*
 * Wraps an inflated kids_page layout whose root is a NestedScrollView, exposed both as the root
 * and as b, with the topic_list RecyclerView as c.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Kids page: topic grid (with KidsContentBinding as header) in a scroll view. */
public class KidsPageBinding implements BaseBinding {
    private final NestedScrollView rootView;
    public final NestedScrollView b;
    public final RecyclerView c;

    private KidsPageBinding(View root) {
        rootView = (NestedScrollView) root;
        b = rootView;
        c = rootView.findViewById(R.id.topic_list);
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    public static KidsPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the parent build the root's layout
        // params; addView then attaches it when asked, so parent must be non-null in that case.
        View root = inflater.inflate(R.layout.kids_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new KidsPageBinding(root);
    }
}
