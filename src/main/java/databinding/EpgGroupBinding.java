/*
 * Inflates an EPG day tab whose root is itself the TextView, so the binding holds no child fields
 * and getRoot() returns the text directly. Layout parameters come from the parent, and addView
 * runs only when attachToParent is true.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import viewbinding.BaseBinding;

import xyz.abelardo.R;

/** EPG day tab: the root is the text. */
public class EpgGroupBinding implements BaseBinding {
    private final TextView rootView;

    private EpgGroupBinding(View root) {
        rootView = (TextView) root;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static EpgGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.epg_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new EpgGroupBinding(root);
    }
}
