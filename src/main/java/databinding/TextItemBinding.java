/*
 * Builds an option row from text_item: a title and an icon ImageView under a LinearLayout root.
 * inflate takes LayoutParams from parent without attaching, then adds the root itself only when
 * attachToParent is true, which needs parent to be non-null.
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

/** Category option row: text and check icon. */
public class TextItemBinding implements BaseBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final ImageView icon;

    private TextItemBinding(View root) {
        rootView = (LinearLayout) root;
        title = rootView.findViewById(R.id.title);
        // Null if text_item has no view with the icon id.
        icon = rootView.findViewById(R.id.icon);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TextItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TextItemBinding(root);
    }
}
