/*
 * Binds a label chip layout with a FrameLayout root and a single label text.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Label chip. */
public class ItemLabelBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView tvLabel;

    private ItemLabelBinding(View root) {
        // The cast throws if the root is not a FrameLayout. tvLabel is null if the layout lacks
        // its id.
        rootView = (FrameLayout) root;
        tvLabel = rootView.findViewById(R.id.tv_label);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemLabelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.item_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemLabelBinding(root);
    }
}
