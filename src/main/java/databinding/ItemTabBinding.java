/*
 * Binds a tab item layout with a title text and a divider view inside a LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Tab title with a divider after it. */
public class ItemTabBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final View divider;

    private ItemTabBinding(View root) {
        rootView = (LinearLayout) root;
        // divider is a plain View, so only View methods such as setVisibility apply without a
        // cast. Both lookups are null if their ids are missing.
        tvTitle = rootView.findViewById(R.id.tv_title);
        divider = rootView.findViewById(R.id.divider);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemTabBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // addView needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.item_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemTabBinding(root);
    }
}
