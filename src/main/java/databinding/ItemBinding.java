/*
 * Binds a row layout with a title, an arrow label and a TvRecyclerView. Each is reached through a
 * final field set once from the inflated tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenor.library_view.tvrecyclerview.TvRecyclerView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Titled row holding a horizontal list. */
public class ItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView arrow;
    public final TvRecyclerView recyclerView;

    private ItemBinding(View root) {
        // The root must be a LinearLayout. Missing ids leave the matching field null.
        rootView = (LinearLayout) root;
        title = rootView.findViewById(R.id.title);
        arrow = rootView.findViewById(R.id.arrow);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the row is returned detached but already carries parent's
        // layout params, so another component can add it later.
        View root = inflater.inflate(R.layout.item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemBinding(root);
    }
}
