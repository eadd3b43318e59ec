/*
 * Inflates the category title row under a FrameLayout root and keeps its single title text found
 * by id. Layout parameters come from the given parent, and the row is added to it only when
 * attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Category title row. */
public class CategoryTextBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView title;

    private CategoryTextBinding(View root) {
        rootView = (FrameLayout) root;
        title = rootView.findViewById(R.id.title);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CategoryTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach; the optional addView below does that step instead.
        View root = inflater.inflate(R.layout.category_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CategoryTextBinding(root);
    }
}
