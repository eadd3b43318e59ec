/*
 * Builds a tile from the tile layout: an icon image and a label text under a LinearLayout root.
 * inflate sizes it from parent and adds it to parent only when attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Network / tag tile. */
public class TileBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final ImageView icon;
    public final TextView label;

    private TileBinding(View root) {
        // Throws ClassCastException if the top element is not a LinearLayout; a missing icon or
        // label id leaves that field null.
        rootView = (LinearLayout) root;
        icon = rootView.findViewById(R.id.icon);
        label = rootView.findViewById(R.id.label);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TileBinding(root);
    }
}
