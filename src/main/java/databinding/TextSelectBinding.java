/*
 * Wraps text_select, whose top element is itself the TextView, so there are no child lookups.
 * inflate takes LayoutParams from parent and attaches only on request.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** Selectable text row: the root is the text. */
public class TextSelectBinding implements BaseBinding {
    private final TextView rootView;
    public final TextView text;

    private TextSelectBinding(View root) {
        rootView = (TextView) root;
        // text and getRoot are the same object; the layout's root must be a TextView or the cast
        // throws.
        text = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static TextSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new TextSelectBinding(root);
    }
}
