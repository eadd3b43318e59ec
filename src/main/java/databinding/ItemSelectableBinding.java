/*
 * Binds a selectable row layout: a FrameLayout root with one name text, which callers fill through
 * tvName.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Selectable option row. */
public class ItemSelectableBinding implements BaseBinding {
    private final FrameLayout rootView;
    public final TextView tvName;

    private ItemSelectableBinding(View root) {
        // The root must be a FrameLayout. The name lookup gives null if the id is absent.
        rootView = (FrameLayout) root;
        tvName = rootView.findViewById(R.id.tv_name);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemSelectableBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent sets layout params without attaching. addView follows only on
        // request.
        View root = inflater.inflate(R.layout.item_selectable, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemSelectableBinding(root);
    }
}
