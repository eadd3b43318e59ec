/*
 * Inflates a circle item layout and keeps its one text view, found by id under a FrameLayout root.
 * The parent supplies layout parameters during inflation, and addView attaches the item only when
 * attachToParent is set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Circle text item. */
public class CircleItemBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView circleText;

    private CircleItemBinding(View root) {
        rootView = (FrameLayout) root;
        circleText = rootView.findViewById(R.id.circle_text);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static CircleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.circle_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A fresh binding is built on every call, so each inflated item owns its own view
        // references.
        return new CircleItemBinding(root);
    }
}
